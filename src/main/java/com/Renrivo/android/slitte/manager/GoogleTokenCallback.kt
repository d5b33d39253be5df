/*
 * Handles the token exchange reply for Google login. A 200 response with a body is parsed as JSON,
 * and its id_token is passed to LoginManager.login. Transport failures, a missing id_token and
 * parse errors are only logged.
 */
package com.Renrivo.android.slitte.manager

import com.renrivo.javaLogger.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

internal class GoogleTokenCallback(private val loginManager: LoginManager) : Callback {
    override fun onFailure(call: Call, ex: IOException) {
        Log.w(LoginManager.TAG, ex, "Failed to get token for Google OAuth2 login")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // Any other status code ends here with no login and no log entry.
            if (response.code == 200 && response.body != null) {
                val s = response.body!!.string()
                val json = JSONObject(s)
                val token = json.getString("id_token")
                loginManager.login(token)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(LoginManager.TAG, e, "Error during Google OAuth2 login")
        } finally {
            response.body?.close()
        }
    }
}
