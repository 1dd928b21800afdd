/*
 * Robolectric tests of what an open app does over time and from outside: deep links, returns from
 * payment, the audio control, the account dialogs, content updates, location permissions with
 * proximity alerts, and the periodic refresh of a shown sheet. Time moves forward through the main
 * looper's clock, with idleFor, so that periodic checks, refreshes and the end of playback run
 * without real waiting. Content changes are written into the test's copy of the server data before
 * the app asks for them. Location tests set permissions and can intercept the LocationManager
 * service before openApp creates the activity.
 */
package com.mirivia.app720.app

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import app.model.CartItem
import app.model.Order
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.navigation.NavigationView
import com.mirivia.app720.AppRobo
import com.mirivia.app720.app.features.audio.FloatingAudioView
import com.mirivia.app720.app.features.home.HomeFragment
import com.mirivia.app720.app.features.order.OrderFragment
import com.mirivia.app720.app.features.sheet.SheetFragment
import com.mirivia.app720.app.features.shop.ShopFragment
import com.mirivia.app720.app.features.survey.SurveyFragment
import com.mirivia.app720.deeplink.model.LinkTypes
import com.mirivia.app720.idleUntil
import com.mirivia.app720.openApp
import com.mirivia.app720.texts
import com.mirivia.museesculture.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

/** An open app's links, payment return, audio, account, updates, location and refresh. */
@RunWith(RobolectricTestRunner::class)
class AppLifecyclesTest : AppRobo() {

    /**
     * Moves the looper's clock forward by whole seconds and runs every task that falls due on the
     * way, such as the 30 s update check, the one-minute refresh or the end of a track.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * The cast fails the test when no dialog was shown or when the latest dialog is of another
     * kind.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    /** Changes the French content of app 1 on the server, as a new version of it. */
    private fun changeContent(change: (JSONObject) -> Unit) {
        // The per-test copy of the server data, which is deleted after each test, so changes never
        // leak into other tests.
        val file = File(dataDir, "app-1.json")
        val content = JSONObject(file.readText())
        // The change is applied to the French object first, and lastUpdateTime is set to
        // 1767225700 afterwards, the value the update tests then expect in the preferences.
        content.getJSONObject("fr").also(change).getJSONObject("detail").put("lastUpdateTime", 1767225700L)
        file.writeText(content.toString())
    }

    @Test
    fun linksOpenTheirScreenOnceEvenAfterRecreation() {
        // Each triple gives a link type, an id (null for the survey, which is sent as an empty
        // string) and the screen the link must open.
        for ((type, id, screen) in listOf(Triple(LinkTypes.ITEM, "101", ShopFragment::class.java), Triple(LinkTypes.SURVEY, null, SurveyFragment::class.java), Triple(LinkTypes.SHEET, "103", SheetFragment::class.java))) {
            // On the first pass controller is not yet set, and close then does nothing; on later
            // passes it destroys the previous app.
            close()
            controller = openApp(1, link = type to (id ?: ""))
            assertTrue(screen.isInstance(current))
            // A link is cleared once it has been opened, so nothing is left to open again.
            assertEquals(null, activity.getPendingLink())
        }
        // Recreating with the sheet link handled must keep exactly one stack entry; opening the
        // link a second time would push another.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun missingLinkTargetOpensAfterTheNextContentUpdate() {
        // beforeStart runs after installation and before AppActivity is created, so sheet 199
        // exists only in the server's next version and not in the installed content.
        controller = openApp(1, link = LinkTypes.SHEET to "199") {
            changeContent { it.getJSONArray("sheets").put(JSONObject("""{"id": 199, "title": "Nouveauté", "text": "", "kind": "plain"}""")) }
        }
        // The link waits as pending until an update brings sheet 199; then the sheet opens, the
        // link is cleared, and the toolbar takes the sheet's title.
        assertTrue(idleUntil { current is SheetFragment })
        assertEquals(null, activity.getPendingLink())
        assertEquals("Nouveauté", activity.findViewById<TextView>(R.id.toolbarTitle).text.toString())
    }

