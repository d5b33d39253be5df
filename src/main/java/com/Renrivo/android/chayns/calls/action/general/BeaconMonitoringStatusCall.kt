/*
 * Reports beacon monitoring status to the web page: call() takes the result of the base execute
 * and, only when it is a Pair, sends its error code and description to the JavaScript function
 * named by callback; any other result sends nothing.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class BeaconMonitoringStatusCall : BaseChaynsCall() {
    private lateinit var callback: String

    override fun call() {
        execute()
                ?.let { it as? Pair<*, *> }
                ?.let { (error, description) ->
                    injectJavascript(
                            callback,
                            BeaconMonitoringStatusCallResponse(
                                    (error as BeaconMonitoringError).ordinal, // Fetches the error-code for the monitoring
                                    description as String // Addition description of the current status
                            )
                    )
                }
    }

    internal override fun filterRequiredParameters(): Array<Any?> = arrayOf(
            callback
    )

    /**
     * The page receives each constant's ordinal, so reordering these constants changes the codes
     * it sees; monitoringRunning is 0 and monitoringNotStarted is 5.
     */
    enum class BeaconMonitoringError {
        monitoringRunning, noLocationBeacons, beaconsNotSupported, authorizationDenied, locationManager, monitoringNotStarted
    }

    private data class BeaconMonitoringStatusCallResponse(
            val status: Int,
            val statusDescription: String
    )
}
