/*
 * Answers a web view's geolocation requests and controls a background location-tracking service,
 * exposing both as handlers keyed by numeric call ids. A geolocation request either registers a
 * listener or, when its callback is null, stops live updates. Registering checks the location
 * permission through PermissionManager. It then delivers one location, or it stores a GEO_LOCATION
 * callback on the web view and starts live updates; when permission is refused it answers with the
 * last known location and code 1. Tracking requests require the activity to implement
 * LocationTracker, validate the parameters, check permission, optionally show a confirm dialog,
 * and then start the service. Every outcome, success or error, is passed back through the callback
 * the caller supplied.
 */
package com.Renrivo.android.slitte.web.call

import android.webkit.URLUtil

import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.chayns.calls.action.general.ProvideLocationTrackingCall
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall
import com.Renrivo.android.extensions.isSiteId
import com.Renrivo.android.helpers.GPSManager
import com.Renrivo.android.helpers.webdialog.WebDialogUtil
import com.Renrivo.android.helpers.webdialog.confirm.OnConfirmDialogResultCallback
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.manager.PermissionManager.PERMISSIONS
import com.Renrivo.android.slitte.service.LocationTrackingService.LocationTracker
import com.Renrivo.android.slitte.util.ProminentDisclosureUtil
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import kotlin.reflect.KFunction

/**
 * Keeps no state of its own besides the web view. Its activity is used for permission checks,
 * dialogs and access to the tracking service, and live-location callbacks are stored on the web
 * view itself.
 */
class ChaynsGeoLocationFactory(private val webView: IChaynsWebView) : ChaynsCallFactory {

    companion object {
        /**
         * Tag used for the error log written when the activity lacks tracking support.
         */
        private const val TAG = "ChaynsGeoLocationFactory"
    }

    /**
     * handles the mode changes and calls according callback
     */
    fun handleGeoLocationCall(
            permanent: Boolean,
            callback: ((Any?) -> Unit)?
    ) {
        // The same call id both starts and stops: a non-null callback means register, a null
        // callback means unregister. The permanent flag only matters when registering.
        if (callback != null) {
            registerGeoLocationChange(permanent, callback)
        } else {
            unregisterGeoLocationChange()
        }
    }

    /**
     * starts listening for location data
     */
    private fun registerGeoLocationChange(
            permanent: Boolean,
            callback: (value: RequestGeoLocationCall.GeoLocation?) -> Unit
    ) {
        // The early answer below is taken only when all three hold: the disclosure was accepted,
        // the location permissions are not all granted, and PermissionManager reports an earlier
        // denial for this activity with the numeric argument passed as is.
        val hasProminentDisclosureBeenAccepted = ProminentDisclosureUtil.wasLocationGranted()

        // permission was denied before: answer with the last known location instead of asking again
        if (hasProminentDisclosureBeenAccepted && !PERMISSIONS.LOCATION.hasAllPermissionGranted()
                && PermissionManager.permissionDeniedBefore(webView.activity, 251)) {
            // Falls back to the last known fix. Its code is fixed at 1 instead of being taken from
            // the location, matching the denial branch further down.
            val lastKnownGps = GPSManager.getLastKnownLocation()

            val location = RequestGeoLocationCall.GeoLocation(
                latitude = lastKnownGps.latitude,
                longitude = lastKnownGps.longitude,
                speed = lastKnownGps.speed,
                code = 1
            )
            callback.invoke(location)
            return
        }

        // Only a result of exactly true counts as granted; false or null goes to the
        // last-known-location branch.
        PermissionManager.checkPermission(
                webView.activity,
                PERMISSIONS.LOCATION,
                false,
                false
        ) { value ->
            if (value == true) {
                // Non-permanent mode gives a single answer from GPSManager.getLastLocation. If
                // that lookup yields null, the callback is not invoked at all.
                if (!permanent) {
                    GPSManager.getLastLocation {
                        if (it != null) {
                            val location = RequestGeoLocationCall.GeoLocation(
                                    latitude = it.latitude,
                                    longitude = it.longitude,
                                    speed = it.speed,
                                    code = it.errorCode
                            )
                            callback.invoke(location)
                        }
                    }
                } else {
                    // Permanent mode stores the receiver under the GEO_LOCATION key before live
                    // updates are started. Each later update is converted and forwarded until
                    // unregisterGeoLocationChange removes the key.
                    webView.setCallback(
                            ChaynsWebViewCallback.GEO_LOCATION,
                            object : IValueCallback<GPSManager.GPSLocation> {
                                override fun callback(gpsLocation: GPSManager.GPSLocation?) {
                                    // Live updates pass on the location's own errorCode, unlike
                                    // the fallback branches, which always send code 1.
                                    val location = RequestGeoLocationCall.GeoLocation(
                                            latitude = gpsLocation!!.latitude,
                                            longitude = gpsLocation.longitude,
                                            speed = gpsLocation.speed,
                                            code = gpsLocation.errorCode
                                    )
                                    callback.invoke(location)
                                }
                            })
                    webView.startLiveGeoLocation()
                }
            } else {
                // Permission refused: answer once with the last known location and code 1, and
                // start no live updates.
                val lastKnownGps = GPSManager.getLastKnownLocation()

                val location = RequestGeoLocationCall.GeoLocation(
                        latitude = lastKnownGps.latitude,
                        longitude = lastKnownGps.longitude,
                        speed = lastKnownGps.speed,
                        code = 1
                )
                callback.invoke(location)
            }
        }
    }