    @Test
    fun contentUpdatesAreFetchedEveryThirtySecondsWhileStarted() {
        controller = openApp(1)
        // The change happens after opening, so only a periodic check can bring the new text of
        // sheet 101.
        changeContent { it.getJSONArray("sheets").getJSONObject(0).put("text", "Nouvel accrochage.") }
        // a check waits for the previous one's answer, which comes on the network's own time
        assertTrue(idleUntil { idleFor(30); activity.appDetailsDao.sheetDao.findById("101")!!.text == "Nouvel accrochage." })
        // Once the update is applied, the new version time is stored in the app preferences.
        assertEquals(1767225700L, activity.getAppPreferencesOrThrow().lastUpdateTime)
    }

    @Test
    fun paidReturnTurnsTheCartIntoAnOrderAndOtherStatusesShowAnError() {
        controller = openApp(1)
        // One cart row for item 102, whose summary later reads "2 x Catalogue".
        activity.appDetailsDao.realm.executeTransaction { it.copyToRealmOrUpdate(CartItem(102, "Catalogue", 25.0, 2)) }
        // A payment return reaches the running activity through newIntent. A cancelled status
        // shows the generic error and leaves the cart as it was.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("museesculture://payment?status=cancelled")))
        assertEquals("Une erreur est survenue.", latestDialog().contentView!!.text.toString())
        assertEquals(1, activity.appDetailsDao.cartDao.itemsQuery().count())

        // A paid status empties the cart, stores an Order whose summary is built from the cart
        // rows, and shows the order; the idle lets this posted work run.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("museesculture://payment?status=paid")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, activity.appDetailsDao.cartDao.itemsQuery().count())
        assertEquals("2 x Catalogue", activity.appDetailsDao.realm.where(Order::class.java).findFirst()!!.summary)
        assertTrue(current is OrderFragment)
    }

    @Test
    fun audioPlaysAndStopsFromItsControlAndTheIntentActions() {
        // Robolectric's media player can play only sources with registered info. This registers a
        // 60 000 ms track with no preparation delay for the address the guide plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8765/audio/guide.mp3"), ShadowMediaPlayer.MediaInfo(60_000, 0))
        controller = openApp(1)
        val control = activity.findViewById<FloatingAudioView>(R.id.floatingAudioView)
        assertEquals("Écouter", control.text.toString())
        control.performClick()
        assertTrue(idleUntil { control.text.toString() == "Arrêter" })
        // The plain actions "Stop" and "Play", sent through newIntent, drive the same player as
        // the control. Stopping changes the label at once, and playing changes it only after
        // preparation.
        controller.newIntent(Intent("Stop"))
        assertEquals("Écouter", control.text.toString())
        controller.newIntent(Intent("Play"))
        assertTrue(idleUntil { control.text.toString() == "Arrêter" })
        idleFor(61) // the guide's end
        // After the 60 s track ends, the control goes back to its play label by itself.
        assertEquals("Écouter", control.text.toString())
    }

    @Test
    fun accountSignsInShowsAsksForItsDataAndIsDeletedAfterConfirmation() {
        controller = openApp(1)
        val menu = activity.findViewById<NavigationView>(R.id.navigationView).menu
        activity.onNavigationItemSelected(menu.findItem(R.id.menu_user))
        // Signing in only asks for an address in the dialog's input and confirms it with the
        // positive button.
        latestDialog().inputEditText!!.setText("ana@example.org")
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick()
        activity.onNavigationItemSelected(menu.findItem(R.id.show_user_info))
        // With someone signed in, the information dialog shows the stored address, and the data
        // request names that same address.
        assertEquals("ana@example.org", latestDialog().contentView!!.text.toString())
        activity.onNavigationItemSelected(menu.findItem(R.id.menu_ask_account_info))
        assertEquals("Vos informations seront envoyées à ana@example.org.", latestDialog().contentView!!.text.toString())
        activity.onNavigationItemSelected(menu.findItem(R.id.menu_delete_my_account))
        // Deletion happens only after the positive button; afterwards the information dialog
        // reports that nobody is signed in.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick()
        activity.onNavigationItemSelected(menu.findItem(R.id.show_user_info))
        assertEquals("Vous n'êtes pas connecté.", latestDialog().contentView!!.text.toString())
    }

