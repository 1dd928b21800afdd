/*
 * Drives AppsActivity under Robolectric against the server, data folder and port used here, and
 * checks what the listing, dialogs and started activities show. launch() builds and sets up the
 * activity, then waits for a filled listing with no dialog showing. listing() turns the adapter
 * items into titles, app ids and the recent row as a list of ids, which almost every test compares
 * against. row() forces a layout at a fixed size before a view holder is read, and search() sets
 * the SearchView query and then drains the main looper so posted work has run.
 */
package com.mirivia.app720.apps

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.AppDetailRecord
import app.model.AppRecord
import app.query.queryAppById
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.mirivia.app720.Robo
import com.mirivia.app720.app.AppActivity
import com.mirivia.app720.apps.display.ListingAdapter
import com.mirivia.app720.base.BaseActivity
import com.mirivia.app720.idleUntil
import com.mirivia.app720.texts
import com.mirivia.museesculture.R
import io.realm.Realm
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.TimerTask
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class AppsActivityTest : Robo() {
    private lateinit var controller: ActivityController<AppsActivity>
    private val activity get() = controller.get()
    private val list get() = activity.findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * These getters read afresh on each use, so they follow the controller's current activity and
     * its current adapter; the cast fails if the adapter is of another type.
     */
    private val adapter get() = list.adapter as ListingAdapter

    /** Titles and app ids of the listing, in order; the recent row as a list of ids. */
    private fun listing(): List<Any> = adapter.items.orEmpty().map { item ->
        when (item) {
            is AppRecord -> item.id
            is List<*> -> item.map { (it as AppRecord).id }
            else -> item
        }
    }

    private fun launch(): AppsActivity {
        controller = Robolectric.buildActivity(AppsActivity::class.java).setup()
        // The dialog check uses != true, so it also passes when no dialog has been shown at all,
        // while a download or save dialog that is still open keeps the wait going.
        assertTrue(idleUntil { listing().isNotEmpty() && ShadowDialog.getLatestDialog()?.isShowing != true })
        return activity
    }

    private fun row(position: Int): View {
        // An exact 1080 by 4000 pixel layout makes the RecyclerView bind the rows that fit; a
        // position outside that area has no view holder, and the !! below then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun search(query: String, submit: Boolean) {
        activity.findViewById<SearchView>(R.id.searchView).setQuery(query, submit)
        // Idling runs what was posted to the main looper, such as the reload of live query
        // results, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * getShownDialogs keeps every dialog shown so far, dismissed ones included, in the order
     * shown; each must be a MaterialDialog for the cast.
     */
    private fun dialogTitles() = ShadowDialog.getShownDialogs().map { (it as MaterialDialog).titleView.text.toString() }

    @After
    fun close() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    @Test
    fun firstStartDownloadsAppsAndListsTheActiveListedOnes() {
        launch()
        // On a first start the download dialog comes before the save dialog, and both stay in the
        // shown list after closing.
        assertEquals(listOf("Téléchargement des applications", "Enregistrement des données"), dialogTitles())
        assertTrue(activity.appPreferences.lastUpdateTime > 0)
        // App 6, which AppQueriesTest finds only through its code, is left out of the full
        // listing.
        assertEquals(listOf("Tous les établissements", 1L, 2L, 3L, 4L, 5L, 7L), listing())
        // Two spans on the default configuration; tabletGridHasFourSpans checks for four under
        // sw600dp.
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletGridHasFourSpans() {
        launch()
        assertEquals(4, (list.layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun unreachableServerLeavesTheListingEmpty() {
        server.stop()
        controller = Robolectric.buildActivity(AppsActivity::class.java).setup()
        // == false needs a dialog that was shown and has since closed, unlike the check in
        // launch().
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == false })
        assertEquals(listOf<Any>(), listing())
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.emptyView).visibility)
        assertEquals(0L, activity.appPreferences.lastUpdateTime)
    }

    @Test
    fun restartedListingFetchesChangedAppsWithoutDialog() {
        launch()
        // The file edited here is the one the server answers from, so the next request sees the
        // change.
        val file = File(dataDir, "apps.json")
        val apps = JSONArray(file.readText())
        // An updatedAt 60 past the stored last update time puts the second app of the file into
        // the answer to a since query, because only apps updated after since are sent.
        apps.getJSONObject(1).put("name", "Confluences rénové").put("updatedAt", activity.appPreferences.lastUpdateTime + 60)
        file.writeText(apps.toString())

        controller.pause().stop().start().resume()
        // Position 2 is the second app after the title at position 0, which is the app renamed
        // above.
        assertTrue(idleUntil { (adapter.items!![2] as AppRecord).name == "Confluences rénové" })
        // There are still only the two dialogs of the first start, so the refresh showed none.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun firstDownloadSlowerThanTheUpdatePeriodCompletes() {
        // The stub server gives way to a plain socket on the same port, so the test decides when
        // the answer arrives.
        server.stop()
        ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")).use { slowServer ->
            val request = CompletableFuture.supplyAsync { slowServer.accept() }
            controller = Robolectric.buildActivity(AppsActivity::class.java).setup()
            assertTrue(idleUntil { request.isDone })
            // the 30 s tick comes while the download is still on its way
            val observers = ReflectionHelpers.getField<Iterable<Map.Entry<Any, Any>>>(activity.lifecycle, "mObserverMap")
            // The observer map is a private field of the lifecycle registry, read here by
            // reflection; single fails unless exactly one Apps360UpdateLifecycle observer is
            // registered. Running its timer task by hand fires the periodic update while the
            // download is still open.
            ReflectionHelpers.getField<TimerTask>(observers.map { it.key }.single { it is Apps360UpdateLifecycle }, "timerTask").run()
            request.get().use { socket ->
                val reader = socket.getInputStream().bufferedReader()
                while (reader.readLine().isNotEmpty()) Unit
                val body = File(dataDir, "apps.json").readBytes()
                // A minimal HTTP/1.1 answer whose Content-Length matches the apps.json bytes sent
                // after the blank line.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: ${body.size}\r\n\r\n".toByteArray() + body)
                // Waiting inside use keeps the socket open until the listing has been filled.
                assertTrue(idleUntil { listing().isNotEmpty() })
            }
        }
        assertEquals(listOf("Tous les établissements", 1L, 2L, 3L, 4L, 5L, 7L), listing())
    }

    @Test
    fun typingSearchesCodesAndSubmittingDoesNot() {
        launch()
        val searchText = activity.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        assertTrue(searchText.requestFocus())
        search("lyon", false)
        assertTrue(searchText.isFocused)
        // While a query is typed, the listing shows the Résultats title and the adapter is
        // compact.
        assertEquals(listOf("Résultats", 1L, 2L, 5L, 7L), listing())
        assertTrue(adapter.compact)

        search("priv42", false)
        // Typing a code finds app 6, which the full listing leaves out.
        assertEquals(listOf("Résultats", 6L), listing())

        search("priv42", true)
        // Submitting the same code finds nothing, and the empty view shows.
        assertEquals(listOf<Any>(), listing())
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.emptyView).visibility)
    }

    @Test
    fun recentRowShowsOpenedAppsNewestFirstOutsideSearch() {
        launch()
        // Committing this transaction makes live queries run again on the main looper, hence the
        // wait below.
        Realm.getDefaultInstance().executeTransaction {
            it.queryAppById(1).findFirst()!!.historyTime = 100
            it.queryAppById(3).findFirst()!!.historyTime = 200
        }
        assertTrue(idleUntil { listing().firstOrNull() == "Récents" })
        // App 3 (time 200) comes before app 1 (time 100), so the newest comes first.
        assertEquals(listOf(3L, 1L), listing()[1])
        // Row 1 is the recent row; its texts are the names of apps 3 and 1, in that order.
        assertEquals(listOf("Musée d'Orsay", "Musée des Beaux-Arts"), texts(row(1)))

        search("orsay", false)
        // A search replaces the recent row with the Résultats title.
        assertEquals(listOf("Résultats", 3L), listing())
    }

    private fun locateInParis() {
        val locationManager = activity.application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 48.8566
            longitude = 2.3522
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    @Test
    fun locatedAppsComeFirstNearestFirstWithTheirDistance() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        launch()
        locateInParis()
        // Apps 4, 3, 1 and 7 come nearest first from the Paris point, followed by 2 and 5.
        assertTrue(idleUntil { listing() == listOf("Tous les établissements", 4L, 3L, 1L, 7L, 2L, 5L) })
        // Row 1 is app 4 and row 3 is app 1: a short distance reads in whole metres and a long one
        // in km with one decimal, as in 906 m and 391.3 km.
        assertEquals("906 m", row(1).findViewById<TextView>(R.id.textViewAppDistance).text.toString())
        assertEquals("391.3 km", row(3).findViewById<TextView>(R.id.textViewAppDistance).text.toString())
        // Row 6 is app 5, which shows no distance.
        assertEquals(View.GONE, row(6).findViewById<TextView>(R.id.textViewAppDistance).visibility)
    }

    @Test
    fun locationGrantedFromTheFirstStartPromptSortsTheListing() {
        launch()
        // The permission is granted while paused and its result is delivered as if from the
        // first-start prompt; resuming then lets the activity react before the fix arrives.
        controller.pause()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(BaseActivity.LOCATION_PERMISSION_REQUEST, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        controller.resume()
        locateInParis()
        assertTrue(idleUntil { listing().getOrNull(1) == 4L })
    }

    @Test
    fun phoneNumberAsksThenDials() {
        launch()
        // Row 1 is app 1; tapping its phone text opens a dialog that shows the number before
        // dialing.
        row(1).findViewById<TextView>(R.id.textViewAppPhone).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("+33472101740", dialog.contentView!!.text.toString())
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("+33472101740", intent.data!!.schemeSpecificPart)
    }

    @Test
    fun backAsksBeforeLeaving() {
        launch()
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("Voulez-vous quitter l'application ?", dialog.titleView.text.toString())
        assertFalse(activity.isFinishing)
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        assertTrue(activity.isFinishing)
    }

    private fun tapAndConfirm(position: Int) {
        row(position).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
    }

    private fun storeContentOfApp3() = Realm.getDefaultInstance().executeTransaction {
        // A detail record for app 3 marks it as having content stored, which
        // downloadedAppOpensAtOnce relies on.
        it.createOrUpdateObjectFromJson(AppDetailRecord::class.java, """{"id": 3, "appId": 3, "itemCount": 2}""")
    }

    private fun details() = Realm.getDefaultInstance().where(AppDetailRecord::class.java).findAll().map { it.appId }

    private fun startedApp(): Boolean =
        generateSequence { shadowOf(activity).nextStartedActivity }.any { it.component?.className == AppActivity::class.java.name }

    @Test
    fun disabledAppInformsAndAnotherInstallsReplacingTheOldContentThenOpens() {
        launch()
        storeContentOfApp3()
        // Without location, the full listing puts app 7 at row 6; the dialog it opens says the
        // establishment is not available.
        row(6).performClick()
        val info = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("Cet établissement n'est pas disponible pour le moment.", info.contentView!!.text.toString())
        info.dismiss()

        tapAndConfirm(1)
        // Dialog 3 follows the two dialogs of the first start and the dismissed info dialog: it
        // asks to install app 1, Musée des Beaux-Arts.
        assertEquals("Installer l'application Musée des Beaux-Arts ?", (ShadowDialog.getShownDialogs()[3] as MaterialDialog).contentView!!.text.toString())
        assertEquals("Musée des Beaux-Arts", dialogTitles().last())
        assertTrue(idleUntil { activity.isFinishing })
        assertTrue(startedApp())
        // Only app 1's detail remains, so installing it replaced the one stored for app 3.
        assertEquals(listOf(1L), details())
        // Opening the app stamps its history time, which feeds the recent row.
        assertTrue(Realm.getDefaultInstance().queryAppById(1).findFirst()!!.historyTime > 0)
    }

    @Test
    fun downloadedAppOpensAtOnce() {
        launch()
        storeContentOfApp3()
        row(3).performClick()
        // App 3 already has content stored, so a tap opens it with no dialog.
        assertTrue(activity.isFinishing)
        assertTrue(startedApp())
    }

    @Test
    fun installWithoutNetworkSaysSo() {
        launch()
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the install stops before any download.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        tapAndConfirm(1)
        assertEquals("Pas de connexion", dialogTitles().last())
        assertEquals(listOf<Long>(), details())
    }

    @Test
    fun appWithoutContentOnTheServerIsNotOpened() {
        launch()
        // The server has no content for app 2 (the stub server answers 404 for an id without a
        // content file), so nothing is stored or opened.
        tapAndConfirm(2)
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == false })
        assertFalse(activity.isFinishing)
        assertFalse(startedApp())
        assertEquals(listOf<Long>(), details())
    }
}
