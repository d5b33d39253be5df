/*
 * Checks two signal rules: RssiHistory averages only readings inside its time span, and
 * BleManager.calculateDistance grows as the RSSI falls below the reference power.
 */
package com.renrivo.android.utilities.ble

import com.renrivo.android.utilities.ble.models.RssiHistory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The signal rules beacon detection rests on: the RSSI average and the distance.
 */
class BleSignalRulesTest {

    @Test
    fun rssiAverageKeepsOnlyTheLastSpan() {
        val history = RssiHistory(100)
        history.addValue(-90)
        history.addValue(-70)
        // (-90 + -70) / 2 = -80.
        assertEquals(-80, history.getAvgRssi())
        // 150 ms is longer than the span of 100, so both earlier readings drop out of the average.
        Thread.sleep(150)
        history.addValue(-60)
        assertEquals(-60, history.getAvgRssi())
    }

    @Test
    fun distanceGrowsAsTheSignalWeakens() {
        // An RSSI equal to the reference power gives about 1.0.
        assertEquals(1.0, BleManager.calculateDistance(-59, -59), 0.05)
        assertTrue(BleManager.calculateDistance(-75, -59) > BleManager.calculateDistance(-65, -59))
        // A reference power of 0 yields -1.0.
        assertEquals(-1.0, BleManager.calculateDistance(-70, 0), 0.0)
    }
}
