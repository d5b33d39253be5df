package com.Renrivo.android.slitte

import android.os.Looper
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.stubserver.StubServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * A test class that runs the app against the stand-in server: it starts before the class on the
 * stand-in's site data (a class with its own data declares its own startServer, which calls [start])
 * and the server setting points at it.
 */
abstract class StandInServerTest {
    companion object {
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() = start(File("stubs/com/Renrivo/stubserver/sites.json"))

        /** Starts the stand-in on these site data and points the server setting at it. */
        fun start(sites: File) {
            server = StubServer.start(sites, 0)
            System.setProperty(ServerURL.SERVER_PROPERTY, server.address())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            System.clearProperty(ServerURL.SERVER_PROPERTY)
            server.close()
        }
    }
}

/** Waits in steps of 50 ms for [get] to give a value; with [clock] the main looper's clock goes on as well. */
fun <T> waitFor(clock: Boolean = true, get: () -> T?): T {
    val looper = shadowOf(Looper.getMainLooper())
    repeat(150) {
        if (clock) looper.idleFor(Duration.ofMillis(50)) else looper.idle()
        get()?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("timed out")
}
