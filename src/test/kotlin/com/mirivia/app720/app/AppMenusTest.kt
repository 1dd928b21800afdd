/*
 * Robolectric tests of the options menu and the drawer of app 1, which is opened before every
 * test. option and drawer call the activity's handlers directly and idle the looper so the
 * fragment transactions run; then each test checks the current fragment, its shown texts through
 * rows, or the intent the activity started. started skips the permission requests that Robolectric
 * records among started activities, and chooser intents are unwrapped through EXTRA_INTENT.
 */
package com.mirivia.app720.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import app.model.Order
import app.model.SheetAbout
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.navigation.NavigationView
import com.mirivia.app720.AppRobo
import com.mirivia.app720.app.features.cart.CartFragment
import com.mirivia.app720.app.features.category.CategoryFragment
import com.mirivia.app720.app.features.order.OrderFragment
import com.mirivia.app720.app.features.search.SearchFragment
import com.mirivia.app720.app.features.sheet.SheetFragment
import com.mirivia.app720.app.features.survey.SurveyFragment
import com.mirivia.app720.app.features.webview.WebViewFragment
import com.mirivia.app720.base.Constants
import com.mirivia.app720.idleUntil
import com.mirivia.app720.openApp
import com.mirivia.app720.texts
import com.mirivia.museesculture.BuildConfig
import com.mirivia.museesculture.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/** The options menu and the drawer of an open app. */
@RunWith(RobolectricTestRunner::class)
class AppMenusTest : AppRobo() {

    @Before
    fun open() {
        // Every test starts from app 1's home, and controller is set here so AppRobo's close
        // destroys it.
        controller = openApp(1)
    }

    private fun option(id: Int) {
        // A RoboMenuItem carries only the id, so the handler's choice can depend only on the
        // item's id.
        activity.onOptionsItemSelected(RoboMenuItem(id))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun drawer(id: Int) {
        // Uses the real item from the drawer menu, so the handler sees its actual state as well as
        // its id.
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.navigationView).menu.findItem(id))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun rows(): List<String> = texts(current!!.requireView())

    /**
     * Takes the first started intent that is not a permission request; first throws when none is
     * left.
     */
    private fun started(): Intent = generateSequence { shadowOf(activity).nextStartedActivity }
        .first { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }

