package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.chayns.calls.action.general.BikeControlCall

/**
 * The bike backend's answer: the bike's type, the user's key for it and when the booking ends (s).
 */
class BikeControlAuthResponse(
    val bikeType: Int? = null,
    val bikeUserKeyId: Int? = null,
    val bikeKey: String? = null,
    val bookingEndTimestamp: Long? = null
) {
    override fun toString(): String = "BikeControlAuthResponse, bikeType: $bikeType, bookingEndTimestamp: $bookingEndTimestamp"

    interface Callback {
        fun onResponseReceived(response: BikeControlAuthResponse?)
        fun onError(exception: BikeControlCall.BikeControlCallResult.BikeException)
    }
}
