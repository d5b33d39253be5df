/*
 * Runs a minimal WebSocket server on the loopback address in a background thread. The test logs a
 * user in with a token valid for an hour, starts the main screen and points its badge socket at
 * that server. The thread and the test share only the handshake string. The thread sets it from
 * the first request that carries a Sec-WebSocket-Key, and the test checks it for the bearer token
 * once the badge has arrived. The finally block closes the client and the server, so the thread's
 * accept fails and the thread ends.
 */
package com.Renrivo.android.slitte

import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.WebSocketManager
import com.Renrivo.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.security.MessageDigest
import java.time.Instant
import kotlin.concurrent.thread

/** The badge socket connects with the user's token and its message becomes the smart client's badge. */
@RunWith(StartupTestRunner::class)
class BadgeSocketTest {

    @Test
    fun badgeTextFromTheSocketReachesTheSmartClient() {
        // a WebSocket server on this machine that sends the badge "7" (other requests are closed)
        val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // While this is empty no request has been upgraded, so the server keeps accepting
        // connections.
        var handshake = ""
        val serverThread = thread {
            while (handshake.isEmpty()) {
                // Closing the server in the finally block makes accept throw, which ends the loop.
                val socket = try { server.accept() } catch (e: IOException) { break }
                socket.use {
                    val input = it.getInputStream().bufferedReader()
                    val head = generateSequence { input.readLine() }.takeWhile { line -> line.isNotEmpty() }.joinToString("\n")
                    // A request without a key is closed unanswered, and the loop waits for the
                    // next one.
                    val key = Regex("Sec-WebSocket-Key: *(\\S+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1) ?: return@use
                    handshake = head
                    // The accept value is the Base64 SHA-1 of the client's key joined with the
                    // fixed GUID of the WebSocket handshake, and the client drops the connection
                    // if it doesn't match.
                    val accept = java.util.Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
                    it.getOutputStream().apply {
                        write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
                        write(byteArrayOf(0x81.toByte(), 1, '7'.code.toByte()))
                        flush()
                    }
                    // This blocks until the client sends or closes, so the connection stays open
                    // after the badge frame.
                    input.read()
                }
            }
        }
        try {
            LoginManager.getInstance(RuntimeEnvironment.getApplication()).openTobitSession(StubServer.token("PER-SON01", 1, Instant.now().plusSeconds(3600)))
            val main = AppLauncher.start(AppLauncher.mainIntent()) as SlitteActivity
            // the server-address setting points the socket here; a restart drops any earlier connection
            System.setProperty(ServerURL.SERVER_PROPERTY, "127.0.0.1:${server.localPort}")
            main.restartBadgesSocket()
            val end = System.currentTimeMillis() + 5000
            // Polls for up to 5 seconds, idling the main looper so that posted callbacks run and
            // sleeping so the socket threads can move on.
            while (main.davidBadges != "7" && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(20)
            }
            assertEquals("7", main.davidBadges)
            // The whole handshake is the failure message, so the headers that arrived are shown if
            // the token is missing.
            assertTrue(handshake, handshake.contains("Authorization: Bearer ${LoginManager.getInstance().webToken}"))
        } finally {
            WebSocketManager.getInstance().closeWebSocketConnection(null)
            System.clearProperty(ServerURL.SERVER_PROPERTY)
            server.close()
            serverThread.join(2000)
        }
    }
}
