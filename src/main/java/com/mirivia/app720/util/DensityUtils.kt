/*
 * Converts dp to pixels and checks the background location permission.
 */
package com.mirivia.app720.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Conversions between density-independent and screen pixels.
 */
object DensityUtils
{
    // Adding 0.5 rounds to nearest: 10 dp at density 2.625 gives 26.25 + 0.5, which truncates to
    // 26.
    fun dpToPx(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun hasBackgroundLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
}
