/*
 * Bridges a JavaScript request to assemble a RedBear beacon: its fields configure the search and
 * the ID setting, go to execute, and each result reaches the page through injectJavascript under
 * the callback name.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class AssembleRedBearBeaconCall(
) : BaseChaynsCall() {

    private var setMajorMinorId: Boolean = false
    private var mac: String? = null
    private var startSingleSearch: Boolean = false
    private var serialNumber: String? = null
    private lateinit var callback: String
    private var callingCode: String? = null

    override fun filterRequiredParameters() = arrayOf(callback)

    override fun call() {
        // execute receives the arguments in this order, not in the field order, so keep this order
        // when adding parameters.
        execute({ assembleRedBearBeaconResult: Any? ->
            injectJavascript(callback, assembleRedBearBeaconResult)
        }, setMajorMinorId, mac, serialNumber, startSingleSearch, callingCode
        )
    }

    data class AssembleRedBearBeaconResult(
        var majorId: Int? = null,
        var minorId: Int? = null,
        var mac: String? = null,
        var name: String? = null,
        var serialNumber: String? = null,
        var bleConnected: Boolean? = null,
        var progressType: Int? = null,
        var beaconException: BeaconException? = null
    ) {

        /**
         * Codes run from 0 to 8 and then jump to 100. The Int progressType holds these values
         * rather than ordinals, so COMMAND_EXECUTED arrives as 100, not 9.
         */
        enum class ProgressType(val value: Int) {
            ERROR(0),
            SEARCHING(1),
            FOUND(2),
            CONNECTING(3),
            CONNECTED(4),
            CREATED_ON_DB(5),
            MAJOR_ID_SET(6),
            MINOR_ID_SET(7),
            UUID_ID_SET(8),
            COMMAND_EXECUTED(100)

        }

        class BeaconException(val type: Int, val message: String)
    }

}
