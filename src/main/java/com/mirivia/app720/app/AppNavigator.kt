/*
 * Opens the open app's screens and hands off to other apps. Every in-app screen goes through show,
 * so each one closes the drawer, takes the place of whatever fills fragment_container and can be
 * left with Back. Records are passed to their screens by id as strings.
 */
package com.mirivia.app720.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.model.SheetAbout
import com.afollestad.materialdialogs.MaterialDialog
import com.mirivia.app720.app.features.cart.CartFragment
import com.mirivia.app720.app.features.category.CategoryFragment
import com.mirivia.app720.app.features.order.OrderFragment
import com.mirivia.app720.app.features.order.OrdersFragment
import com.mirivia.app720.app.features.search.SearchFragment
import com.mirivia.app720.app.features.sheet.SheetFragment
import com.mirivia.app720.app.features.shop.ShopFragment
import com.mirivia.app720.app.features.survey.SurveyFragment
import com.mirivia.app720.app.features.webview.WebViewFragment
import com.mirivia.app720.base.Constants
import com.mirivia.museesculture.BuildConfig
import com.mirivia.museesculture.R

/**
 * Opens the screens of the open app, each on the back stack, and the other apps it hands on to.
 */
object AppNavigator
{
    /** The QR code scanner app's intent. */
    const val ACTION_SCAN = "com.google.zxing.client.android.SCAN"

    // The drawer is closed first. The replace is added to the back stack, so Back brings the
    // previous screen back.
    private fun show(activity: AppActivity, fragment: Fragment)
    {
        activity.closeDrawer()
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun openCart(activity: AppActivity) = show(activity, CartFragment())

    fun openSearch(activity: AppActivity, isOpen: Boolean)
    {
        // Nothing is pushed when search is already open, so the back stack never gets a second
        // search screen.
        if (!isOpen) show(activity, SearchFragment())
    }

    fun openQrCodeScanner(activity: AppActivity)
    {
        // Without camera permission, the permission is requested instead of the scan. The answer
        // comes back under Constants.QR_CODE_PERMISSION_REQUEST in the activity's permission
        // callback, and nothing here opens the scanner after it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), Constants.QR_CODE_PERMISSION_REQUEST)
        } else {
            // Starts whatever installed app handles the scan action with startActivity, so no scan
            // result is asked for here.
            activity.startActivity(Intent(ACTION_SCAN))
        }
    }

    // The about and game screens share CategoryFragment, filtered by sheet kind; the kind also
    // picks the title.
    fun openInfoApp(activity: AppActivity) = show(activity, CategoryFragment.newInstance(SheetAbout.KIND_ABOUT))

    fun openGameResults(activity: AppActivity) = show(activity, CategoryFragment.newInstance(SheetAbout.KIND_GAME))

    fun openSurvey(activity: AppActivity) = show(activity, SurveyFragment())

    fun openOrdersHistory(activity: AppActivity) = show(activity, OrdersFragment())

    /** Lists the app's languages; a choice downloads its whole content again in that language. */
    fun openLanguageSelection(activity: AppActivity)
    {
        // The languages are copied into a plain list, so the click callback indexes the same list
        // the dialog shows.
        val detail = activity.getAppPreferencesOrThrow()
        val languages = detail.languages.toList()
        // A choice passes since = 0 and only the chosen language, so the whole content is fetched
        // again in it. The fourth argument is true here, while the 30-second poller passes false.
        MaterialDialog.Builder(activity)
            .title(R.string.language)
            .items(languages)
            .itemsCallback { _, _, position, _ ->
                activity.downloadApp(detail.appId, 0, listOf(languages[position]), true, detail.appName)
            }
            .show()
    }

    fun reportBug(activity: AppActivity)
    {
        // Opens a mail composer for the address in a string resource, with the open app's name put
        // into the subject.
        activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.report_bug_address)))
            .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.report_bug_subject, activity.getAppPreferencesOrThrow().appName)))
    }

    fun shareApp(activity: AppActivity)
    {
        // Shares BuildConfig.QRCODE as plain text through the system chooser.
        activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, BuildConfig.QRCODE), activity.getString(R.string.share_app)))
    }

    fun openWebView(activity: AppActivity, url: String, title: String, javascript: Boolean, external: Boolean)
    {
        // External links leave the app through any handler of the view action. Other links load in
        // a fragment, with JavaScript only if asked for.
        if (external) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } else {
            show(activity, WebViewFragment.newInstance(url, title, javascript))
        }
    }

    // A sheet opened from a category gets a null title.
    fun openSheet(activity: AppActivity, id: String, title: String?) = show(activity, SheetFragment.newInstance(id, title))

    fun openItem(activity: AppActivity, id: String) = show(activity, ShopFragment.newInstance(id))

    fun openOrder(activity: AppActivity, id: String) = show(activity, OrderFragment.newInstance(id))
}
