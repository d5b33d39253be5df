/*
 * Reports a location-unavailable event through onEvent. A logged-out user stops the service, and
 * any other exception is only logged.
 */
package com.Renrivo.android.slitte.service

import com.renrivo.javaLogger.Log

suspend fun LocationTrackingService.handleLocationUnavailable() {
    try {
        onEvent("Location information unavailable.")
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
            "Unexpected exception in onEvent"
        )
    }
}
