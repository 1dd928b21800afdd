package com.mirivia.app720.app.features.audio

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.LiveData
import com.mirivia.app720.app.AppActivity
import com.mirivia.museesculture.R

/**
 * The audio guide's play/stop control, hidden when the app has no audio.
 */
class FloatingAudioView(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
{
    /** Takes the open app's colour. */
    fun setup(activity: AppActivity)
    {
        backgroundTintList = ColorStateList.valueOf(activity.getThemeColor())
    }

    /** A click plays when stopped and stops otherwise. */
    fun bind(state: LiveData<AudioEvent.State>, send: (AudioEvent.Command) -> Unit)
    {
        setOnClickListener {
            // Reads the state at click time: PREPARING and PLAYING both send Stop.
            send(if (state.value == AudioEvent.State.STOPPED) AudioEvent.Command.Play() else AudioEvent.Command.Stop())
        }
    }

    fun update(state: AudioEvent.State)
    {
        // GONE, not INVISIBLE, so no space is kept when there is no audio.
        visibility = if (state == AudioEvent.State.UNAVAILABLE) View.GONE else View.VISIBLE
        // Only STOPPED offers play; every other state shows stop.
        setText(if (state == AudioEvent.State.STOPPED) R.string.audio_play else R.string.audio_stop)
    }
}
