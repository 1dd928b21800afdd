/*
 * Imports an update answer's apps into Realm off the main thread. onPreExecute shows the dialog,
 * doInBackground stores every app in one transaction while publishing percent progress, and
 * onPostExecute saves the time and reports the outcome to the listener.
 */
package com.mirivia.app720

import android.app.Activity
import android.os.AsyncTask
import app.model.AppRecord
import com.afollestad.materialdialogs.MaterialDialog
import com.mirivia.app720.apps.AppUpdateListener
import com.mirivia.app720.base.PlatformPreferences
import io.realm.Realm
import org.json.JSONArray
import org.json.JSONException
import timber.log.Timber

/**
 * Stores the apps of an update answer (a JSON array) in the background, then records [saveDate] as
 * the last update time and tells [listener]. The progress dialog follows the import when [showDialog].
 */
class AppUpdateTask(
    private val activity: Activity,
    private val listener: AppUpdateListener,
    private val appPreferences: PlatformPreferences,
    private val progressDialog: MaterialDialog,
    private val json: String,
    private val updateTimeInSeconds: Long,
    private val saveDate: Long,
    private val showDialog: Boolean
) : AsyncTask<Void, Int, Boolean>()
{
    override fun onPreExecute() {
        if (showDialog) {
            progressDialog.show()
        }
    }

    override fun doInBackground(vararg params: Void?): Boolean {
        val realm = Realm.getDefaultInstance()
        try {
            val apps = JSONArray(json)
            // All records go in one transaction. A JSONException thrown mid-loop makes Realm
            // cancel the transaction and rethrow, so a bad answer stores none of its apps and
            // reaches the catch below.
            realm.executeTransaction {
                for (i in 0 until apps.length()) {
                    it.createOrUpdateObjectFromJson(AppRecord::class.java, apps.getJSONObject(i))
                    // Percent done after record i: with 4 apps, i = 0 gives 25 and i = 3 gives
                    // 100. An empty array runs no iteration, so a length of 0 is never a divisor.
                    publishProgress((i + 1) * 100 / apps.length())
                }
            }
            return true
        } catch (e: JSONException) {
            Timber.tag("Apps").e(e, "AppUpdateTask - bad answer")
            return false
        } finally {
            realm.close()
        }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        if (showDialog) {
            progressDialog.setProgress(values[0] ?: 0)
        }
    }

    override fun onPostExecute(result: Boolean) {
        // Dismissing is skipped on a finishing activity, but the listener is still told either
        // way.
        if (showDialog && !activity.isFinishing) {
            progressDialog.dismiss()
        }
        if (result) {
            // Only a successful import moves the stored update time; a failure leaves the previous
            // time in place.
            appPreferences.lastUpdateTime = saveDate
            // A value of 0 asked for every app, so it counts as a first download; any other value
            // is an update.
            listener.onAppUpdateStateChanged(if (updateTimeInSeconds == 0L) AppUpdateState.SUCCESS_DOWNLOAD else AppUpdateState.SUCCESS_UPDATE)
        } else {
            listener.onAppUpdateStateChanged(AppUpdateState.FAILED)
        }
    }
}
