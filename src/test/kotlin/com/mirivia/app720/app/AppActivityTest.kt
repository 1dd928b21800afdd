/*
 * Robolectric tests of AppActivity as openApp delivers it: colours taken from the app's data, the
 * home pager's automatic advance, which drawer items show, and the order in which back undoes the
 * screen. Each test assigns controller, so AppRobo's close destroys the activity afterwards. The
 * tests idle the main looper themselves, and they wait with idleUntil wherever the activity reacts
 * later. Apps 1 and 3 come from the server's data directory: app 1 is dark and app 3 is light.
 */
package com.mirivia.app720.app

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Scroller
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.model.SheetAbout
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.mirivia.app720.AppRobo
import com.mirivia.app720.app.features.home.HomeFragment
import com.mirivia.app720.app.features.sheet.SheetFragment
import com.mirivia.app720.apps.AppsActivity
import com.mirivia.app720.idleUntil
import com.mirivia.app720.openApp
import com.mirivia.app720.util.ViewPagerCustomDuration
import com.mirivia.museesculture.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppActivityTest : AppRobo() {
    /**
     * A getter, not a stored value, so each access reads the menu of the activity that controller
     * currently holds, with its current item visibility.
     */
    private val drawerMenu get() = activity.findViewById<NavigationView>(R.id.navigationView).menu
    private val viewPager get() = activity.findViewById<ViewPagerCustomDuration>(R.id.viewPager)

    @Test
    fun darkAppShowsItsNameColoursHomeAndTheDrawerItemsItsDataAllows() {
        // Goes through the listing, installs app 1 and creates the AppActivity the listing starts;
        // the result goes to controller so that close tears it down.
        controller = openApp(1)
        // App 1's primary colour, which must appear on three places: the toolbar, the drawer
        // header and the status bar.
        val primary = Color.parseColor("#8C1E3A")
        assertEquals("Musée des Beaux-Arts", activity.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        assertEquals(primary, (activity.findViewById<Toolbar>(R.id.toolbar).background as ColorDrawable).color)
        assertEquals(primary, (activity.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0).background as ColorDrawable).color)
        assertEquals(primary, activity.window.statusBarColor)
        assertTrue(current is HomeFragment)

        // These items show only when the app's data allows them, and their visibility is set after
        // start, so the check waits for all five.
        val items = listOf(R.id.info_app, R.id.menu_survey, R.id.menu_game_results, R.id.share_app, R.id.menu_change_establishment)
        assertTrue(idleUntil { items.all { drawerMenu.findItem(it).isVisible } })
        // Deleting every about sheet in a write transaction must hide the information item, so the
        // drawer follows changes to the store and does not read it only once.
        activity.appDetailsDao.realm.executeTransaction { activity.appDetailsDao.sheetDao.aboutSheetsQuery().findAll().deleteAllFromRealm() }
        assertTrue(idleUntil { !drawerMenu.findItem(R.id.info_app).isVisible })

        // Changing establishment starts the listing again and finishes this activity, so only one
        // of the two stays open.
        activity.onNavigationItemSelected(drawerMenu.findItem(R.id.menu_change_establishment))
        assertEquals(AppsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun lightAppKeepsAWhiteBarWithItsColourForeground() {
        // App 3 is light: both bars stay white, and the title is drawn in black instead of white.
        controller = openApp(3)
        assertEquals(Color.WHITE, activity.window.statusBarColor)
        assertEquals(Color.WHITE, (activity.findViewById<Toolbar>(R.id.toolbar).background as ColorDrawable).color)
        assertEquals(Color.BLACK, activity.findViewById<TextView>(R.id.toolbarTitle).currentTextColor)
    }

    @Test
    fun homePagesAdvanceWrapToTheFirstAndPauseAfterATouch() {
        controller = openApp(1)
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Bienvenue", "Expositions"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // No touch is given, so the pager must move to page 1 on its own within idleUntil's 10 s.
        assertTrue(idleUntil { viewPager.currentItem == 1 })
        // one page's settle lasts at most 600 ms; the adapter's factor 5 makes it longer
        assertTrue(ReflectionHelpers.getField<Scroller>(viewPager, "mScroller").duration > 600)

        // From the last of the two pages the advance wraps to the first page.
        assertTrue(idleUntil { viewPager.currentItem == 0 })

        // The touch comes 5 s after the wrap. Two seconds later the pager must still be on page 0,
        // and afterwards it advances again although no ACTION_UP is ever sent.
        Thread.sleep(5_000)
        touch()
        Thread.sleep(2_000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, viewPager.currentItem)
        assertTrue(idleUntil { viewPager.currentItem == 1 })
    }

    /** A finger put on the shown page, and held there. */
    private fun touch() {
        // Down time and event time are equal, as for a new gesture. The point (100, 100) is
        // relative to the pager, and meta state 0 means no modifier keys.
        val time = SystemClock.uptimeMillis()
        viewPager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
    }

    @Test
    fun backClosesTheDrawerPopsScreensSelectsTheFirstTabThenAsksToLeave() {
        controller = openApp(1)
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Opened without animation, but the back press closes it with a settle that needs frames.
        drawer.openDrawer(GravityCompat.START, false)
        // While the drawer is open, back must only close it and leave the screen and the tabs
        // alone.
        activity.onBackPressed()
        repeat(60) { // frames: nothing draws here, so the drawer's settling is stepped by hand
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            drawer.computeScroll()
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        // Pushes the first about sheet, looked up by id in the store, on top of home; it shows
        // once the looper is idled.
        AppNavigator.openSheet(activity, activity.appDetailsDao.sheetDao.aboutSheetsQuery().findFirst()!!.id.toString(), null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(current is SheetFragment)
        // A pushed screen is popped before the tabs are considered.
        activity.onBackPressed()
        assertTrue(current is HomeFragment)

        // On a tab other than the first, back selects tab 0 instead of leaving.
        viewPager.currentItem = 1
        activity.onBackPressed()
        assertEquals(0, viewPager.currentItem)

        // Only with no drawer open, no pushed screen and the first tab selected does back ask to
        // leave.
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("Revenir à la liste des établissements de Musées & Culture ?", dialog.contentView!!.text.toString())
        // Confirming returns to the listing of establishments and finishes this activity.
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals(AppsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leaveDialogQuitsOnQuitterAndCancelOnlyCloses() {
        controller = openApp(1)
        // Home with nothing else open, so this back press shows the leave dialog straight away.
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.NEUTRAL).performClick()
        // The neutral button only closes the dialog; the next back press opens a new one, which
        // getLatestDialog then returns.
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        // The negative button finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
