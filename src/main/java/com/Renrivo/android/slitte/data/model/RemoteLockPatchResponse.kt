package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.chayns.calls.action.general.AssembleViansLockCall

/**
 * This is not a Data Model. It contains an Interface ´PatchLockCallback´ to report the result of patching a lock.
 */
class RemoteLockPatchResponse {
    interface PatchLockCallback {
        fun onSuccess()
        /**
         * The exception may be null, so handlers must not depend on it.
         */
        fun onError(e: AssembleViansLockCall.AssembleViansLockResult.BleLockException?)
    }
}
