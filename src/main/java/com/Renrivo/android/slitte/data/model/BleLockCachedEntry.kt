package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.slitte.web.call.bleLock.ChaynsBleLockCachingFactory

/**
 * A lock backend answer kept for its lock until it expires.
 */
class BleLockCachedEntry(var lockAction: BleLockActionBundle, var authResponse: RemoteLockAuthResponse) {
    private var expireTime: Long = authResponse.expirationTimestamp ?: ChaynsBleLockCachingFactory.defaultExpireTimestamp
    private var updatedTime: Long = ChaynsBleLockCachingFactory.currentUtcTimeS

    fun matches(action: BleLockActionBundle): Boolean = lockAction.lockId == action.lockId &&
            lockAction.lockName == action.lockName && lockAction.lockType == action.lockType && lockAction.qa == action.qa

    fun updateReferenceTime() {
        updatedTime = ChaynsBleLockCachingFactory.currentUtcTimeS
    }

    fun isExpired(): Boolean {
        val now = ChaynsBleLockCachingFactory.currentUtcTimeS
        return now > expireTime || now < updatedTime
    }
}
