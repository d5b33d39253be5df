/*
 * After waiting expirationDuration milliseconds, stops tracking, leaves the foreground state and
 * stops the service.
 */
package com.Renrivo.android.slitte.service

import kotlinx.coroutines.delay

suspend fun LocationTrackingService.stopTrackingAfterExpiration(expirationDuration: Long) {
        // Cancelling the coroutine during this delay skips all three stop steps.
        delay(expirationDuration)

        stopLocationTracking()
        stopForeground(true)
        stopService()
    }
