package com.Renrivo.android.slitte.data.model

/**
 * What the lock backend is asked for: the lock (by id or name), its type and the request body.
 */
class BleLockActionBundle(
    val lockId: String?,
    val lockName: String?,
    val lockType: Int,
    val setUnlockKey: Boolean,
    val requestBody: String?,
    val qa: Boolean,
    val isMultiDeviceSearch: Boolean
) {
    /**
     * A cached key may stand in for one lock, not for a search or when a new key is to be set.
     */
    fun useCacheEntryIsAllowed(): Boolean = !isMultiDeviceSearch && !setUnlockKey
}
