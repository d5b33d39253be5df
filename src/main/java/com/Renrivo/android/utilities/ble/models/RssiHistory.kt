package com.renrivo.android.utilities.ble.models

/**
 * The RSSI values of the last timeoutMs milliseconds and their average.
 */
class RssiHistory(private val timeoutMs: Long) {
    private val values = ArrayDeque<Pair<Long, Int>>()
    private var avgRssi = 0

    /**
     * Adds a value and drops the ones older than the timeout; true when the average changed.
     */
    @Synchronized
    fun addValue(rssi: Int): Boolean {
        val now = System.currentTimeMillis()
        values.addLast(now to rssi)
        while (now - values.first().first > timeoutMs) values.removeFirst()
        val oldAvg = avgRssi
        avgRssi = Math.round(values.sumOf { it.second }.toDouble() / values.size).toInt()
        return avgRssi != oldAvg
    }

    /**
     * The average of the values kept at the last addValue; 0 before the first value.
     */
    @Synchronized
    fun getAvgRssi(): Int = avgRssi
}
