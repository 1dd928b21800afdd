package com.mirivia.app720.app.features.geofence

import android.content.Context

/**
 * Whether the open app's geofence still has to be registered, kept in SharedPreferences.
 */
class GeofenceStore(context: Context)
{
    private val preferences = context.getSharedPreferences("geofence", Context.MODE_PRIVATE)

    var isRegistrationPending: Boolean
        get() = preferences.getBoolean(KEY_PENDING, false)
        set(value) = preferences.edit().putBoolean(KEY_PENDING, value).apply()

    /** A first start has no geofence yet: its registration is pending. */
    fun initialize()
    {
        // Only when the key was never written, so a false already saved stays false.
        if (!preferences.contains(KEY_PENDING)) isRegistrationPending = true
    }

    companion object
    {
        private const val KEY_PENDING = "registrationPending"
    }
}