    @Test
    fun locationIsAskedWithABackgroundRationaleDialog() {
        // Set before opening, so the app sees that a rationale is wanted for background location
        // as soon as it starts.
        shadowOf(activityPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION, true)
        controller = openApp(1)
        // Robolectric records permission requests as started activities, with the names in this
        // extra; the sequence drains them all until none is left.
        val asked = generateSequence { shadowOf(activity).nextStartedActivity }
            .flatMap { it.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").orEmpty().asSequence() }.toList()
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Background location is not requested together with fine location: a rationale dialog
        // with this title comes first.
        assertEquals("Localisation en arrière-plan", latestDialog().titleView.text.toString())
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick()
        // Only the positive button leads to the request, which asks for background location alone.
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        // Without a grant, the geofence waits as pending registration.
        assertTrue(activity.geofenceStore.isRegistrationPending)
    }

    private fun activityPackageManager() = org.robolectric.RuntimeEnvironment.getApplication().packageManager

    @Test
    fun grantedLocationRegistersTheGeofenceAtStart() {
        // Both permissions are granted before opening, so no request or dialog is needed at start.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        controller = openApp(1)
        assertFalse(activity.geofenceStore.isRegistrationPending)
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so a non-null result
        // shows that the app created the one for AppActivity with request code 0.
        assertNotNull(PendingIntent.getActivity(activity, 0, AppActivity.createIntent(activity, null, null), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE))
    }

    @Test
    fun anotherInstalledAppGetsItsOwnProximityAlert() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // the latitudes of the proximity alerts that LocationManager's service is asked for
        val latitudes = mutableListOf<Double>()
        val locationManager = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        val service = ReflectionHelpers.getField<Any>(locationManager, "mService")
        val type = Class.forName("android.location.ILocationManager")
        // Wraps the manager's binder interface so that each requestGeofence call records its
        // region's latitude and is then passed on unchanged.
        ReflectionHelpers.setField(locationManager, "mService", Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            if (method.name == "requestGeofence") latitudes += ReflectionHelpers.callInstanceMethod<Double>(args[0], "getLatitude")
            // Proxy gives null arguments for methods without parameters, hence orEmpty before
            // spreading.
            method.invoke(service, *args.orEmpty())
        })
        controller = openApp(1)
        close()
        controller = openApp(3)
        // Exactly two alerts, app 1's and then app 3's: opening the second app adds its own alert
        // and does not register app 1's again.
        assertEquals(listOf(45.7671, 48.86), latitudes)
    }

    @Test
    fun shownSheetIsRefreshedEveryMinute() {
        // with the server down no content update refreshes the screen: only the periodic refresh does
        controller = openApp(1, link = LinkTypes.SHEET to "101") { server.stop() }
        // The text is changed straight in the store, bypassing any update from the server.
        activity.appDetailsDao.realm.executeTransaction { activity.appDetailsDao.sheetDao.findById("101")!!.text = "Fermé ce jour." }
        // texts lists only visible, non-blank text views, so the screen still shows the old text
        // alone.
        assertEquals(listOf("Les collections permanentes."), texts(current!!.requireView()))
        idleFor(60)
        // After a minute of looper time, the shown sheet reads the store again.
        assertEquals(listOf("Fermé ce jour."), texts(current!!.requireView()))
    }
}
