/*
 * Lifecycle observer that keeps the stored app catalogue in step with the server while its
 * activity is started. On start a timer ticks at once and then every 30 seconds. Each tick runs on
 * the UI thread and asks the API for apps changed since the last saved update time, or for
 * everything when none are stored. A successful response goes to an AppUpdateTask together with a
 * progress dialog and a save timestamp. On stop the timer, any pending request and the task are
 * cancelled, and the active flag makes late responses be dropped.
 */
package com.mirivia.app720.apps

import android.os.AsyncTask
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.afollestad.materialdialogs.MaterialDialog
import com.mirivia.app720.AppUpdateState
import com.mirivia.app720.AppUpdateTask
import com.mirivia.app720.api.ApiRequests
import com.mirivia.app720.base.BaseActivity2
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.github.kittinunf.fuel.core.requests.tryCancel
import app.query.queryApps
import timber.log.Timber
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class Apps360UpdateLifecycle(val activity: BaseActivity2) : LifecycleObserver, AppUpdateListener
{
    private var timer: Timer? = null
    private var timerTask: java.util.TimerTask? = null
    private var appUpdateTask : AppUpdateTask? = null
    private var fuelRequest : CancellableRequest? = null

    private fun cancelTimer() {
        if(timer != null)
        {
            timer!!.cancel()
            timer!!.purge()
        }
    }

    companion object {
        /**
         * Interval between update checks in milliseconds: 1000 * 30 = 30000, so 30 seconds.
         */
        private const val TIME_REPEAT: Long = 1000 * 30
    }

    private var active = false

    // A zero updateTimeInSeconds asks for the full list; showDialog puts up a non-cancelable
    // loading dialog until the response arrives.
    private fun requestAppsUpdate(updateTimeInSeconds: Long, showDialog: Boolean)
    {
        // on soustrait une seconde à la date du jour
        val saveDate = Calendar.getInstance().timeInMillis / 1000 - 1

        Timber.tag("Apps").i("getAppsUpdate - updateTimeInSeconds: $updateTimeInSeconds")

        // chargement
        val loadingTitle = if(updateTimeInSeconds != 0L) "T\u00e9l\u00e9chargement des mise \u00e0 jour d'applications" else "T\u00e9l\u00e9chargement des applications"
        val dialog = if (showDialog)
        {
            MaterialDialog.Builder(activity)
                    .title(loadingTitle)
                    .content("Veuillez patienter..")
                    .cancelable(false)
                    .progress(true, 100)
                    .show()
        } else {
            null
        }

        // requête
        fuelRequest = ApiRequests.getAppsUpdate(updateTimeInSeconds.toString()).responseString { request, response, result ->

            // skip if the realm has been closed
            if(activity.dao.realm.isClosed)
            {
                return@responseString
            }


            try {
                // Failures while dismissing are swallowed so they do not stop the response from
                // being processed.
                dialog?.cancel()
            } catch (e: Exception) {
            }

            // Fuel's Result splits into value and error; only a value with no error counts as
            // success.
            val innerResults = result.component1()
            val innerError = result.component2()

            if (innerError == null && innerResults != null) {
                //will be created on success update
                var progressDialog : MaterialDialog? = null


                //request success
                if (active) {
                    // Responses that arrive while the activity is stopped are only logged, so
                    // nothing is saved then.
                    Timber.tag("Apps").i("getAppsUpdate - activity active")

                    val savedDialogTitle =
                        if (updateTimeInSeconds == 0L)
                            "Enregistrement des donn\u00e9es"
                        else
                            "Mise \u00e0 jour des donn\u00e9es"

                    // The progress dialog is only built here, not shown; AppUpdateTask receives
                    // it.
                    progressDialog = MaterialDialog.Builder(activity)
                            .title(savedDialogTitle)
                            .content("Veuillez patienter..")
                            .cancelable(false)
                            .progress(false, 100, true)
                            .build()

                    Timber.tag("Apps").d("data : "+innerResults)

                    // This observer is passed as the task's listener; saveDate is the request time
                    // in seconds minus one, e.g. 100500 ms gives 100 - 1 = 99.
                    appUpdateTask = AppUpdateTask(activity, this, activity.appPreferences, progressDialog, innerResults, updateTimeInSeconds, saveDate, showDialog).apply {
                        execute()
                    }
                } else {
                    Timber.tag("Apps").i("getAppsUpdate - activity not active")
                }
            } else {
                //request failed
                if (innerError != null) {
                    Timber.tag("Apps").i("getAppsUpdate - ${innerError.message}")
                } else {
                    Timber.tag("Apps").i("getAppsUpdate - request failed")
                }
            }
        }

    }

    fun cancelRequests()
    {
        // tryCancel stops a pending HTTP request; cancel(false) marks the AsyncTask cancelled
        // without interrupting a running background step.
        fuelRequest?.tryCancel()
        appUpdateTask?.cancel(false)
    }

    fun startTimer()
    {
        timerTask = object : java.util.TimerTask() {
            override fun run() {
                activity.runOnUiThread {

                    // Ticks stop doing work once the activity's Realm is closed, since the query
                    // below needs it.
                    if (activity.dao.realm.isClosed) {
                        return@runOnUiThread
                    }

                    // skip while the previous tick's request is still pending
                    if (fuelRequest?.isDone == false) {
                        return@runOnUiThread
                    }

                    // skip while an update task is still running
                    if(appUpdateTask != null && appUpdateTask!!.status == AsyncTask.Status.RUNNING)
                    {
                        return@runOnUiThread
                    }

                    val apps = activity.dao.realm.queryApps()

                    // With no apps stored the timestamp is forced to 0, which requests the full
                    // catalogue and turns the loading dialog on; otherwise lastUpdateTime fetches
                    // only changes, without a dialog.
                    val lastApp360UpdateTimestamp = if (apps.count() == 0L) 0L else activity.appPreferences.lastUpdateTime

                    requestAppsUpdate(lastApp360UpdateTimestamp, lastApp360UpdateTimestamp == 0L)
                }
            }
        }

        timer = Timer()
        // A delay of 0 runs the first check as soon as the activity starts.
        timer!!.scheduleAtFixedRate(timerTask, 0, TIME_REPEAT)
    }

    // Required by AppUpdateListener; state changes are not acted on here.
    override fun onAppUpdateStateChanged(appUpdateState: AppUpdateState) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        // Set before the timer starts so the first response is accepted.
        active = true

        startTimer()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        active = false
        cancelTimer()
        cancelRequests()
    }
}
