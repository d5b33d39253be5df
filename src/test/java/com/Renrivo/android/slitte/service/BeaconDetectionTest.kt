/*
 * Drives DetectBeaconService end to end, with a local HttpServer playing the beacon-location
 * backend. In setUp the server answers each request on the detected-beacons path with one fixed
 * answer for beacon-7, and records each request body in a queue. setUp also points the server
 * setting at this server and grants fine location. Each test saves a beacon search through
 * DetectBeaconServiceHandler and then starts the service. Sightings are fed in through
 * Nearby.found. The tests poll shared state against deadlines, because the service works on its
 * own thread.
 */
package com.Renrivo.android.slitte.service

import com.Renrivo.android.slitte.StartupTestRunner
import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.chayns.calls.action.general.DetectBeaconsCall
import com.Renrivo.android.slitte.data.model.BeaconLocationRequest
import com.Renrivo.android.slitte.manager.Beacon.BeaconLocationManager
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.Message
import com.google.android.gms.nearby.messages.MessagesClient
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Beacon detection: the service searches for the beacons of a saved search with Nearby
 * (its stand-in here: the test plays the radio) and hands what it finds to the beacon-location
 * backend (a local server here), whose answers land in BeaconLocationManager's cache.
 */
@RunWith(StartupTestRunner::class)
class BeaconDetectionTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A thread-safe queue: the HTTP server's handler thread adds request bodies while the test
     * thread polls for them.
     */
    private val requests = LinkedBlockingQueue<String>()
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/BeaconLocation/v1/DetectedBeacons") { exchange ->
            requests.add(exchange.requestBody.readBytes().decodeToString())
            // The fixed answer for beacon-7 has event type 1 and an action naming a site; the
            // first test looks for it later in responseCache.
            val body = """[{"beaconId":"beacon-7","eventType":1,"action":{"type":1,"siteId":"77890-12345"},"cacheTime":60}]""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The setting is a bare host and port, with no scheme, on the port the system picked for
        // the server.
        System.setProperty(ServerURL.SERVER_PROPERTY, "localhost:${server.address.port}")
        // Granted before each test, so the service runs with fine location allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun tearDown() {
        System.clearProperty(ServerURL.SERVER_PROPERTY)
        server.stop(0)
    }

    private fun startService(search: DetectBeaconsCall): DetectBeaconService {
        // instance!! fails the test if the handler does not exist; the runner's start of the app
        // is relied on to create it.
        DetectBeaconServiceHandler.instance!!.saveBeaconSearch(search)
        // startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(DetectBeaconService::class.java, Intent(app, DetectBeaconService::class.java))
            .create().startCommand(0, 1).get()
    }

    @Test
    fun foundBeaconOfTheSearchGoesToTheLocationLookup() {
        // 600 is the search's timeout value; the last test passes 0 there instead.
        startService(DetectBeaconsCall(arrayOf("beacon-7"), 600, false, null, null))

        // The service subscribes on its own thread; sightings before that are not heard.
        val deadline = System.currentTimeMillis() + 5000
        // The sighting is repeated every 20 ms until the collector holds beacon-7 or 5 seconds
        // have passed.
        while (BeaconLocationManager.beaconCollector.hasBeacon("beacon-7") == null && System.currentTimeMillis() < deadline) {
            Nearby.found(Message("beacon-7".toByteArray()))
            Thread.sleep(20)
        }
        // beacon-9 is not part of the search and must not appear in the request below.
        Nearby.found(Message("beacon-9".toByteArray()))
        // Moves the main looper's clock on by one second, so that work posted there with a delay
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Waits up to 10 seconds for the handler thread to record a request; poll gives null on
        // timeout, which the next assertion reports.
        val request = requests.poll(10, TimeUnit.SECONDS)
        assertNotNull("no request reached the backend", request)
        assertTrue(request, request!!.contains("\"beaconId\":\"beacon-7\"") && request.contains("CHAYNS_CALL"))
        assertFalse("a beacon outside the search was sent", request.contains("beacon-9"))

        val enter = BeaconLocationRequest.Beacon.EventType.ENTER.value
        // The answer reaches the cache after the request, so this loop allows up to 5 more seconds
        // past the first deadline.
        while (BeaconLocationManager.responseCache.hasCachedBeacon("beacon-7", enter).isEmpty() && System.currentTimeMillis() < deadline + 5000) {
            Thread.sleep(20)
        }
        // Exactly one cached entry is expected for beacon-7 on entry: the single answer the server
        // sent.
        assertEquals(1, BeaconLocationManager.responseCache.hasCachedBeacon("beacon-7", enter).size)
    }

    @Test
    fun destroyedServiceEndsItsSearch() {
        // an earlier test's service may still be subscribed
        val earlier = MessagesClient.listeners().size
        val service = startService(DetectBeaconsCall(arrayOf("beacon-7"), 600, false, null, null))
        val deadline = System.currentTimeMillis() + 5000
        // Waits for the new subscription, made on the service's own thread, to raise the listener
        // count by one.
        while (MessagesClient.listeners().size == earlier && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(earlier + 1, MessagesClient.listeners().size)
        // onDestroy is called directly, and the count must be back to its earlier value right
        // away, with no idling in between.
        service.onDestroy()
        assertEquals(earlier, MessagesClient.listeners().size)
    }

    @Test
    fun searchPastItsTimeoutEndsTheService() {
        // A timeout of 0 puts the search past its time as soon as the service starts.
        val service = startService(DetectBeaconsCall(arrayOf("beacon-7"), 0, false, null, null))
        val deadline = System.currentTimeMillis() + 5000
        // isStoppedBySelf becomes true once the service calls stopSelf; the loop waits for it for
        // up to 5 seconds.
        while (!shadowOf(service).isStoppedBySelf && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
