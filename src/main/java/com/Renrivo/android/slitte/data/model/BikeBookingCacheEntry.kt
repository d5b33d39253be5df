/*
 * Pairs a bike action with its auth response, and records when the booking expires and when the
 * entry was last refreshed, both read from BikeCachingFactory.currentUtcTimeS. isExpired counts
 * the entry as expired once the current time passes expireTime, or when the clock reads earlier
 * than the last refresh.
 */
package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.slitte.web.call.bike.BikeCachingFactory
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

class BikeBookingCacheEntry(bikeAction: BikeActionBundle, authResponse: BikeControlAuthResponse)
{
    var bikeAction: BikeActionBundle = bikeAction
    var authResponse: BikeControlAuthResponse = authResponse
    /**
     * Uses the booking end when the response provides one, otherwise the factory default.
     */
    private var expireTime: Long = authResponse.bookingEndTimestamp ?: BikeCachingFactory.defaultExpireTimestamp
    private var updatedTime: Long = BikeCachingFactory.currentUtcTimeS

    /**
     * Takes the other entry's data and expiry, but sets updatedTime to now instead of copying it.
     */
    fun updateProps(updatedEntry : BikeBookingCacheEntry)
    {
        bikeAction = updatedEntry.bikeAction
        authResponse = updatedEntry.authResponse
        expireTime = updatedEntry.expireTime

        updateReferenceTime()
    }
    companion object {
        private val TAG = BikeBookingCacheEntry::class.java.simpleName
    }
    fun updateReferenceTime()
    {
        updatedTime = BikeCachingFactory.currentUtcTimeS
    }
    fun isExpired() : Boolean
    {
        val curUtcTime = BikeCachingFactory.currentUtcTimeS
        // The comparison is strict, so a time exactly equal to expireTime still counts as valid.
        val expired = curUtcTime > expireTime
        val timeIsBehindUpdatedTime = curUtcTime < updatedTime

        // Logs the entry as JSON for diagnosis before reporting it as expired.
        if(timeIsBehindUpdatedTime)
        {
            val data = LogData()
            data.add("expired", expired)
            data.add("cachedEntry", Gson().toJson(this))
            data.add("curUtcTime", curUtcTime)
            Log.w(TAG,"BikeBookingCacheEntry, timeIsBehindUpdatedTime", data)
        }

        //when time is behind the refresh time, run into "expired"
        return expired || timeIsBehindUpdatedTime
    }
}
