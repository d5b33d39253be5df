/*
 * Immutable booking record holding an id, a vehicle ID and begin and end times in milliseconds.
 */
package com.Renrivo.android.chayns.calls.data

data class ZimoScooterBooking (
    val id: Long = 0,
    val vehicleId : String? = null,
    val beginTimestampMs: Long = 0,
    val endTimestampMs: Long = 0
)
