package com.mirivia.app720.helper

import android.content.Context
import android.location.Location
import com.mirivia.museesculture.R

/**
 * Distances between coordinates, and their display.
 */
object DistanceCalculator
{
    /** Distance in whole metres. */
    fun distanceBetween(latitude1: Double, longitude1: Double, latitude2: Double, longitude2: Double): Int
    {
        val results = FloatArray(1)
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results)
        // Fractions of a metre are dropped; for example, 999.9 gives 999.
        return results[0].toInt()
    }

    /** In metres under a kilometre, else in kilometres with one decimal. */
    fun formatDistance(context: Context, latitude1: Double, longitude1: Double, latitude2: Double, longitude2: Double): String
    {
        val metres = distanceBetween(latitude1, longitude1, latitude2, longitude2)
        // For example, 999 stays in metres, while 1500 is passed on as 1.5 kilometres.
        return if (metres < 1000)
            context.getString(R.string.distance_metres, metres)
        else
            context.getString(R.string.distance_kilometres, metres / 1000f)
    }
}
