package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.chayns.calls.action.general.DetectBeaconsCall

/**
 * A saved beacon search with the time it was saved; its timeout (seconds) counts from then.
 */
class DetectBeaconsCallWrapper(val detectBeaconCall: DetectBeaconsCall?, val saveTimestamp: Long) {

    /**
     * Milliseconds of the search left, 0 once it is over.
     */
    val remainingSearchTime: Int
        get() = maxOf(0L, (detectBeaconCall?.timeout ?: 0) * 1000L - (System.currentTimeMillis() - saveTimestamp)).toInt()
}
