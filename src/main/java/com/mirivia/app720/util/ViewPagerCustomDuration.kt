/*
 * Speeds up or slows down ViewPager's page animations. It uses reflection to swap ViewPager's
 * private scroller for one that multiplies each scroll's duration by a settable factor.
 */
package com.mirivia.app720.util

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose page scroll lasts its usual duration times a factor.
 */
class ViewPagerCustomDuration(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
{
    /**
     * Reuses ViewPager's own interpolator so that only the duration changes. Declared before init,
     * which needs it set.
     */
    private val scroller = ScrollerCustomDuration(context, ViewPager::class.java.getDeclaredField("sInterpolator").let {
        it.isAccessible = true
        it.get(null) as Interpolator
    })

    init {
        ViewPager::class.java.getDeclaredField("mScroller").let {
            it.isAccessible = true
            it.set(this, scroller)
        }
    }

    fun setScrollDurationFactor(scrollFactor: Double)
    {
        scroller.scrollFactor = scrollFactor
    }

    /** A Scroller whose durations are scaled by [scrollFactor]. */
    class ScrollerCustomDuration(context: Context, interpolator: Interpolator) : Scroller(context, interpolator)
    {
        var scrollFactor = 1.0

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int)
        {
            // A factor of 2.0 turns a 600 ms scroll into 1200 ms; the result is truncated to whole
            // milliseconds.
            super.startScroll(startX, startY, dx, dy, (duration * scrollFactor).toInt())
        }
    }
}
