/*
 * getLastKnownLocation looks at the cached fixes of all enabled providers and takes the one with
 * the newest time. getLastLocation prefers the GPS provider, or else the first enabled one, and
 * asks it for a fresh fix on the main executor. It falls back to the cached fix when the context,
 * the manager, a provider, the result or the permission is missing. Both methods go through
 * toGPSLocation, so callers get a GPSLocation in every case, never null.
 */
package com.Renrivo.android.helpers

import android.annotation.SuppressLint
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.Renrivo.android.slitte.SlitteApp

/**
 * Locations from the platform's LocationManager. errorCode 0: a fix; 1: no fix or no permission (0, 0).
 */
object GPSManager {

    class GPSLocation(val latitude: Double, val longitude: Double, val speed: Float, val errorCode: Int)

    private val locationManager: LocationManager?
        get() = SlitteApp.appContext?.getSystemService(LocationManager::class.java)

    /** The newest fix that any enabled provider holds. */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getLastKnownLocation(): GPSLocation {
        val manager = locationManager
        val newest = try {
            // Without location permission this throws a SecurityException; it is turned into null,
            // which gives the error location.
            manager?.getProviders(true)?.mapNotNull { manager.getLastKnownLocation(it) }?.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
        return newest.toGPSLocation()
    }

    /** Asks the best enabled provider for a current fix; falls back to the last known one. */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getLastLocation(callback: (GPSLocation) -> Unit) {
        val context = SlitteApp.appContext
        val manager = locationManager
        val provider = manager?.getProviders(true)?.let {
            if (LocationManager.GPS_PROVIDER in it) LocationManager.GPS_PROVIDER else it.firstOrNull()
        }
        if (context == null || manager == null || provider == null) {
            callback(getLastKnownLocation())
            return
        }
        try {
            // A typed local, so that the null picks the android.os.CancellationSignal overload of
            // getCurrentLocation.
            val noCancel: CancellationSignal? = null
            LocationManagerCompat.getCurrentLocation(manager, provider, noCancel, ContextCompat.getMainExecutor(context)) { fix: Location? ->
                callback(if (fix != null) fix.toGPSLocation() else getLastKnownLocation())
            }
        } catch (e: SecurityException) {
            callback(getLastKnownLocation())
        }
    }

    /**
     * A missing fix also gets a speed of -1.
     */
    private fun Location?.toGPSLocation() =
        if (this == null) GPSLocation(0.0, 0.0, -1f, 1) else GPSLocation(latitude, longitude, speed, 0)
}
