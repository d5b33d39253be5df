/*
 * Result of a heater control authorisation read through Gson field names. It carries an optional
 * new password and maximum heat time, each null when absent. The class also holds an error-type
 * enum and a callback interface that receives either the parsed response or a HeaterException.
 */
package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall
import com.google.gson.annotations.SerializedName

class HeaterControlAuthResponse(
        @field:SerializedName("newPassword") val newPassword: String? = null,
        @field:SerializedName("maxHeatTime") val maxHeatTime: Int? = null
) {

    override fun toString(): String {
        // Prints maxHeatTime under the label heatDuration.
        return "HeaterControlAuthResponse, newPassword: $newPassword, heatDuration:$maxHeatTime"
    }

    enum class ErrorType {
        UNAUTHORIZED, CHECK_PERMISSION_FAILED, UNKNOWN
    }

    interface Callback {
        fun onResponseReceived(authResponse: HeaterControlAuthResponse?)
        fun onError(e: HeaterControlCall.HeaterControlResult.HeaterException)
    }

}
