/*
 * Lets ViewModelProvider build a GeofenceViewModel from the activity's Application.
 */
package com.mirivia.app720.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.mirivia.app720.app.features.geofence.GeofenceViewModel

/**
 * Builds the GeofenceViewModel of an AppActivity.
 */
class GeofenceViewModelFactory(
    private val viewModelClass: Class<*>,
    private val activity: AppActivity
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts a requested class that is viewModelClass or a supertype of it; any other class
        // throws.
        if (modelClass.isAssignableFrom(viewModelClass)) {
            @Suppress("UNCHECKED_CAST")
            return GeofenceViewModel(activity.application) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
