package com.mirivia.app720.util

import androidx.recyclerview.widget.RecyclerView
import com.facebook.imagepipeline.core.ImagePipeline

/**
 * Pauses the image pipeline while a list scrolls and resumes it when the list is idle.
 */
class PauseOnScrollListener(private val imageLoader: ImagePipeline) : RecyclerView.OnScrollListener()
{
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int)
    {
        // Dragging and settling both pause loading; only the idle state resumes it.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) imageLoader.resume() else imageLoader.pause()
    }
}
