package com.Renrivo.android.slitte.manager

import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.renrivo.javaLogger.Log
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.TimeUnit

/**
 * The smart client's badge socket: one connection for the user's mail server (the default david
 * server); every text message is the badge text of the smart client's menu item and bottom tab.
 */
class WebSocketManager private constructor() {

    @Volatile
    var mWebSocket: WebSocket? = null
        private set

    private val client = OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build()

    private val listener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            SlitteActivity.instance?.updateSmartClientBadges(text)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(NORMAL_CLOSURE, null)
            forget(webSocket)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            forget(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.w(TAG, t, "Badge socket failed")
            forget(webSocket)
        }
    }

    /** Without a login there is no mailbox, so nothing connects. */
    fun startWebSocketConnection() {
        val token = LoginManager.getInstance().webToken ?: return
        val request = Request.Builder()
            .url("$socketUrl?siteId=${SlitteApp.getDefaultServer()}")
            .header("Authorization", "Bearer $token")
            .build()
        mWebSocket = client.newWebSocket(request, listener)
    }

    /** A new default server or token needs a new connection. */
    fun restartWebsocketConnection() {
        closeWebSocketConnection(null)
        startWebSocketConnection()
    }

    fun closeWebSocketConnection(reason: String?) {
        mWebSocket?.close(NORMAL_CLOSURE, reason)
        mWebSocket = null
    }

    // a socket that ends lets connectBadgesSocket open a new one
    private fun forget(webSocket: WebSocket) {
        if (mWebSocket === webSocket) mWebSocket = null
    }

    companion object {
        private const val TAG = "WebSocketManager"
        private const val NORMAL_CLOSURE = 1000

        /** OkHttp opens the socket from the https form; the server-address setting (ServerURL) moves it. */
        private val socketUrl: String
            get() = ServerURL.rest("https://badges.service.example/v1/socket")

        @Volatile
        private var INSTANCE: WebSocketManager? = null

        @JvmStatic
        fun getInstance(): WebSocketManager =
            INSTANCE ?: synchronized(this) { INSTANCE ?: WebSocketManager().also { INSTANCE = it } }
    }
}
