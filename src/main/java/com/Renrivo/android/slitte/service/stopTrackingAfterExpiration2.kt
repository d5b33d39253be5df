package com.Renrivo.android.slitte.service

import kotlinx.coroutines.delay

private suspend fun LocationTrackingService.stopTrackingAfterExpiration2(expirationDuration: Long) {
        delay(expirationDuration)

        stopLocationTracking()
        stopForeground(true)
        stopService()
    }
