package com.mirivia.app720.ext

import android.view.View
import android.widget.TextView

/**
 * Count badges on menu items.
 */
object BadgeUtils
{
    /** Shows [count] on [badge], hidden at zero. */
    fun setBadgeCount(badge: TextView, count: Int)
    {
        badge.text = count.toString()
        // Zero or less hides the badge, and GONE frees its space.
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
    }
}
