/*
 * Keeps copies of beacon location responses so that a repeated set of beacons can be answered from
 * memory. Every read and write of cachedBeacons goes through the syncResponseList lock. Entries
 * match on a non-null beaconId plus eventType, so a null id never matches.
 * removeExistingBeaconsFromCache and checkAllBeaconsAreCached first purge entries whose
 * isCacheTimeout reports true, so neither acts on timed-out data.
 */
package com.Renrivo.android.slitte.data.model

import com.renrivo.javaLogger.Log

class BeaconResponseCache {
    /**
     * Fixed to true; if it were false, checkAllBeaconsAreCached would always return null.
     */
    private val cacheEnabled: Boolean = true
    private val syncResponseList = Object()
    /**
     * addResponse does not deduplicate, so several entries may share a beaconId and eventType.
     */
    private val cachedBeacons = ArrayList<BeaconLocationResponse>()

    /**
     * For each response that has an id, removes every cached entry with the same id and eventType;
     * entries with the same id but another eventType stay.
     */
    fun removeExistingBeaconsFromCache(responses: Array<BeaconLocationResponse>) {
        try
        {
            Log.v(TAG, "start removeExistingBeaconsFromCache")

            synchronized(syncResponseList)
            {
                removeOldResponses()

                for(response in responses)
                {
                    val beaconId = response.beaconId ?: continue
                    // The loop runs backwards so that removeAt(i) does not shift indices that are
                    // still to be visited.
                    for (i in cachedBeacons.indices.reversed())
                    {
                        val cachedBeacon = cachedBeacons[i]
                        if (cachedBeacon.beaconId != null && beaconId == cachedBeacon.beaconId)
                        {
                            if(response.eventType == cachedBeacon.eventType)
                            {
                                cachedBeacons.removeAt(i)
                                Log.v(TAG, "removed last cached beacon ${cachedBeacon.beaconId}, eventType: ${response.eventType}, cached-eventType: ${cachedBeacon.eventType}, new cachedBeacons-size: ${cachedBeacons.size}")
                            }
                            else
                            {
                                Log.v(TAG, "DON'T remove last cached beacon ${cachedBeacon.beaconId}, eventType is different. eventType: ${response.eventType}, cached: ${cachedBeacon.eventType}, new cachedBeacons-size: ${cachedBeacons.size}")
                            }
                        }
                    }
                }
            }

            Log.v(TAG, "finish removeExistingBeaconsFromCache")
        }
        catch (ex: Exception)
        {
            Log.w(TAG, ex, "failed to removeExistingBeaconsFromCache")
        }
    }
    fun addResponse(response: BeaconLocationResponse) {
        try {
            // deepCopy runs before the lock is taken; if it throws, nothing is added and the error
            // is only logged.
            val copy = response.deepCopy()
            synchronized(syncResponseList) {
                cachedBeacons.add(copy)
            }
        }
        catch (e: Exception) {
            Log.w(TAG, e, "failed to cache beacon");
        }
    }

    /**
     * function checks if all newBeacons are available in cache.
     * removes timed out responses from cache first.
     * @param newBeacons
     * @return the cached responses, if all beacons are in cache (means thats a repetition), and null if not (means at
     * least one beacon in newBeacons is not in cache) or if caching is disabled
     */
    fun checkAllBeaconsAreCached(newBeacons: Array<BeaconLocationRequest.Beacon>) : Array<BeaconLocationResponse>?
    {
        if(!cacheEnabled){
            return null
        }
        synchronized(syncResponseList)
        {
            removeOldResponses()
            val result = ArrayList<BeaconLocationResponse>()

            // Example: for newBeacons [A/1, B/2], with A/1 cached twice and B/2 once, the result
            // holds 3 entries. If B/2 is missing, the method returns null. An empty newBeacons
            // gives an empty array, not null.
            for (beacon in newBeacons)
            {
                val foundBeacons = hasCachedBeacon(beacon.beaconId, beacon.eventType)

                if(foundBeacons.isEmpty())
                {
                    return null
                }
                result.addAll(foundBeacons)
            }

            Log.d(TAG, "all beacons found were cached already, newBeacons.size(): " + newBeacons.size)
            return result.toTypedArray()
        }
    }

    /**
     * Callers already hold syncResponseList; Java monitors are reentrant, so locking again here
     * does not block.
     */
    private fun removeOldResponses() {
        synchronized(syncResponseList)
        {
            for (i in cachedBeacons.indices.reversed())
            {
                val cachedBeacon = cachedBeacons[i]
                if (cachedBeacon.isCacheTimeout()) {
                    cachedBeacons.removeAt(i)
                    Log.d(TAG, "remove cached response, new response-size: " + cachedBeacons.size)
                }
            }
        }
    }

    /**
     * Returns every cached entry with this id and eventType, in cache order. A null id gives an
     * empty list.
     */
    fun hasCachedBeacon(id: String?, eventType: Int): List<BeaconLocationResponse>
    {
        synchronized(syncResponseList)
        {
            val result = ArrayList<BeaconLocationResponse>()

            if(id == null)
            {
                return result
            }

            for (b in cachedBeacons)
            {
                if (b.beaconId != null && b.beaconId == id && b.eventType == eventType)
                {
                    result.add(b)
                }
            }
            return result
        }
    }

    fun getCachedBeacons() : List<BeaconLocationResponse>{
        synchronized(syncResponseList) {
            // This is a snapshot taken under the lock, so later cache changes do not show through it.
            return ArrayList(cachedBeacons)
        }
    }

    /**
     * Purges nothing, so this can count entries that have already timed out.
     */
    fun hasCachedBeacons() : Boolean{
        synchronized(syncResponseList) {
            return cachedBeacons.size > 0
        }
    }

    /**
     * Empties the cache at once, without a timeout check.
     */
    fun reset() {
        synchronized(syncResponseList) {
            cachedBeacons.clear()
        }
    }

    companion object {
        private val TAG = BeaconResponseCache::class.java.simpleName
    }
}
