/*
 * Runs onNewLocation for one location update without letting failures escape: settings-state
 * errors are logged with params as JSON, a logged-out user stops the service, and any other
 * exception is logged.
 */
package com.Renrivo.android.slitte.service

import android.location.Location
import kotlin.coroutines.cancellation.CancellationException

import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

suspend fun LocationTrackingService.handleLocationChanged(location: Location) {
    try {
        onNewLocation(location)
    } catch (e: CancellationException) {
        throw e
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
