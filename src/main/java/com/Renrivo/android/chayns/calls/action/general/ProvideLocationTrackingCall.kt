/*
 * Models a chayns call that takes location-tracking parameters and a JavaScript callback name,
 * then hands the parameters to execute and injects whatever result it yields into that callback.
 * Both fields have private setters, so outside code can read them but only this class can assign
 * them. The nested data classes describe the request (tracking, dialog and notification settings)
 * and the result shapes.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class ProvideLocationTrackingCall : BaseChaynsCall() {

    var callback: String? = null
        private set
    /**
     * Stays null until assigned, and call() passes it to execute unchanged, so execute may receive
     * null.
     */
    var trackingParams: TrackingParams? = null
        private set

    data class TrackingParams(
        val enabled: Boolean,
        val trackingSettings: TrackingSettings? = null,
        val dialogSettings: DialogSettings? = null,
        val notificationSettings: NotificationSettings? = null,
    )

    data class TrackingSettings(
        val siteId: String,
        val postUrl: String,
        val interval: Long = 10000L,
        val expirationDuration: Long? = null,
        val includesVelocity: Boolean? = false,
    )

    data class DialogSettings(
        val text: String? = null,
        val title: String? = null,
        val btnOk: String? = null,
        val btnCancel: String? = null,
    )

    data class NotificationSettings(
        val title: String?,
        val text: String?,
    )

    /**
     * ActionValue, StatusValue and ErrorValue each carry the trackingParams next to their own
     * outcome fields.
     */
    data class ActionValue(
        val trackingParams: TrackingParams?,
        val success: Boolean,
        val message: String? = null,
    )

    data class StatusValue(
        val trackingParams: TrackingParams?,
        val isServiceEnabled: Boolean,
    )

    data class ErrorValue(
        val trackingParams: TrackingParams?,
        val statusCode: Int?,
        val data: Any?,
    )

    /**
     * Both callback and trackingParams are forwarded as they stand, nulls included.
     */
    override fun call() {
        // Hands the result of the tracking request back to the JavaScript callback
        execute(trackingParams) { result ->
            injectJavascript(callback, result)
        }
    }

}
