package com.mirivia.app720.app.features.audio

/**
 * What the audio player shows (its state) and what it is told to do (its commands).
 */
sealed class AudioEvent
{
    enum class State { UNAVAILABLE, STOPPED, PREPARING, PLAYING }

    // Commands are classes, not objects: send matches them by type.
    sealed class Command : AudioEvent()
    {
        class Play : Command()
        class Stop : Command()
    }
}
