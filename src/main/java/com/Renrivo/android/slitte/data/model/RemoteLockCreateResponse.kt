package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.chayns.calls.action.general.AssembleViansLockCall.AssembleViansLockResult.BleLockException

/**
 * The lock backend's lock: its id and the keys to pair it with.
 */
class RemoteLockCreateResponse(
    val lockId: String = "",
    val unlockKey: String = "",
    val authKey: String = ""
) {
    override fun toString(): String = "RemoteLockCreateResponse, lockId: $lockId"

    interface CreateLockCallback {
        fun onResponseReceived(response: RemoteLockCreateResponse)
        fun onError(lockException: BleLockException)
    }
}
