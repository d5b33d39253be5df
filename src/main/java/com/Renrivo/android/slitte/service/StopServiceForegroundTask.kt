/*
 * Removes the service's foreground notification, then stops the service.
 */
package com.Renrivo.android.slitte.service

class StopServiceForegroundTask(private val service: LocationTrackingService) {
  fun run() {
    service.stopForeground(true)
    service.stopSelf()
  }
}
