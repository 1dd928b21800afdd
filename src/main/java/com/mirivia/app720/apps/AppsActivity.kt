/*
 * Activity hosting the app catalogue screen. On creation it attaches an Apps360UpdateLifecycle so
 * catalogue updates follow its start and stop. On first launch it puts a listing fragment, chosen
 * by build flavor, into the fragment container. It reacts to download callbacks by checking the
 * stored record and opening the app, and asks before leaving on back press. It forwards a granted
 * location permission to UserLocationViewModel and turns a tapped AppRecord into either an
 * information dialog or an install confirmation.
 */
package com.mirivia.app720.apps

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.mirivia.app720.AppUpdateState
import com.mirivia.app720.apps.display.ListingFragment
import com.mirivia.app720.base.BaseActivity2
import com.mirivia.app720.features.userlocation.UserLocationViewModel
import com.mirivia.museesculture.BuildConfig
import com.mirivia.museesculture.R
import app.model.AppRecord
import app.query.queryByAppId

class AppsActivity : BaseActivity2()
{
    companion object
    {
        private const val TAG = "AppsActivity"
    }


    override fun onAppDownloadStateChanged(appUpdateState: AppUpdateState, appId: Long) {
        // Only a successful download is handled; other states are ignored.
        if(appUpdateState == AppUpdateState.SUCCESS_DOWNLOAD)
        {
            // refresh brings this Realm instance up to the latest written version, so the record
            // stored by the download is visible to the query.
            dao.realm.refresh()
            val appDetail = dao.realm.queryByAppId(appId).findFirst()

            // A missing record or a non-positive id means no stored app matches appId, which is
            // treated as a fatal error.
            if(appDetail == null || appDetail.id <= 0)
            {
                throw  IllegalStateException("l'app téléchargé ne correspond pas à l'appId retourné")
            }

            openDownloadedApp()
        }
    }

    override fun onNoNetwork(downloadSize: Long, totalSize: Long) {
        MaterialDialog.Builder(this)
                .title(getString(R.string.no_wifi_no_mobile_title))
                .content(getString(R.string.no_wifi_no_mobile_content))
                .positiveText(android.R.string.ok)
                .cancelable(false)
                .show()
    }

    override fun onBackPressed()
    {
        // The default back behaviour, which finishes the activity, runs only if the user confirms.
        MaterialDialog.Builder(this)
                .title(resources.getString(R.string.dialog_quit_app_content))
                .content(resources.getString(R.string.dialog_quit_app_title))
                .positiveText(resources.getString(android.R.string.yes))
                .onPositive{
                    dialog, which ->
                    super.onBackPressed()
                }
                .negativeText(android.R.string.cancel)
                .cancelable(true)
                .show()
    }


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_apps)
        // The observer is added in onCreate, so the update timer starts with ON_START and stops
        // with ON_STOP.
        lifecycle.addObserver(Apps360UpdateLifecycle(this))
        
        // Window.setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21)
        {
            window.statusBarColor = ContextCompat.getColor(this, R.color.flavor_main_color)
        }

        // first launch
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null)
        {
            // The container is empty only on a fresh start; after recreation the fragment manager
            // has already restored the fragment, so none is added twice.
            if (BuildConfig.FLAVOR != "papyrus")
            {
                // call list fragment
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, ListingFragment(), ListingFragment.getTag())
                    .commit()
            }
            else
            {
                // call list fragment, loaded by name as it only exists in the papyrus flavor
                val fragment = Class.forName("com.mirivia.app720.apps.display.PapyrusListingFragment").newInstance() as Fragment
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment, "PapyrusListing")
                    .commit()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // firstOrNull yields null for an empty result array, such as an interrupted request, so
        // only an actual grant notifies the view model.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
        {
            ViewModelProvider(this).get(UserLocationViewModel::class.java).onPermissionGranted()
        }
    }

    fun showAppDetails(app: AppRecord) {
        val appId = app.id


        // A disabled app only gets an informational dialog; no install is offered.
        if (app.disabled)
        {
            MaterialDialog.Builder(this)
                    .title(app.name)
                    .content(resources.getString(R.string.flavor_platform_placeholder))
                    .positiveText(resources.getString(android.R.string.ok))
                    .cancelable(true)
                    .show()
        }
        else
        {
            // Languages and name are copied before the dialog so the click handler does not read
            // the Realm record later.
            val theLanguages: List<String> = app.languages.toList()
            val appName = app.name

            MaterialDialog.Builder(this)
                    .title(app.name)
                    .content(resources.getString(R.string.flavor_platform_message_installation_app, app.name))
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .onPositive { dialog, which -> installApp(theLanguages, appId, true, appName = appName) }
                    .cancelable(true)
                    .show()
        }
    }
}
