/*
 * Authenticates a heater device against a backend by POSTing the call's request body, with a
 * bearer token, to a URL built from the device id and auth type, then reports the outcome through
 * HeaterControlAuthResponse.Callback. executeAuth is the only public entry: it answers
 * multi-search calls at once, then does the blocking HTTP round trip on a fresh thread. Success
 * parses the reply into HeaterControlAuthResponse, while every failure, including HTTP status
 * codes, missing tokens and timeouts, is funnelled through callbackError into a HeaterException.
 * Callbacks other than the multi-search one run on the worker thread, not the caller's.
 */
package com.Renrivo.android.slitte.web.call.heater

import android.os.Looper
import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.HeaterControlAuthResponse
import com.Renrivo.android.slitte.manager.LoginManager
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.loggerInterface.LogData
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

class ChaynsHeaterOnlineAuthFactory {

    private val TAG = "ChaynsHeaterOnlineAuthFactory"

    private val AUTH_URL_PREFIX_QA = ""
    private val AUTH_URL_PREFIX_LIVE = ""

    /**
     * Used only to turn the call's requestBody into a JSON string before it becomes an org.json
     * object; reply parsing uses BaseUtil.gson instead.
     */
    private val gson: Gson = Gson()

    private fun getBackendUrlPrefix(qa: Boolean): String {
        return if (qa) {
            AUTH_URL_PREFIX_QA
        } else {
            AUTH_URL_PREFIX_LIVE
        }
    }

    /**
     * Joins prefix, "/id/", the raw heater id and the query, so id "abc" with authType 2 gives
     * prefix + "/id/abc?authType=2"; a null id is written into the path as the text "null".
     */
    private fun getAuthUrlByHeaterId(heaterId: String?, authType: Int, qa: Boolean): String {
        return "${getBackendUrlPrefix(qa)}/id/${heaterId}${getAuthQueryParameter(authType)}"
    }

    private fun getAuthQueryParameter(authType: Int): String =
        "?authType=$authType"

    /**
     * Returns null when there is no requestBody or when its Gson output cannot be parsed as a JSON
     * object (for example if it serialises to an array); the caller then sends an empty object
     * instead.
     */
    private fun getJsonBody(call: HeaterControlCall): JSONObject? {
        call.requestBody?.run {
            try {
                return JSONObject(gson.toJson(this))
            } catch (ex: Exception) {
                Log.w(
                    TAG,
                    "bikeControl, failed to parse requestBody to json"
                )
                return null
            }
        }

        return null
    }

