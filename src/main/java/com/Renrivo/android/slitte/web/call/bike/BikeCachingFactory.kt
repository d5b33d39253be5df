package com.Renrivo.android.slitte.web.call.bike

import com.Renrivo.android.slitte.data.model.BikeActionBundle
import com.Renrivo.android.slitte.data.model.BikeBookingCacheEntry

/**
 * Keeps bike backend answers per bike until the booking ends, so a bike can be used offline.
 */
class BikeCachingFactory private constructor() {
    private val entries = mutableListOf<BikeBookingCacheEntry>()

    /** A new answer for a bike replaces the one kept for it. */
    @Synchronized
    fun addOrUpdateEntry(entry: BikeBookingCacheEntry) {
        getValidCachedEntry(entry.bikeAction)?.updateProps(entry) ?: entries.add(entry)
    }

    @Synchronized
    fun getValidCachedEntry(bikeAction: BikeActionBundle): BikeBookingCacheEntry? = entries.firstOrNull {
        !it.isExpired() && it.bikeAction.bikeId == bikeAction.bikeId && it.bikeAction.authType == bikeAction.authType &&
                it.bikeAction.qa == bikeAction.qa && it.bikeAction.tobitUserId == bikeAction.tobitUserId
    }

    fun updateReferenceTime(entry: BikeBookingCacheEntry) = entry.updateReferenceTime()

    @Synchronized
    fun removeExpiredEntries() {
        entries.removeAll { it.isExpired() }
    }

    companion object {
        private val instance = BikeCachingFactory()

        fun getInstance() = instance

        val currentUtcTimeS: Long
            get() = System.currentTimeMillis() / 1000

        /** An answer without booking end is kept for a day. */
        val defaultExpireTimestamp: Long
            get() = currentUtcTimeS + 24 * 60 * 60
    }
}
