/*
 * Reloads tracking settings stored as JSON in preferences when the service holds none, and
 * restarts tracking if they are enabled. A malformed stored value is logged with its raw text, and
 * params stays null, so tracking stays off.
 */
package com.Renrivo.android.slitte.service

import com.Renrivo.android.chayns.calls.action.general.ProvideLocationTrackingCall
import com.Renrivo.android.slitte.utils.Preferences
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LocationTrackingService.restoreTrackingSettings() {
    // Skipped when params is already set, so the settings in memory are never replaced by the
    // stored copy.
    if (params == null && Preferences.exists(applicationContext, "PREF_LOCATION_TRACKING_SETTINGS")) {
        try {
            params = Gson().fromJson(
                Preferences.getPreference(applicationContext, "PREF_LOCATION_TRACKING_SETTINGS", ""),
                ProvideLocationTrackingCall.TrackingParams::class.java
            )

            if (params!!.enabled) {
                Log.i(
                    LocationTrackingService.TAG,
                    "Starting location tracking in onBind. It's likely the service has been incorrectly terminated before."
                )
                // Runs on Dispatchers.Main only after params has been assigned, because
                // startTrackingOnMain reads it.
                withContext(Dispatchers.Main) {
                    startTrackingOnMain()
                }
            }
        } catch (e: JsonSyntaxException) {
            Log.w(
                LocationTrackingService.TAG,
                e,
                "Failed to parse location tracking settings from preferences",
                LogData().add(
                    "value",
                    Preferences.getPreference(applicationContext, "PREF_LOCATION_TRACKING_SETTINGS", "")
                )
            )
        }
    }
}
