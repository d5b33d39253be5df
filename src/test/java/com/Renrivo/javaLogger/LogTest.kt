/*
 * Checks Log's level numbers and its minimum-level filter by attaching a LogInstance that records
 * the level of each bundle it receives.
 */
package com.renrivo.javaLogger

import com.renrivo.loggerInterface.LogData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class LogTest {
    private val levels = mutableListOf<Int>()
    private val capture = object : Log.LogInstance() {
        override fun log(bundle: LogBundle) {
            levels += bundle.level
        }
        override fun flush() {}
        override fun close() {}
    }

    @After
    fun tearDown() {
        Log.detachAll()
        // Log's state is shared across tests, so each test ends with no instances attached and the
        // minimum back at 3.
        Log.minLogLevel = 3
    }

    @Test
    fun levelNumbersAndMinLogLevelFilter() {
        Log.attach(capture)
        Log.v("T", "verbose")
        Log.d("T", "debug")
        Log.i("T", "info", LogData().add("k", 1))
        Log.w("T", "warn")
        Log.e("T", "error")
        Log.wtf("T", "assert")
        Log.log(9, "T", "above assert")
        // Verbose falls below the minimum of 3 and is dropped. Debug to error give 3 to 6, and wtf
        // and level 9 both arrive as 7.
        assertEquals(listOf(3, 4, 5, 6, 7, 7), levels)

        levels.clear()
        Log.minLogLevel = 5
        Log.i("T", "info")
        Log.w("T", "warn")
        // With a minimum of 5, info (4) is dropped.
        assertEquals(listOf(5), levels)
    }
}
