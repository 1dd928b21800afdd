/*
 * Refreshes the visible screen once a minute while the activity is started, but only when that
 * screen implements Refreshable.
 */
package com.mirivia.app720.app

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.mirivia.app720.app.listing.Refreshable
import com.mirivia.museesculture.R

/**
 * While the activity is started, refreshes the shown screen every minute when it is [Refreshable].
 */
class CronLifecycle(private val activity: AppActivity) : LifecycleObserver
{
    private val handler = Handler(Looper.getMainLooper())

    // Each run posts itself again, so refreshes repeat every PERIOD until stop removes them.
    private val tick = object : Runnable {
        override fun run() {
            (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? Refreshable)?.refresh()
            handler.postDelayed(this, PERIOD)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        // The first refresh comes one minute after ON_START, not at once. ON_STOP removes any
        // pending run.
        handler.postDelayed(tick, PERIOD)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        handler.removeCallbacks(tick)
    }

    companion object {
        const val PERIOD = 60_000L
    }
}
