/*
 * Exposes the device's GPS position as LiveData. The LiveData asks LocationManager for updates
 * only while it has active observers and fine location is granted. If the permission arrives while
 * the location is already observed, onPermissionGranted starts the updates that onActive skipped.
 */
package com.mirivia.app720.features.userlocation

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

/**
 * The user's location from LocationManager, while observed and permitted.
 */
class UserLocationViewModel(application: Application) : AndroidViewModel(application)
{
    val location: LiveData<Location> = LocationLiveData(application)

    /** The permission was granted while the location is observed: its updates start now. */
    fun onPermissionGranted()
    {
        // Without observers nothing is started here; the next onActive checks the permission
        // itself.
        if (location.hasActiveObservers()) (location as LocationLiveData).onActive()
    }

    private class LocationLiveData(private val context: Context) : LiveData<Location>(), LocationListener
    {
        private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        @SuppressLint("MissingPermission")
        public override fun onActive()
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return
            }
            // Seeds the value with the last GPS fix only when no location is held yet, so a newer
            // fix is not replaced by an older one.
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { if (value == null) value = it }
            // Asks for updates with a minimum interval of 10 seconds and a minimum distance of 10
            // metres. They are delivered on the main looper, where setting value directly is
            // allowed.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10_000L, 10f, this, Looper.getMainLooper())
        }

        override fun onInactive()
        {
            locationManager.removeUpdates(this)
        }

        override fun onLocationChanged(location: Location)
        {
            value = location
        }
    }
}
