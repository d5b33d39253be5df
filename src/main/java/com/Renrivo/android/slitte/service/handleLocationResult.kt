/*
 * Passes the newest location of a LocationResult to onNewLocation. Settings errors are logged with
 * params, a logout stops the service, and other exceptions are logged.
 */
package com.Renrivo.android.slitte.service

import com.google.android.gms.location.LocationResult
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

suspend fun LocationTrackingService.handleLocationResult(result: LocationResult) {
    try {
        // A result without a last location does nothing.
        result.lastLocation?.let {
            onNewLocation(it)
        }
    } catch (e: IllegalStateException) {
        Log.e(
            LocationTrackingService.TAG,
            e,
            "Invalid settings state",
            LogData().add(
                "settings",
                Gson().toJson(params)
            )
        )
    } catch (e: LocationTrackingService.LoggedOutException) {
        Log.w(
            LocationTrackingService.TAG,
            e,
            "User logged out while LocationTrackingService was running"
        )
        stopService()
    } catch (e: Exception) {
        Log.e(
            LocationTrackingService.TAG,
            e,
            "Unexpected exception in onNewLocation"
        )
    }
}
