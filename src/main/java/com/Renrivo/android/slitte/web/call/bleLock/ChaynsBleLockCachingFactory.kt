package com.Renrivo.android.slitte.web.call.bleLock

import com.Renrivo.android.slitte.data.model.BleLockActionBundle
import com.Renrivo.android.slitte.data.model.BleLockCachedEntry

/**
 * Keeps lock backend answers per lock until they expire, as fallback when the backend fails.
 */
class ChaynsBleLockCachingFactory private constructor() {
    private val entries = mutableListOf<BleLockCachedEntry>()

    @Synchronized
    fun addOrUpdateEntry(entry: BleLockCachedEntry) {
        entries.removeAll { it.matches(entry.lockAction) }
        entries.add(entry)
    }

    @Synchronized
    fun getValidCachedEntry(lockAction: BleLockActionBundle): BleLockCachedEntry? =
        entries.firstOrNull { !it.isExpired() && it.matches(lockAction) }

    fun updateReferenceTime(entry: BleLockCachedEntry) = entry.updateReferenceTime()

    @Synchronized
    fun removeExpiredEntries() {
        entries.removeAll { it.isExpired() }
    }

    companion object {
        private val instance = ChaynsBleLockCachingFactory()

        fun getInstance() = instance

        val currentUtcTimeS: Long
            get() = System.currentTimeMillis() / 1000

        /** An answer without expiry is kept for a day. */
        val defaultExpireTimestamp: Long
            get() = currentUtcTimeS + 24 * 60 * 60
    }
}
