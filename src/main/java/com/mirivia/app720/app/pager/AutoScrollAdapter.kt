/*
 * Pager adapter that inflates one view per list item, fills it through the onViewInit callback,
 * and can page through the given ViewPager on its own. A java.util.Timer fires every period
 * milliseconds after initialDelay. Each tick hops to the UI thread and moves one page forward, or
 * from the last page back to the first. Touches on the pager record a time that holds off these
 * steps until idleDelay milliseconds have passed. setItems replaces the list, refreshes the pager
 * and restarts or stops the timer.
 */
package com.mirivia.app720.app.pager

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.mirivia.app720.app.AppActivity
import com.mirivia.app720.util.ViewPagerCustomDuration
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class AutoScrollAdapter<E>
(
        private val activity: AppActivity,
        val onViewInit: (view: View, item: E, index: Int) -> Unit,
        private val layoutResId: Int,
        val scrollFactor: Double = 5.0,
        val wrapScrollFactor: Double = 2.0,
        val idleDelay: Int = 3000,
        private var autoScroll: Boolean = false,
        val initialDelay: Long = 4000L,
        val period: Long = 6000L,
        val viewPager: ViewPagerCustomDuration
) : PagerAdapter()
{
    private var lastTouchTime: Long = 0

    /**
     * Returns false so the touch is not consumed and the pager still handles the swipe; only the
     * time is recorded.
     */
    private fun onViewTouch(view: View, event: MotionEvent) : Boolean
    {
        lastTouchTime = Calendar.getInstance().timeInMillis

        return false
    }

    init {
        viewPager.setOnTouchListener{ view: View, event: MotionEvent -> onViewTouch(view, event) }
    }

    private var timer : Timer? = null

    var items: List<E>? = null
        private set

    /**
     * The autoScroll flag defaults to false here, so a call without it turns auto scrolling off
     * even if the constructor enabled it.
     */
    fun setItems(items: List<E>?, autoScroll: Boolean = false)
    {
        this.items = items
        this.autoScroll = autoScroll

        notifyDataSetChanged()

        startAutoScroll()
    }

    fun startAutoScroll()
    {
        // With scrolling off, a null list or a single item, there is nothing to cycle, so any
        // running timer is cancelled instead.
        if(!autoScroll || (items?.size ?: 0) <= 1)
        {
            stopAutoScroll()
            return
        }

        // Cancelling the previous timer first keeps a single timer advancing the pager.
        timer?.cancel()

        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the timer's background thread, but the ViewPager may only
                    // be changed on the UI thread.
                    activity.runOnUiThread {
                        try {
                            val currentItems = items?.let {
                                if (it.isEmpty()) {
                                    null
                                } else {
                                    it
                                }
                            }

                            if (currentItems != null) {
                                // Example: with idleDelay 3000, a touch at 10000 ms skips every
                                // tick up to 13000 ms.
                                if (Calendar.getInstance().timeInMillis > lastTouchTime + idleDelay) {
                                    if (viewPager.currentItem < currentItems.size - 1) {
                                        viewPager.setScrollDurationFactor(scrollFactor)
                                        viewPager.setCurrentItem(viewPager.currentItem + 1, true)
                                    } else {
                                        // The jump back from the last page uses wrapScrollFactor,
                                        // and scrollFactor is set again for the following forward
                                        // steps.
                                        viewPager.setScrollDurationFactor(wrapScrollFactor)
                                        viewPager.setCurrentItem(0, true)
                                        viewPager.setScrollDurationFactor(scrollFactor)
                                    }
                                }
                            }
                        }
                        catch(e: Exception) {
                            stopAutoScroll()
                        }
                    }
                }
            }, initialDelay, period)
        }
    }

    fun stopAutoScroll()
    {
        timer?.cancel()
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the inflated view itself as the page key, so an identity
        // comparison matches them.
        return view === obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(layoutResId, null)

        items?.takeIf( {position <= it.size}
        )?.apply{
            onViewInit(view, this[position], position)
        }

        container.addView(view, 0)
        return view
    }

    override fun getCount(): Int {
        return items?.size ?: 0
    }


}
