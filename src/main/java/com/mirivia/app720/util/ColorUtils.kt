package com.mirivia.app720.util

import android.graphics.Color
import app.model.AppDetailRecord

/**
 * Colour helpers.
 */
object ColorUtils
{
    /** Mixes [color2] into [color1] by [ratio] (0: color1, 1: color2), channel by channel. */
    fun blend(color1: Int, color2: Int, ratio: Float): Int
    {
        // For example, ratio 0.25 mixing a red of 200 into a red of 0 gives 50. Fractions are
        // truncated.
        val inverse = 1f - ratio
        return Color.argb(
            (Color.alpha(color1) * inverse + Color.alpha(color2) * ratio).toInt(),
            (Color.red(color1) * inverse + Color.red(color2) * ratio).toInt(),
            (Color.green(color1) * inverse + Color.green(color2) * ratio).toInt(),
            (Color.blue(color1) * inverse + Color.blue(color2) * ratio).toInt()
        )
    }

    /** The open app's primary colour. */
    fun getPrimaryColor(appPreferences: AppDetailRecord): Int = Color.parseColor(appPreferences.primaryColor)
}
