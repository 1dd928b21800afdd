package com.mirivia.app720.base

import android.content.Intent
import app.query.queryAppById
import app.query.queryAppDetails
import com.mirivia.app720.AppUpdateState
import data.store.core.db.access.RealmDao
import io.realm.Realm

/**
 * Base of the platform's activities: the object store, the platform settings, and the install and
 * opening of an app.
 */
abstract class BaseActivity2 : BaseActivity()
{
    val dao: RealmDao by lazy { RealmDao(Realm.getDefaultInstance()) }

    val appPreferences: PlatformPreferences by lazy { PlatformPreferences(this) }

    abstract fun onAppDownloadStateChanged(appUpdateState: AppUpdateState, appId: Long)

    abstract fun onNoNetwork(downloadSize: Long, totalSize: Long)

    fun installApp(languages: List<String>, appId: Long, showDialog: Boolean, appName: String)
    {
        // TODO install and open an app (its own issue)
    }

    /**
     * Marks the downloaded app as recently opened, opens it and leaves the listing.
     */
    fun openDownloadedApp()
    {
        val detail = dao.realm.queryAppDetails().findFirst() ?: return
        dao.realm.executeTransaction {
            it.queryAppById(detail.appId).findFirst()?.historyTime = System.currentTimeMillis()
        }
        startActivity(Intent().setClassName(this, "com.mirivia.app720.app.AppActivity"))
        finish()
    }

    override fun onDestroy()
    {
        super.onDestroy()
        dao.realm.close()
    }
}
