package com.mirivia.app720.app

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.mirivia.app720.app.listing.Refreshable
import com.mirivia.museesculture.R

/**
 * While the activity is started, asks every 30 seconds for the open app's content changed since
 * its last update. A check waits until the activity has handled the previous one, which enables
 * the checks again.
 */
class App360UpdateLifecycle(private val activity: AppActivity) : LifecycleObserver
{
    private val handler = Handler(Looper.getMainLooper())
    // Cleared by each check; only setUpdateCheckEnabled sets it again, so at most one content
    // request is outstanding.
    private var updateCheckEnabled = true

    private val tick = object : Runnable {
        override fun run() {
            if (updateCheckEnabled) {
                updateCheckEnabled = false
                val detail = activity.appDetailsDao.preferenceDao.current()
                // Asks from lastUpdateTime, so only changes come. The stored language goes first,
                // so the answer keeps the language last used while the app still has it.
                activity.downloadApp(detail.appId, detail.lastUpdateTime, listOfNotNull(detail.language) + detail.languages, false, detail.appName)
            }
            // Reposts even when skipped, so checks resume within 30 s of being enabled again.
            handler.postDelayed(this, TIME_REPEAT)
        }
    }

    fun setUpdateCheckEnabled(enabled: Boolean) {
        updateCheckEnabled = enabled
    }

    /** The whole content was downloaded again: the activity restarts, so polling ends here. */
    fun onDownloadSucceeded() {
        handler.removeCallbacks(tick)
    }

    /** The content was updated: the activity takes the new settings and the shown screen reloads. */
    fun onUpdateSucceeded() {
        activity.setAppPreferences(activity.appDetailsDao.preferenceDao.current())
        (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? Refreshable)?.refresh()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        // The first check runs at once on start, unlike CronLifecycle, which waits a period.
        handler.post(tick)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        // Removing the callback ends the repost chain; start begins a new one.
        handler.removeCallbacks(tick)
    }

    companion object {
        private const val TIME_REPEAT = 30_000L
    }
}
