package com.mirivia.app720

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.facebook.drawee.backends.pipeline.Fresco
import com.mirivia.museesculture.R
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import server.ApiServer
import java.io.File

/** Test helpers: the API stand-in on the configured port, and idling the main looper. */
abstract class Robo {
    lateinit var server: ApiServer
    val dataDir: File = File.createTempFile("api", "").also { it.delete(); File("stubs/server/data").copyRecursively(it) }

    @Before
    fun startServer() {
        val port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).port
        server = ApiServer(port, dataDir).start()
    }

    @After
    fun stopServer() {
        server.stop()
        Fresco.shutDown()
        // the view model factory keeps the first test's application in a static field
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
        dataDir.deleteRecursively()
    }
}

/** Idles the main looper until [done] holds (10 s at most). */
fun idleUntil(done: () -> Boolean): Boolean {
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
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
