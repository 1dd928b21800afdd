package com.mirivia.app720.app.features.geofence

import android.annotation.SuppressLint
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.location.LocationManager
import androidx.lifecycle.ViewModel
import app.query.queryAppDetails
import com.mirivia.app720.app.AppActivity
import io.realm.Realm

/**
 * Registers a proximity alert around the open app's establishment; entering it opens the app.
 * It keeps the application, not the activity, as it outlives a recreated activity.
 */
class GeofenceViewModel(private val application: Application) : ViewModel()
{
    @SuppressLint("MissingPermission")
    fun startGeofencing()
    {
        val realm = Realm.getDefaultInstance()
        val detail = realm.queryAppDetails().findFirst()
        val latitude = detail?.latitude
        val longitude = detail?.longitude
        realm.close()
        // Without both coordinates nothing is registered and the registration stays pending.
        if (latitude == null || longitude == null) return
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so a later
        // registration updates it.
        val intent = PendingIntent.getActivity(application, 0, AppActivity.createIntent(application, null, null),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // An expiration of -1 keeps the alert with no time limit; the radius is 200 metres.
        locationManager.addProximityAlert(latitude, longitude, RADIUS_METRES, -1, intent)
        GeofenceStore(application).isRegistrationPending = false
    }

    companion object
    {
        const val RADIUS_METRES = 200f
    }
}
