/*
 * Holds at most one web socket to the hot cards service, shared through a single instance.
 * startWebSocketConnection opens the socket with the current token as a bearer header. Each text
 * message asks the activity, on its UI thread, to check the hot cards again. Closing or failing
 * clears the stored socket, so the next start call opens a new one.
 */
package com.Renrivo.android.slitte.hotcards

import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.LoginManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Keeps one web socket to the hot cards service open while logged in: every message means the
 * user's hot cards changed, so they are fetched again.
 */
class HotCardsWebSocketManager private constructor() {
    private val client = OkHttpClient()
    private var webSocket: WebSocket? = null

    @Synchronized
    fun startWebSocketConnection() {
        // No second socket while one is stored, and none while the web token is missing or
        // expired.
        if (webSocket != null || LoginManager.getInstance().isWebTokenExpired) return
        val context = SlitteApp.getAppContext() ?: return
        val request = Request.Builder()
            .url(ServerURL.rest(context.getString(R.string.hotcards_websocket_url)))
            .header("Authorization", "Bearer " + LoginManager.getInstance().currentToken)
            .build()
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                SlitteActivity.getInstance()?.runOnUiThread { SlitteActivity.getInstance()?.checkHotCards() }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answers the server's close with the normal closure code 1000 before the socket
                // is forgotten.
                webSocket.close(1000, null)
                closed(webSocket)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = closed(webSocket)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = closed(webSocket)
        })
    }

    @Synchronized
    private fun closed(socket: WebSocket) {
        // Compares identity, so a late callback from an old socket cannot clear a newer one.
        if (webSocket === socket) webSocket = null
    }

    companion object {
        private val INSTANCE = HotCardsWebSocketManager()

        @JvmStatic
        fun getInstance(): HotCardsWebSocketManager = INSTANCE
    }
}