    /**
     * stops listening for location data
     */
    private fun unregisterGeoLocationChange() {
        // Live updates are stopped first, then the GEO_LOCATION receiver is removed, which undoes
        // both steps of the permanent registration.
        webView.stopLiveGeoLocation()
        webView.removeCallback(ChaynsWebViewCallback.GEO_LOCATION)
    }

    /**
     * starts and controls a background service to track the users location and upload it to a given url
     */
    fun provideLocationTracking(
        params: ProvideLocationTrackingCall.TrackingParams?,
        callback: (Any?) -> Unit
    ) {
        // Every branch below casts the activity to LocationTracker, so this check comes first and
        // keeps those casts from failing. A mismatch is logged with the activity class and
        // reported as a failed ActionValue.
        if (webView.activity !is LocationTracker) {
            Log.e(
                TAG,
                "Call 287 failed because the activity of the calling webview does not extend LocationTracker",
                LogData().add("activity_class", webView.activity.javaClass.name)
            )
            callback(
                ProvideLocationTrackingCall.ActionValue(
                    params,
                    false,
                    "This webview does not support the use of the location tracking feature, this should not happen"
                )
            )
            return
        }
        // Null params act as a status query. The answer is the running state, which is false when
        // there is no service. A statusListener is then installed, so later status changes reach
        // this same callback.
        if (params == null) {
            callback(
                ProvideLocationTrackingCall.StatusValue(
                    params,
                    (webView.activity as LocationTracker).locationTrackingService?.isServiceRunning() ?: false
                )
            )
            (webView.activity as LocationTracker).locationTrackingService?.statusListener = { callback(it) }
        } else {
            // When enabling, checks run in a fixed order: postUrl, then interval, then siteId.
            // Only the first failure is reported. For example, a valid URL with interval 500 fails
            // with the interval message, while an interval of 1000 passes.
            if (params.enabled) {
                val trackingSettings = params.trackingSettings
                if (trackingSettings != null) {
                    // URLUtil.isNetworkUrl accepts only http and https URLs.
                    if (!URLUtil.isNetworkUrl(trackingSettings.postUrl)) {
                        callback(
                            ProvideLocationTrackingCall.ActionValue(
                                params,
                                false,
                                "postUrl has to be a valid network url"
                            )
                        )
                    } else if (trackingSettings.interval < 1000) {
                        callback(
                            ProvideLocationTrackingCall.ActionValue(
                                params,
                                false,
                                "interval cannot be smaller than 1000ms when enabling location tracking"
                            )
                        )
                    } else if (!trackingSettings.siteId.isSiteId()) {
                        callback(ProvideLocationTrackingCall.ActionValue(params, false, "siteId invalid"))
                    } else {
                        // Unlike the geolocation check, the fourth argument here is true; the two
                        // calls otherwise pass the same arguments.
                        PermissionManager.checkPermission(
                            webView.activity,
                            PERMISSIONS.LOCATION,
                            false,
                            true
                        ) { value ->
                            if (value == true) {
                                // Without dialogSettings, tracking starts at once. With them, a
                                // confirm dialog is shown first, and each missing text field falls
                                // back to a TextStrings default; the title falls back to an empty
                                // string.
                                if (params.dialogSettings == null) {
                                    startLocationTracking(params, callback)
                                } else {
                                    // runOnUiThread makes the dialog be built on the main thread,
                                    // as Android views require.
                                    webView.activity.runOnUiThread {
                                        WebDialogUtil.createConfirmWebDialog(
                                            webView.activity,
                                            params.dialogSettings?.title ?: "",
                                            params.dialogSettings?.text
                                                ?: TextStrings.LocationTrackingService.defaultDialogText,
                                            params.dialogSettings?.btnOk
                                                ?: TextStrings.LocationTrackingService.defaultDialogOkBtn,
                                            params.dialogSettings?.btnCancel
                                                ?: TextStrings.LocationTrackingService.defaultDialogCancelBtn,
                                            object : OnConfirmDialogResultCallback {
                                                override fun onResult(confirmButtonType: Int) {
                                                    // Only button type 1 starts tracking; any other
                                                    // result is reported as a cancellation.
                                                    if (confirmButtonType == 1) {
                                                        startLocationTracking(params, callback)
                                                    } else {
                                                        callback.invoke(
                                                            ProvideLocationTrackingCall.ActionValue(
                                                                params,
                                                                false,
                                                                "Location sharing cancelled"
                                                            )
                                                        )
                                                    }
                                                }
                                            },
                                            null
                                        )
                                    }
                                }
                            } else {
                                callback.invoke(
                                    ProvideLocationTrackingCall.ActionValue(
                                        params,
                                        false,
                                        "Location permission has been denied or the location setting was not enabled."
                                    )
                                )
                            }
                        }
                    }
                } else {
                    callback(
                        ProvideLocationTrackingCall.ActionValue(
                            params,
                            false,
                            "tracking settings cannot be null when enabling location tracking"
                        )
                    )
                }
            } else {
                // Disabling succeeds only when stopService returns true. A false result, or a
                // missing service that gives null, is reported as an error.
                if ((webView.activity as LocationTracker).locationTrackingService?.stopService() == true) {
                    callback(ProvideLocationTrackingCall.ActionValue(params, true))
                } else {
                    callback(
                        ProvideLocationTrackingCall.ActionValue(
                            params,
                            false,
                            "An error occurred when trying to stop the location tracking service"
                        )
                    )
                }
            }
        }
    }

    /**
     * starts a service to track the users location
     */
    internal fun startLocationTracking(
        params: ProvideLocationTrackingCall.TrackingParams,
        callback: (Any?) -> Unit
    ) {
        // The service also receives the callback, so it can report later on its own. The immediate
        // reply counts only a true result as success, and a null service counts as failure.
        if ((webView.activity as LocationTracker).locationTrackingService?.startService(params, callback) == true) {
            callback(ProvideLocationTrackingCall.ActionValue(params, true))
        } else {
            callback(
                ProvideLocationTrackingCall.ActionValue(
                    params,
                    false,
                    "An error occurred when trying to start the location tracking service"
                )
            )
        }
    }

    /**
     * Registry consumed through ChaynsCallFactory: id 14 maps to handleGeoLocationCall and id 287
     * to provideLocationTracking, the same id named in that method's log message.
     */
    override fun initFactory(): Map<Int, KFunction<*>> {
        return mapOf(
                14 to ::handleGeoLocationCall,
                287 to ::provideLocationTracking
        )
    }

}