    fun executeAuth(call: HeaterControlCall, callback: HeaterControlAuthResponse.Callback) {

        /////// FOR MULTISEARCH: RETURN SIMPLY  //////
        if(call.multiSearch) {
            // Multi-search skips the network entirely and answers synchronously on the caller's
            // thread with a null response, so callbacks must accept null.
            callback.onResponseReceived(null)
            return
        }

        if (call.qa) {
            val logData = LogData()
            logData.add("heaterDeviceId", call.deviceId)
            logData.add("firstName", LoginManager.instance?.currentFirstName)
            logData.add("lastName", LoginManager.instance?.currentLastName)
            logData.add("tobitUserID", LoginManager.instance?.currentTobitUserId)
            logData.add("personID", LoginManager.instance?.currentPersonId)

            Log.w(
                TAG,
                "HeaterControl, QA-URL for authentication is used", logData
            )
        }

        // Built on the calling thread before the worker starts, so the QA flag picks the prefix
        // once per call.
        val authUrl = getAuthUrlByHeaterId(call.deviceId, call.authType, call.qa)

        Thread({
            var errorMsg: String?
            val startTime = System.currentTimeMillis()
            try {

                val accessToken = LoginManager.instance?.currentToken
                // Checked inside the worker so that even this early failure reaches the callback
                // off the caller's thread.
                if (accessToken.isNullOrEmpty()) {
                    callbackError(
                        callback,
                        ProgressErrorType.AUTHENTICATE_ERROR,
                        "no access token"
                    )
                    return@Thread
                }

                // Each executeAuth runs on a newly created thread, so prepare is reached at most
                // once per thread and cannot hit an already prepared Looper.
                Looper.prepare()

                // A new queue per call, stopped in the finally below, so no queue outlives a
                // single request.
                val mRequestQueue = Volley.newRequestQueue(SlitteApp.appContext)
                val future: RequestFuture<JSONObject> = RequestFuture.newFuture()

                val jsonBody = getJsonBody(call) ?: JSONObject()
                val request: JsonObjectRequest =
                    object : JsonObjectRequest(Request.Method.POST, authUrl, jsonBody, future, future) {
                        override fun getHeaders(): MutableMap<String, String> {
                            val headerMap = HashMap<String, String>()
                            headerMap.put("Authorization", "Bearer $accessToken")
                            return headerMap
                        }
                    }
                mRequestQueue.add(request)
                // Blocks this worker up to 15 seconds; a timeout surfaces as TimeoutException,
                // which is not an ExecutionException and therefore ends in the generic catch at
                // the bottom.
                val jsonObjectResponse: JSONObject = try {
                    future.get(
                        15000,
                        TimeUnit.MILLISECONDS)
                } finally {
                    mRequestQueue.stop()
                }

                // The reply is round-tripped through a string into Gson's tree, then mapped onto
                // HeaterControlAuthResponse; a JSON literal null would map to null and hit the
                // check below.
                val json: JsonElement = BaseUtil.gson.fromJson(jsonObjectResponse.toString(), JsonElement::class.java)
                val result: HeaterControlAuthResponse? = BaseUtil.gson.fromJson(json, HeaterControlAuthResponse::class.java)

                if (result == null) {
                    errorMsg = "no auth response received"

                    callbackError(
                        callback,
                        ProgressErrorType.AUTHENTICATE_ERROR,
                        errorMsg
                    )
                    return@Thread
                }

                val infoData = LogData()
                infoData.add(
                    "execTime",
                    "${System.currentTimeMillis() - startTime} ms"
                )
                infoData.add("heaterControlAuthResponse", result.toString())
                infoData.add("authType", call.authType)
                Log.d(TAG, "heaterControl, auth OK", infoData)
                callback.onResponseReceived(result)

            } catch (ex: ExecutionException) {

                // Volley reports HTTP failures by wrapping a VolleyError as the cause; without a
                // networkResponse (no reply at all) the code skips straight to the generic error
                // below.
                val cause = ex.cause
                val errLogData = LogData()
                errLogData.add(
                    "execTime",
                    "${System.currentTimeMillis() - startTime} ms"
                )

                if (cause is VolleyError && cause.networkResponse != null) {

                    val errorMsgRaw: String?
                    val httpStatusCode = cause.networkResponse.statusCode

                    errLogData.add("httpStatusCode", httpStatusCode)

                    // The response body is used as the error message when it decodes; otherwise
                    // each branch supplies its own fallback text.
                    errorMsg = try {
                        errorMsgRaw = String(cause.networkResponse.data, Charsets.UTF_8)
                        errorMsgRaw
                    } catch (ex: Exception) {
                        Log.w(TAG, ex, "failed to parse errorMsg", errLogData)
                        null
                    }

                    // Order matters: 401, 403, 404 and 409 are tested before the 400..499 range,
                    // so only other 4xx codes, such as 422, reach the generic client-error branch
                    // with "client error (httpStatus:422)" as fallback.
                    if (httpStatusCode == 401 || httpStatusCode == 403) {
                        Log.w(TAG, "heaterControlFactory, unauthorized", errLogData)
                        callbackError(
                            callback,
                            ProgressErrorType.UNAUTHORIZED,
                            errorMsg ?: "unauthorized"
                        )
                        return@Thread
                    }

                    if (httpStatusCode == 404) {
                        Log.w(TAG, "heaterControlFactory, auth error", errLogData)
                        callbackError(
                            callback,
                            ProgressErrorType.AUTHENTICATE_ERROR,
                            errorMsg ?: "not found (404)"
                        )
                        return@Thread
                    }

                    if (httpStatusCode == 409) {
                        Log.w(TAG, "heaterControlFactory, auth error", errLogData)
                        callbackError(
                            callback,
                            ProgressErrorType.AUTHENTICATE_ERROR,
                            errorMsg ?: "conflict (409)"
                        )
                        return@Thread
                    }

                    if (httpStatusCode in 400..499) {
                        Log.w(TAG, "heater auth, client error", errLogData)
                        callbackError(
                            callback,
                            ProgressErrorType.AUTHENTICATE_ERROR,
                            errorMsg ?: "client error (httpStatus:$httpStatusCode)"
                        )
                        return@Thread
                    }

                    // Unlike the 4xx branches, 503 ignores the body and always sends a fixed
                    // message; any other 5xx falls through to the generic error.
                    if (httpStatusCode == 503) {
                        Log.w(TAG, "heater auth, service unavailable", errLogData)
                        callbackError(
                            callback,
                            ProgressErrorType.AUTHENTICATE_ERROR,
                            "service unavailable (503)"
                        )
                        return@Thread
                    }
                }

                // Reached for ExecutionExceptions whose cause is not a VolleyError with a
                // response, or whose status matched none of the branches above; no message is
                // passed, so the empty default applies.
                Log.w(TAG, ex, "authenticateUser error, executionException", errLogData)
                callbackError(callback, ProgressErrorType.AUTHENTICATE_ERROR)

            } catch (ex: JSONException) {

                val errLogData = LogData()
                errLogData.add(
                    "execTime",
                    "${System.currentTimeMillis() - startTime} ms"
                )
                Log.w(TAG, ex, "invalid json body received", errLogData)
                callbackError(callback, ProgressErrorType.AUTHENTICATE_ERROR)

            } catch (ex: Exception) {

                // Catches everything else thrown in the worker, including the request timeout, and
                // reports it as an authentication error with an empty message.
                val errLogData = LogData()
                errLogData.add(
                    "execTime",
                    "${System.currentTimeMillis() - startTime} ms"
                )
                Log.w(TAG, ex, "authenticateUser error", errLogData)
                callbackError(callback, ProgressErrorType.AUTHENTICATE_ERROR)
            }

        }).start()

    }

    /**
     * Wraps the error type's numeric value and message into a HeaterException and hands it to
     * onError, so callers only ever see errors in this form.
     */
    private fun callbackError(
        callback: HeaterControlAuthResponse.Callback,
        exType: ProgressErrorType,
        exMessage: String = ""
    ) {
        val result = HeaterControlCall.HeaterControlResult.HeaterException(
            exType.numVal,
            exMessage
        )
        callback.onError(result)
    }

}
