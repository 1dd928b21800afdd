package com.mirivia.app720.base

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import app.query.queryAppById
import com.mirivia.app720.AppUpdateState
import com.mirivia.app720.app.AppActivity
import data.store.core.db.access.RealmDao

/**
 * Base of the platform's activities: the object store, the platform settings, and the install and
 * opening of an app.
 */
abstract class BaseActivity2 : BaseActivity()
{
    /**
     * The same store as appDetailsDao, seen through its base type.
     */
    val dao: RealmDao
        get() = appDetailsDao

    val appPreferences: PlatformPreferences by lazy { PlatformPreferences(this) }

    /**
     * The app being installed, reported with the download's outcome. It is 0 until an install
     * starts.
     */
    private var installingAppId = 0L

    abstract fun onAppDownloadStateChanged(appUpdateState: AppUpdateState, appId: Long)

    abstract fun onNoNetwork(downloadSize: Long, totalSize: Long)

    /**
     * Downloads the whole content of app [appId] in the first of [languages] that it has, then
     * reports it through onAppDownloadStateChanged.
     */
    fun installApp(languages: List<String>, appId: Long, showDialog: Boolean, appName: String)
    {
        val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        if (connectivity.activeNetworkInfo?.isConnected != true)
        {
            onNoNetwork(0, 0)
            return
        }
        installingAppId = appId
        downloadApp(appId, 0, languages, showDialog, appName)
    }

    override fun onAppUpdateStateChanged(appUpdateState: AppUpdateState, progress: Long)
    {
        onAppDownloadStateChanged(appUpdateState, installingAppId)
    }

    /**
     * Marks the downloaded app as recently opened, opens it and leaves the listing.
     */
    fun openDownloadedApp()
    {
        // Throws when no app has been downloaded.
        val detail = appDetailsDao.preferenceDao.current()
        dao.realm.executeTransaction {
            // Stamped with the current time; an app missing from the listing is left as it is.
            it.queryAppById(detail.appId).findFirst()?.historyTime = System.currentTimeMillis()
        }
        startActivity(Intent(this, AppActivity::class.java))
        finish()
    }
}
