/*
 * Sends each token to a REST endpoint to invalidate it, then clears local login state.
 * invalidateTokens runs on the Default dispatcher and awaits invalidateToken for one token after
 * another, each on the IO dispatcher, so every request finishes before any logout step starts.
 * After the requests it logs out the session (unless onlyFB), logs out NewFacebookManager when the
 * SDK is initialized, calls postLogout and clears push data. Request failures are only logged, so
 * the logout steps run either way.
 */
package com.Renrivo.android.slitte.task

import android.content.Context
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager
import com.Renrivo.android.slitte.manager.FacebookSDKManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.MyChaynsPushManager
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * When onlyFB is true, only the session logout is skipped; the Facebook logout, postLogout and
 * push-data clearing still run.
 */
class InvalidateChaynsTokenJob(context: Context, private val onlyFB: Boolean) {
    /**
     * The context is held weakly so a pending job does not keep it alive.
     */
    private val contextReference: WeakReference<Context> = WeakReference(context)

    // Invalidates every token on the server, then logs out the local sessions.
    suspend fun invalidateTokens(vararg tokens: String): Unit = withContext(Dispatchers.Default) {
      // A failed request is logged inside invalidateToken and does not stop the loop.
      for (token in tokens) {
        invalidateToken(token)
      }
      try {
        if (!onlyFB) {
          // A cleared context or a null session throws here, and the catch then skips every later
          // step in this block.
          LoginManager.getInstance(contextReference.get()!!).tobitSession!!.logout()
        }
        // The Facebook logout needs both a live context and an initialized SDK.
        if (contextReference.get() != null && FacebookSDKManager.isInitialized()) {
          NewFacebookManager.getINSTANCE().logout()
        }
        LoginManager.getInstance().postLogout()
        MyChaynsPushManager.getINSTANCE().clearChaynsPushDatas()
      } catch (e: Exception) {
        Log.e(TAG, e, "facebook_logout failed")
      }
    }

    private suspend fun invalidateToken(token: String?): Unit = withContext(Dispatchers.IO) {
        // Null or empty tokens send no request.
        if (token == null || token.isEmpty()) return@withContext

        val jsonData = JSONObject().put("token", token).toString()

        try {
            val url = URL(ServerURL.rest("https://auth.service.example/v2/invalidtoken"))
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")

                val os = BufferedOutputStream(connection.outputStream)
                val writer = BufferedWriter(OutputStreamWriter(os, StandardCharsets.UTF_8))
                try {
                    writer.write(jsonData)

                    writer.flush()
                } finally {
                    writer.close()
                }
                // The writer is already closed, which also closes this stream.
                os.close()

                // Getting outputStream has already connected, so this call only confirms it;
                // reading responseCode waits for the server's reply.
                connection.connect()

                val code = connection.responseCode

                // The status code is logged but not checked, so an error response is logged the
                // same way as a success.
                Log.v(TAG, "Token invalidated", LogData().add("custom_number", code))
            } finally {
                // Runs even if writing fails, so the connection is always released.
                connection.disconnect()
            }
        } catch (e: Exception) {
            val logData = LogData().add("token_data", StaticMethods.getTokenData(token))
            // UnknownHostException is logged as a warning, and every other failure as an error.
            if (e is UnknownHostException) {
                Log.w(TAG, e, "Failed to invalidate chayns-token", logData)
            } else {
                Log.e(TAG, e, "Failed to invalidate chayns-token", logData)
            }
        }
    }

    companion object {
        private const val TAG = "InvalidateChaynsTokenJob"
    }
}
