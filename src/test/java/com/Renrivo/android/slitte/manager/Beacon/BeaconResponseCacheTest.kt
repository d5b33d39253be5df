/*
 * Checks the time-bound reuse of beacon answers in BeaconResponseCache. One answer for beacon b1
 * with cacheTime 1 is added. A lookup of b1 alone finds it, and a lookup that also holds the
 * uncached b2 gets null. After 1.1 seconds the answer for b1 no longer counts.
 */
package com.Renrivo.android.slitte.manager.Beacon

import com.Renrivo.android.slitte.StartupTestRunner
import com.Renrivo.android.slitte.data.model.BeaconLocationRequest
import com.Renrivo.android.slitte.data.model.BeaconLocationResponse
import com.Renrivo.android.slitte.data.model.BeaconResponseCache
import com.google.gson.Gson
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/**
 * How long the backend's answers for detected beacons are reused.
 */
@RunWith(StartupTestRunner::class)
class BeaconResponseCacheTest {

    @Test
    fun cachedAnswerIsReusedUntilItsCacheTimeIsOver() {
        val cache = BeaconResponseCache()
        val response = Gson().fromJson("""{"beaconId":"b1","eventType":1,"cacheTime":1}""", BeaconLocationResponse::class.java)
        cache.addResponse(response)
        val enter = BeaconLocationRequest.Beacon.EventType.ENTER
        // Both beacons use signal -1.0 and the current time for both timestamps, so they differ
        // only in their id.
        val b1 = BeaconLocationRequest.Beacon("b1", enter, -1.0, System.currentTimeMillis(), System.currentTimeMillis())
        val b2 = BeaconLocationRequest.Beacon("b2", enter, -1.0, System.currentTimeMillis(), System.currentTimeMillis())

        assertNotNull(cache.checkAllBeaconsAreCached(arrayOf(b1)))
        assertNull("one uncached beacon sends all of them", cache.checkAllBeaconsAreCached(arrayOf(b1, b2)))
        // 1100 ms passes cacheTime 1, read as seconds, with 100 ms to spare.
        Thread.sleep(1100)
        assertNull(cache.checkAllBeaconsAreCached(arrayOf(b1)))
    }
}
