/*
 * Keeps at most one MediaPlayer for the open app's audio guide and exposes its state as LiveData.
 * Commands from the view go through send, which moves the state through PREPARING, PLAYING and
 * STOPPED.
 */
package com.mirivia.app720.app.features.audio

import android.app.Application
import android.media.AudioAttributes
import android.media.MediaPlayer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.query.queryAppDetails
import io.realm.Realm

/**
 * Plays the open app's audio guide with MediaPlayer.
 */
class AudioPlayerViewModel(application: Application) : AndroidViewModel(application)
{
    /**
     * The URL is read once at construction, and the Realm is closed right away. A missing record
     * or an empty URL leaves the player UNAVAILABLE for this view model's life.
     */
    private val audioUrl: String = Realm.getDefaultInstance().let { realm ->
        (realm.queryAppDetails().findFirst()?.audioUrl ?: "").also { realm.close() }
    }

    private var player: MediaPlayer? = null

    private val stateData = MutableLiveData(if (audioUrl.isEmpty()) AudioEvent.State.UNAVAILABLE else AudioEvent.State.STOPPED)

    val state: LiveData<AudioEvent.State>
        get() = stateData

    fun send(command: AudioEvent.Command)
    {
        // Play and stop are reached only through send, so UNAVAILABLE is never left and every
        // command is ignored then.
        if (stateData.value == AudioEvent.State.UNAVAILABLE) return
        when (command) {
            is AudioEvent.Command.Play -> play()
            is AudioEvent.Command.Stop -> stop()
        }
    }

    private fun play()
    {
        // A second Play while preparing or playing is ignored.
        if (player != null) return
        stateData.value = AudioEvent.State.PREPARING
        player = MediaPlayer().apply {
            setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
            setDataSource(audioUrl)
            // Playback starts only when async preparation ends. Completion and errors both release
            // the player and go back to STOPPED; returning true marks the error as handled.
            setOnPreparedListener { it.start(); stateData.value = AudioEvent.State.PLAYING }
            setOnCompletionListener { this@AudioPlayerViewModel.stop() }
            setOnErrorListener { _, _, _ -> this@AudioPlayerViewModel.stop(); true }
            prepareAsync()
        }
    }

    private fun stop()
    {
        player?.release()
        player = null
        stateData.value = AudioEvent.State.STOPPED
    }

    override fun onCleared()
    {
        // Releases the player when the view model is cleared, without changing the state.
        player?.release()
        player = null
    }
}
