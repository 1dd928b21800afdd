package com.mirivia.app720.app.features.geofence

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import androidx.lifecycle.ViewModel
import com.mirivia.app720.app.AppActivity

/**
 * Registers a proximity alert around the open app's establishment; entering it opens the app.
 */
class GeofenceViewModel(private val activity: AppActivity) : ViewModel()
{
    @SuppressLint("MissingPermission")
    fun startGeofencing()
    {
        val detail = activity.appDetailsDao.preferenceDao.current()
        val latitude = detail.latitude ?: return
        val longitude = detail.longitude ?: return
        val intent = PendingIntent.getActivity(activity, 0, AppActivity.createIntent(activity, null, null),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        val locationManager = activity.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager.addProximityAlert(latitude, longitude, RADIUS_METRES, -1, intent)
        activity.geofenceStore.isRegistrationPending = false
    }

    companion object
    {
        const val RADIUS_METRES = 200f
    }
}