    @Test
    fun searchFiltersSheetsByTitleInTheToolbarAndOpensOne() {
        option(R.id.action_search)
        assertTrue(current is SearchFragment)
        val search = activity.findViewById<SearchView>(R.id.searchViewToolbarSearch)
        assertEquals(View.VISIBLE, search.visibility)
        // The query is not submitted, so filtering follows the typed text. The lower-case query
        // still matches "Expositions".
        search.setQuery("expo", false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Expositions"), rows())
        (current!!.requireView() as ListView).performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(current is SheetFragment)
        assertEquals("Expositions", activity.findViewById<TextView>(R.id.toolbarTitle).text.toString())
    }

    @Test
    fun qrCodeAsksForTheCameraThenStartsTheScanner() {
        option(R.id.action_qrcode)
        assertEquals(Constants.QR_CODE_PERMISSION_REQUEST, shadowOf(activity).lastRequestedPermission.requestCode)
        // The grant and the result call are both needed: the result alone would not change what
        // the permission check reports.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(Constants.QR_CODE_PERMISSION_REQUEST, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(AppNavigator.ACTION_SCAN, started().action)
    }

    @Test
    fun sheetScreenShowsTheShareItemAndSharesItsText() {
        AppNavigator.openSheet(activity, "103", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.getMenuItemShare()!!.isVisible)
        option(R.id.action_share)
        // Sharing goes through a chooser whose EXTRA_INTENT holds the real send intent. Its text
        // is the sheet's title, a blank line and its body.
        val shared = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Informations pratiques\n\nOuvert de 10 h à 18 h.", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun callDialsTheAppsPhone() {
        option(R.id.action_call)
        val intent = started()
        assertEquals(Intent.ACTION_DIAL, intent.action)
        // The number is the scheme-specific part of the dial URI, with no scheme prefix.
        assertEquals("+33472101740", intent.data!!.schemeSpecificPart)
    }

    @Test
    fun itemsAddedToTheCartCountOnTheBadgeAndListInTheCart() {
        AppNavigator.openItem(activity, "102")
        shadowOf(Looper.getMainLooper()).idle()
        // The add button is the second child of the item screen's root, so this depends on that
        // layout order.
        val add = current!!.requireView().let { (it as android.view.ViewGroup).getChildAt(1) as Button }
        add.performClick()
        add.performClick()
        // Two adds of the same item make the badge count 2 while the cart shows a single row, so
        // the badge counts quantities and not rows.
        assertTrue(idleUntil { activity.findViewById<TextView>(R.id.notif_count)?.text?.toString() == "2" })
        option(R.id.action_cart)
        assertTrue(current is CartFragment)
        assertEquals(listOf("2 x Catalogue"), rows())
    }

    @Test
    fun infoAndGameResultsListTheirSheets() {
        drawer(R.id.info_app)
        assertTrue(current is CategoryFragment)
        // The information entry lists the about sheets, here one.
        assertEquals(listOf("Informations pratiques"), rows())
        drawer(R.id.menu_game_results)
        assertEquals(listOf("Jeu de piste"), rows())
    }

    private fun title() = activity.findViewById<TextView>(R.id.toolbarTitle).text.toString()

    /**
     * Each list screen sets its own toolbar title, and popping back to it must set that title
     * again.
     */
    @Test
    fun eachListScreenShowsItsOwnTitleAgainAfterBack() {
        drawer(R.id.info_app)
        assertEquals("Informations", title())
        (current!!.requireView() as ListView).performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Informations pratiques", title())
        activity.onBackPressed()
        assertEquals("Informations", title())
        drawer(R.id.menu_game_results)
        assertEquals("Résultats des jeux", title())
        option(R.id.action_cart)
        assertEquals("Panier", title())
    }

    @Test
    fun surveyListsItsQuestions() {
        drawer(R.id.menu_survey)
        assertTrue(current is SurveyFragment)
        // The survey screen shows its two questions in order as plain texts.
        assertEquals(listOf("Avez-vous apprécié votre visite ?", "Recommanderiez-vous le musée ?"), rows())
    }

    @Test
    fun choosingALanguageDownloadsTheContentAgainAndRestarts() {
        drawer(R.id.menu_lang)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // Position 1 is the second language in the dialog. Choosing it downloads the content again
        // and restarts the activity.
        dialog.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(idleUntil { activity.isFinishing })
        val restart = started()
        assertEquals(AppActivity::class.java.name, restart.component!!.className)
        // The store now holds the chosen language: sheet 101's title comes back in English.
        assertEquals("Welcome", activity.appDetailsDao.sheetDao.findById("101")!!.title)

        // both languages change on the server: the update keeps the chosen one
        File(dataDir, "app-1.json").apply { writeText(readText().replace("1767225600", "1767225700")) }
        // The restart intent is replayed by hand because Robolectric does not start recorded
        // activities.
        close()
        controller = Robolectric.buildActivity(AppActivity::class.java, restart).setup()
        // The update is applied only once the newer version time reaches the preferences.
        assertTrue(idleUntil { activity.getAppPreferencesOrThrow().lastUpdateTime == 1767225700L })
        // The update fetched the chosen language and not French.
        assertEquals("Welcome", activity.appDetailsDao.sheetDao.findById("101")!!.title)
    }

    @Test
    fun reportBugWritesAMail() {
        drawer(R.id.report_bug)
        val intent = started()
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto:support@company.example", intent.data.toString())
    }

    @Test
    fun shareAppSendsTheAppsLink() {
        drawer(R.id.share_app)
        // The shared text is exactly BuildConfig.QRCODE, taken from the chooser's inner intent.
        assertEquals(BuildConfig.QRCODE, started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun legalNoticeOpensTheWebPageWithItsTitle() {
        drawer(R.id.mentions_legals)
        assertTrue(current is WebViewFragment)
        assertEquals("Mentions légales", activity.findViewById<TextView>(R.id.toolbarTitle).text.toString())
    }

    @Test
    fun crashTestThrows() {
        // The exception leaves onNavigationItemSelected unhandled; any RuntimeException subclass
        // satisfies the check.
        assertThrows(RuntimeException::class.java) { drawer(R.id.perform_crash) }
    }

    @Test
    fun ordersHistoryListsOrdersAndOpensOne() {
        // An order stored straight in the store, with no payment involved.
        activity.appDetailsDao.realm.executeTransaction { it.copyToRealmOrUpdate(Order(7, 0, 12.0, "1 x Billet plein tarif")) }
        drawer(R.id.menu_orders_history)
        assertEquals(1, rows().size)
        (current!!.requireView() as ListView).performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(current is OrderFragment)
        // The order screen shows the order's summary inside one of its texts.
        assertTrue(rows().single().contains("1 x Billet plein tarif"))
    }
}
