package com.mirivia.app720.util

import android.content.Context

/**
 * Conversions between density-independent and screen pixels.
 */
object DensityUtils
{
    fun dpToPx(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
