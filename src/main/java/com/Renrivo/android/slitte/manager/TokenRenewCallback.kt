/*
 * Handles a token validation reply and chooses which timer loop LoginManager runs next. Both
 * outcomes mark the token as checked. The device clock counts as correct only when its stored
 * preference exists and is true. A failure starts the renew loop if the clock is validated, and
 * otherwise renews the web token. A response first passes the server Date header time to
 * LoginManager. It then renews the token on 401, or picks a loop.
 */
package com.Renrivo.android.slitte.manager

import android.text.TextUtils
import com.Renrivo.android.extensions.getRequestId
import com.Renrivo.android.sdk.login.utils.Parser
import com.Renrivo.android.slitte.utils.Preferences
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogstashData
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

internal class TokenRenewCallback(
    private val checkAgain: Boolean,
    private val loginManager: LoginManager
) : Callback {
    override fun onFailure(call: Call, ex: IOException) {
        val isSystemTimeCorrect =
            Preferences.exists(LoginManager.context, LoginManager.isSystemTimeValidatedPreference()) &&
                Preferences.getPreference(LoginManager.context, LoginManager.isSystemTimeValidatedPreference(), false)
        val logData = LogstashData()
            .add("isSystemTimeCorrect", isSystemTimeCorrect)
            .add("checkAgain", checkAgain)
        logData.setPersonId(loginManager.personID ?: "null")
        Log.w(LoginManager.TAG, ex, "ValidateToken. onFailure", logData)

        loginManager.checkedToken = true
        if (isSystemTimeCorrect) {
            loginManager.startRenewLoop()
        } else loginManager.renewWebToken(true)
    }

    override fun onResponse(call: Call, response: Response) {
        val logData = LogstashData()
            .add("code", response.code)
            .add("checkAgain", checkAgain)
        logData.setPersonId(loginManager.personID ?: "null")
        val requestId = response.getRequestId()
        logData.add("requestId", requestId)
        logData.add("message", response.message)

        // -1 means no usable server time. It stays -1 when the header is missing, empty or
        // unparsable, or when it parses to zero or less.
        var serverTime = -1L
        val serverDate = response.header("date")
        // The header is read first; the body is never needed, so the response is closed here.
        response.close()
        logData.add("serverDate", serverDate)
        if (serverDate != null && !TextUtils.isEmpty(serverDate)) {
            try {
                serverTime = Parser.parseHeaderTime(serverDate)
                if (serverTime <= 0) serverTime = -1
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(LoginManager.TAG, e, "Failed to get serverDate milliseconds", logData)
            }
        }

        // On 401 the server time is still passed on before renewal, and the return skips the loop
        // choice below.
        if (response.code == 401) {
            Log.w(LoginManager.TAG, "ValidateToken with 401")
            if (serverTime > 0) loginManager.onServerDate(serverTime)
            loginManager.checkedToken = true
            loginManager.renewWebToken(true)
            return
        } else {
            if (serverTime > 0) loginManager.onServerDate(serverTime)
            loginManager.checkedToken = true
        }

        val isSystemTimeCorrect =
            Preferences.exists(LoginManager.context, LoginManager.isSystemTimeValidatedPreference()) &&
                Preferences.getPreference(LoginManager.context, LoginManager.isSystemTimeValidatedPreference(), false)
        logData.add("isSystemTimeCorrect", isSystemTimeCorrect)
        // Codes from 300 up other than 401, such as 404 or 500, only log a warning and still reach
        // the loop choice.
        if (response.code >= 300) Log.w(
            LoginManager.TAG,
            "ValidateToken. StatusCode seems not ok.",
            logData
        ) else Log.i(LoginManager.TAG, "ValidateToken. Token is valid.", logData)
        // Example: the clock is not validated and the Date header parses to a positive millisecond
        // value. The renew loop stops and a server-time loop starts from that value. With no
        // header, serverTime is -1 and the renew loop starts as if the clock were validated.
        if (isSystemTimeCorrect) {
            loginManager.startRenewLoop()
        } else if (serverTime > 0) {
            // system time is not validated -> follow the server time instead
            loginManager.stopRenewLoop(true)
            loginManager.startServerTimeLoop(serverTime)
        } else {
            loginManager.startRenewLoop()
        }
    }
}
