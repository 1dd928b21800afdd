package com.mirivia.app720.app.features.orientation

/**
 * A screen that decides whether it forces portrait.
 */
interface OrientationAwareFragment
{
    // True keeps the screen in portrait while this fragment shows.
    fun forcesPortrait(): Boolean
}
