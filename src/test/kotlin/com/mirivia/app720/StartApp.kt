package com.mirivia.app720

import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.mirivia.app720.apps.AppsActivity
import com.mirivia.museesculture.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README): AppsActivity on its host, Robolectric, with the API stand-in serving
 * its sample data; prints the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : Robo() {
    @Test
    fun start() {
        val controller = Robolectric.buildActivity(AppsActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The result is ignored: the texts are printed even if the list never fills or a dialog
        // stays up.
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 && ShadowDialog.getLatestDialog()?.isShowing != true }
        // Laid out by hand because nothing draws here. Without a layout the RecyclerView has no
        // row views, and texts finds nothing.
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        ShadowDialog.getShownDialogs().forEach { println("dialog: " + ((it as? MaterialDialog)?.titleView?.text ?: it)) }
        println("screen:")
        texts(activity.window.decorView).forEach { println("  $it") }
        controller.pause().stop().destroy()
    }
}
