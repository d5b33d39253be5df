package com.Renrivo.android.slitte.manager.Beacon

import com.Renrivo.android.slitte.data.model.BeaconLocationRequest
import com.Renrivo.android.slitte.data.model.BeaconLocationResponse
import com.Renrivo.android.slitte.data.model.BeaconResponseCache
import com.google.gson.Gson
import com.renrivo.android.utilities.ble.BleManager
import com.renrivo.android.utilities.ble.models.RssiHistory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules beacon detection rests on: signal averaging and distance, and how long the backend's
 * answers are reused.
 */
@RunWith(RobolectricTestRunner::class)
class BeaconRulesTest {

    @Test
    fun rssiAverageKeepsOnlyTheLastSpan() {
        val history = RssiHistory(100)
        history.addValue(-90)
        history.addValue(-70)
        assertEquals(-80, history.getAvgRssi())
        Thread.sleep(150)
        history.addValue(-60)
        assertEquals(-60, history.getAvgRssi())
    }

    @Test
    fun distanceGrowsAsTheSignalWeakens() {
        assertEquals(1.0, BleManager.calculateDistance(-59, -59), 0.05)
        assertTrue(BleManager.calculateDistance(-75, -59) > BleManager.calculateDistance(-65, -59))
        assertEquals(-1.0, BleManager.calculateDistance(-70, 0), 0.0)
    }

    @Test
    fun cachedAnswerIsReusedUntilItsCacheTimeIsOver() {
        val cache = BeaconResponseCache()
        val response = Gson().fromJson("""{"beaconId":"b1","eventType":1,"cacheTime":1}""", BeaconLocationResponse::class.java)
        cache.addResponse(response)
        val enter = BeaconLocationRequest.Beacon.EventType.ENTER
        val b1 = BeaconLocationRequest.Beacon("b1", enter, -1.0, System.currentTimeMillis(), System.currentTimeMillis())
        val b2 = BeaconLocationRequest.Beacon("b2", enter, -1.0, System.currentTimeMillis(), System.currentTimeMillis())

        assertNotNull(cache.checkAllBeaconsAreCached(arrayOf(b1)))
        assertNull("one uncached beacon sends all of them", cache.checkAllBeaconsAreCached(arrayOf(b1, b2)))
        Thread.sleep(1100)
        assertNull(cache.checkAllBeaconsAreCached(arrayOf(b1)))
    }
}
