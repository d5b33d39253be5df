/*
 * Reports the stop of LocationTrackingService through its suspending onEvent. LoggedOutException
 * is ignored silently and other exceptions are logged, so exceptions do not reach the caller.
 */
package com.Renrivo.android.slitte.service

import com.renrivo.javaLogger.Log

class StopServiceEventTask(private val service: LocationTrackingService) {
  suspend fun run() {
    try {
      service.onEvent("Location tracking service stopped.")
    } catch (e: LocationTrackingService.LoggedOutException) {
      // Logged out: nothing to report
    } catch (e: Exception) {
      Log.e(LocationTrackingService.TAG, e, "Unexpected exception in onEvent")
    }
  }
}
