package com.mirivia.app720

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.query.queryAppById
import com.facebook.drawee.backends.pipeline.Fresco
import com.mirivia.app720.app.AppActivity
import com.mirivia.app720.apps.AppsActivity
import com.mirivia.museesculture.R
import org.junit.After
import org.junit.Before
import io.realm.Realm
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import server.ApiServer
import java.io.File

/** Test helpers: the API stand-in on the configured port, and idling the main looper. */
abstract class Robo {
    lateinit var server: ApiServer
    /**
     * createTempFile only reserves a unique name. Deleting that file lets copyRecursively create a
     * directory there, because it refuses an existing target. Each test then rewrites its own copy
     * and never stubs/server/data.
     */
    val dataDir: File = File.createTempFile("api", "").also { it.delete(); File("stubs/server/data").copyRecursively(it) }

    /** The port of the configured API address. */
    val port: Int get() = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).port

    @Before
    fun startServer() {
        // The port comes from api_base_url, so the app's requests reach this server.
        server = ApiServer(port, dataDir).start()
    }

    @After
    fun stopServer() {
        server.stop()
        Fresco.shutDown()
        // the view model factory keeps the first test's application in a static field
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
        // The server is stopped first, so nothing reads the directory while it is deleted.
        dataDir.deleteRecursively()
    }
}

/** Tests of an open app: its AppActivity, closed after each test. */
abstract class AppRobo : Robo() {
    lateinit var controller: ActivityController<AppActivity>
    val activity: AppActivity get() = controller.get()
    val current get() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    @After
    fun close() {
        // A test may fail before openApp returns, leaving controller unset. Tests also call this
        // themselves between two apps.
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }
}

/**
 * Opens app [appId] as a user does: the listing downloads the apps, the app is installed from the
 * API stand-in, and the AppActivity that the listing starts is created.
 */
fun openApp(appId: Long, name: String = "app $appId", link: Pair<String, String>? = null, beforeStart: () -> Unit = {}): ActivityController<AppActivity> {
    val apps = Robolectric.buildActivity(AppsActivity::class.java).setup()
    // The listing fills the default Realm asynchronously, and installApp needs the app's row
    // there. check throws after the 10 s of idleUntil.
    check(idleUntil { Realm.getDefaultInstance().queryAppById(appId).count() > 0 })
    apps.get().installApp(listOf("fr"), appId, false, name)
    lateinit var intent: Intent
    // nextStartedActivity removes each intent it returns, so the one for AppActivity is kept as it
    // goes by; earlier intents are dropped.
    check(idleUntil { shadowOf(apps.get()).nextStartedActivity?.also { intent = it }?.component?.className == AppActivity::class.java.name })
    // The listing is destroyed before AppActivity is built, so only one activity runs.
    apps.pause().stop().destroy()
    // With a link, the intent that the listing started is replaced by one carrying the link's type
    // and id.
    link?.let { intent = AppActivity.createIntent(apps.get(), it.first, it.second) }
    // Runs after the install and before AppActivity exists, e.g. to change server data or stop the
    // server.
    beforeStart()
    return Robolectric.buildActivity(AppActivity::class.java, intent).setup()
}

/** Idles the main looper until [done] holds (10 s at most). */
fun idleUntil(done: () -> Boolean): Boolean {
    // The deadline is wall-clock time. The sleep lets other threads, such as network answers,
    // progress between idles.
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(10)
    }
    return false
}

/** The texts of the shown text views under [view], in layout order. */
fun texts(view: View): List<String> = when {
    // A hidden view hides everything under it. Blank texts are dropped too.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
