/*
 * Handles the reply to a guarded-person token request. The JSON body is parsed into
 * GuardedAccountData, and its token is decoded by LoginManager. Both are attached to the session's
 * guarded account whose personId matches. The optional ValueCallback gets true only when such an
 * account was updated. It gets false on a transport error, a status of 300 or more, an absent
 * body, no match or a parse failure.
 */
package com.Renrivo.android.slitte.manager

import android.webkit.ValueCallback
import com.Renrivo.android.extensions.getRequestId
import com.Renrivo.android.sdk.login.tobit.models.GuardedAccountData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

internal class GuardedPersonTokenCallback(
    private val callback: ValueCallback<Boolean>?,
    private val loginManager: LoginManager,
    private val personId: String?
) : Callback {
    override fun onFailure(
        call: Call,
        e: IOException
    ) {
        e.printStackTrace()
        Log.w(LoginManager.TAG, e, "RequestGuardedPersonToken, exception")
        callback?.onReceiveValue(false)
    }

    override fun onResponse(call: Call, response: Response) {
        val logData = LogData()
            .add("code", response.code)
        logData.add("requestId", response.getRequestId())
        logData.add("message", response.message)
        // Redirects count as failures too, since every code from 300 up takes this branch.
        if (response.code >= 300) {
            Log.e(LoginManager.TAG, "RequestGuardedPersonToken. OnResponse code failed", logData)
            response.close()
            callback?.onReceiveValue(false)
            return
        }
        val body = if (response.body != null) response.body!!.string() else null
        if (body == null) {
            Log.e(LoginManager.TAG, "RequestGuardedPersonToken. OnResponse empty body", logData)
            callback?.onReceiveValue(false)
            return
        }
        try {
            val type = object : TypeToken<GuardedAccountData>() {}.type
            val data = Gson().fromJson<GuardedAccountData>(body, type)
            // forEach is inline, so the return inside it leaves onResponse itself. Only the first
            // matching account is updated, and the false path below is skipped. A null session or
            // account list, or no match, falls through to false. A null personId matches accounts
            // whose personId is null.
            loginManager.tobitSession?.guardedAccounts?.forEach {
                if (it.personId == personId) {
                    // The token is decoded before either field is assigned, so if decoding throws,
                    // the account stays unchanged and the catch reports false.
                    val tokenData = loginManager.deserializeToken(data.token)
                    it.guardedAccountData = data
                    it.webTokenData = tokenData
                    Log.d(
                        LoginManager.TAG,
                        "RequestGuardedPersonToken. Success"
                    )
                    callback?.onReceiveValue(true)
                    return
                }
            }
            Log.e(LoginManager.TAG, "RequestGuardedPersonToken. Could not add information")
            callback?.onReceiveValue(false)
        } catch (e: Exception) {
            // the body may carry a token, so only its size is logged
            logData.add("bodyLength", body.length)
            e.printStackTrace()
            Log.e(
                LoginManager.TAG,
                "RequestGuardedPersonToken. OnResponse failed to parse",
                logData
            )
            callback?.onReceiveValue(false)
        }
    }
}
