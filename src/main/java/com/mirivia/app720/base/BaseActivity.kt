package com.mirivia.app720.base

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.model.AppDetailRecord
import app.model.CartItem
import app.model.Item
import app.model.SheetAbout
import app.model.SurveyQuestion
import app.query.queryDistinctByAppId
import com.afollestad.materialdialogs.MaterialDialog
import com.mirivia.app720.AppUpdateState
import com.mirivia.app720.api.ApiRequests
import com.mirivia.app720.app.features.geofence.GeofenceStore
import data.store.core.db.access.AppDetailsDao
import io.realm.Realm
import org.json.JSONObject
import timber.log.Timber

/**
 * Base of the app's activities: the downloaded app's content, its download, and the fine location
 * that the screens use.
 */
abstract class BaseActivity : AppCompatActivity()
{
    companion object
    {
        // Request code of the fine location prompt, used to match its result.
        const val LOCATION_PERMISSION_REQUEST = 100
    }

    /**
     * Opened on first use and closed in onDestroy.
     */
    val appDetailsDao: AppDetailsDao by lazy { AppDetailsDao(Realm.getDefaultInstance()) }

    val geofenceStore: GeofenceStore by lazy { GeofenceStore(this) }

    private var downloadDialog: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // The answer is not awaited here; code that reads the location checks the permission
        // itself.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST)
        }
    }

    override fun onDestroy()
    {
        super.onDestroy()
        downloadDialog?.dismiss()
        appDetailsDao.realm.close()
    }

    /** Import progress of a download: [progress] of [max] records stored. */
    open fun onProgress(progress: Long, max: Long) {}

    /** End of a download: SUCCESS_DOWNLOAD for a full one, SUCCESS_UPDATE for an update, else FAILED. */
    open fun onAppUpdateStateChanged(appUpdateState: AppUpdateState, progress: Long) {}

    /** Restarts the activity on the newly downloaded content. */
    fun onUpdateDownloaded()
    {
        // Starts a fresh instance of the same activity class, which reads the newly stored
        // content.
        startActivity(Intent(this, javaClass))
    }

    /**
     * Downloads the content of app [appId] changed after [since] (0: all of it, replacing the
     * content of any other app) in the first of [languages] that it has, and stores it.
     */
    fun downloadApp(appId: Long, since: Long, languages: List<String>, showDialog: Boolean, title: String)
    {
        if (showDialog)
        {
            downloadDialog = MaterialDialog.Builder(this).title(title).content("Veuillez patienter..")
                .cancelable(false).progress(false, 100, true).show()
        }
        ApiRequests.getAppContent(appId, since, languages).responseString { _, _, result ->
            val (json, error) = result
            // A failed request, or an activity destroyed while waiting, ends as FAILED with
            // nothing stored.
            if (json == null || isDestroyed)
            {
                Timber.tag("App").i("downloadApp $appId - ${error?.message}")
                finishDownload(AppUpdateState.FAILED, 0)
                return@responseString
            }
            // Stored off the UI thread with a Realm instance of its own, because a Realm instance
            // belongs to the thread that opened it.
            Thread {
                val stored = storeContent(appId, since, languages, JSONObject(json))
                runOnUiThread {
                    // since 0 means a full download. The number of stored records is passed along
                    // with the state.
                    finishDownload(if (since == 0L) AppUpdateState.SUCCESS_DOWNLOAD else AppUpdateState.SUCCESS_UPDATE, stored)
                }
            }.start()
        }
    }

    private fun finishDownload(state: AppUpdateState, progress: Long)
    {
        downloadDialog?.dismiss()
        downloadDialog = null
        // a newly installed app's establishment gets its own proximity alert
        if (state == AppUpdateState.SUCCESS_DOWNLOAD) geofenceStore.isRegistrationPending = true
        // The pending proximity flag is still set when the activity is gone; only the callback is
        // skipped.
        if (!isDestroyed) onAppUpdateStateChanged(state, progress)
    }

    private fun storeContent(appId: Long, since: Long, languages: List<String>, content: JSONObject): Long
    {
        val parts = listOf("sheets" to SheetAbout::class.java, "items" to Item::class.java, "surveyQuestions" to SurveyQuestion::class.java)
        // One count per array element plus one for the detail. For example, 3 sheets, 2 items and
        // a detail give 6.
        val max = parts.sumOf { content.optJSONArray(it.first)?.length() ?: 0 } + (if (content.has("detail")) 1L else 0L)
        var stored = 0L
        val realm = Realm.getDefaultInstance()
        // All of the storing happens in one transaction, so an exception part way through rolls it
        // all back.
        realm.executeTransaction {
            if (since == 0L)
            {
                // A full download replaces everything. Other apps' records go, and so does the
                // cart when there were any; then all sheets, items and questions are deleted.
                val others = it.queryDistinctByAppId(appId).findAll()
                if (others.isNotEmpty()) it.where(CartItem::class.java).findAll().deleteAllFromRealm()
                others.deleteAllFromRealm()
                parts.forEach { (_, type) -> it.where(type).findAll().deleteAllFromRealm() }
            }
            content.optJSONObject("detail")?.let { detail ->
                val record = it.createOrUpdateObjectFromJson(AppDetailRecord::class.java, detail)
                // the language the server answered in: the first asked for that the app has
                record.language = languages.firstOrNull { language -> language in record.languages }
                publishProgress(++stored, max)
            }
            for ((key, type) in parts)
            {
                val records = content.optJSONArray(key) ?: continue
                for (i in 0 until records.length())
                {
                    it.createOrUpdateObjectFromJson(type, records.getJSONObject(i))
                    publishProgress(++stored, max)
                }
            }
        }
        // Closes the background thread's own instance, not the activity's.
        realm.close()
        return stored
    }

    /**
     * Only ever called after a record has been counted, so max is at least 1 here.
     */
    private fun publishProgress(progress: Long, max: Long)
    {
        runOnUiThread {
            // Percent of max. For example, 3 of 6 gives 50.
            downloadDialog?.setProgress((progress * 100 / max).toInt())
            onProgress(progress, max)
        }
    }
}
