package com.Renrivo.android.slitte.web.call.bleLock

/**
 * The lock backend's address and what counts as a search for locks (neither id nor name given).
 */
class ChaynsBleLockFactoryV2 {
    companion object {
        private const val URL_PREFIX_REMOTE_LOCK_BACKEND_QA = "https://qa.backend.example/RemoteLockBackend/v1.0/lock"
        private const val URL_PREFIX_REMOTE_LOCK_BACKEND = "https://api.backend.example/RemoteLockBackend/v1.0/lock"

        fun getRemoteLockBackendUrlPrefix(qa: Boolean): String =
            if (qa) URL_PREFIX_REMOTE_LOCK_BACKEND_QA else URL_PREFIX_REMOTE_LOCK_BACKEND

        fun isMultiDeviceSearch(lockId: String?, lockName: String?): Boolean = lockId.isNullOrEmpty() && lockName.isNullOrEmpty()
    }
}
