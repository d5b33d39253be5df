package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall.BleLockActionResult.BleLockException

/**
 * The lock backend's answer to an open request: the key for the lock and until when it is valid (s).
 */
class RemoteLockAuthResponse(
    val unlockKey: String? = null,
    val expirationTimestamp: Long? = null
) {
    override fun toString(): String = "RemoteLockAuthResponse, expirationTimestamp: $expirationTimestamp"

    interface Callback {
        fun onResponseReceived(isMultiSearch: Boolean, authResponse: RemoteLockAuthResponse?)
        fun onError(be: BleLockException?)
    }
}
