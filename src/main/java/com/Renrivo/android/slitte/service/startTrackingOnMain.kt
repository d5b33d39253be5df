/*
 * Starts the service with params, which must be non-null, and returns startService's result.
 */
package com.Renrivo.android.slitte.service

suspend fun LocationTrackingService.startTrackingOnMain(): Boolean = startService(params!!)
