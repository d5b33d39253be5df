/*
 * Asks a sharing backend whether a bike action is authorized and reports the result through a
 * BikeControlAuthResponse.Callback. executeAuth wraps executeAuthInner: non-null answers are
 * stored in the BikeCachingFactory cache, and on any error other than UNAUTHORIZED a valid cached
 * entry is delivered instead. executeAuthInner purges expired cache entries, then POSTs the
 * action's body with the user's bearer token on a new thread and waits at most 15 seconds. HTTP
 * failures are mapped to ProgressErrorType codes, and the callback runs on that worker thread,
 * except for multi-search actions, which are answered at once on the calling thread.
 */
package com.Renrivo.android.slitte.web.call.bike

import android.os.Looper
import com.Renrivo.android.chayns.calls.action.general.BikeControlCall
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.BikeActionBundle
import com.Renrivo.android.slitte.data.model.BikeBookingCacheEntry
import com.Renrivo.android.slitte.data.model.BikeControlAuthResponse
import com.Renrivo.android.slitte.manager.LoginManager
import com.android.volley.RequestQueue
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
import java.util.HashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

class BikeOnlineAuthFactory {
    val TAG = "BikeOnlineAuthFactory"

    /**
     * The QA and live prefixes differ in API version as well as host; bikeAction.qa picks which
     * one is used.
     */
    private val AUTH_URL_PREFIX_QA = "https://qa.sharing-backend.example/eSharingBackend/v1.0/booking/validate"
    private val AUTH_URL_PREFIX_LIVE = "https://live.sharing-backend.example/eSharingBackend/v2.0/booking/validate"

    private val gson = Gson()

    private fun getSharingBackendUrlPrefix(qa: Boolean): String
     = if(qa) AUTH_URL_PREFIX_QA else AUTH_URL_PREFIX_LIVE

    /**
     * For bikeId "B1", authType 2 and qa false, this yields the live prefix followed by
     * "/id/B1?authType=2".
     */
    private fun getAuthUrlByBikeId(bikeId: String, authType: Int, qa: Boolean): String
        = "${getSharingBackendUrlPrefix(qa)}/id/$bikeId${getAuthQueryParameter(authType)}"

    private fun getAuthQueryParameter(authType: Int): String{
        return "?authType=$authType"
    }

    fun executeAuth(bikeAction: BikeActionBundle, callback: BikeControlAuthResponse.Callback){
        executeAuthInner(bikeAction, object : BikeControlAuthResponse.Callback {
            override fun onResponseReceived(response: BikeControlAuthResponse?) {
                if (response != null) {
                    // Only non-null responses are cached, so the null answer given to multi-search
                    // actions is passed on without being stored.
                    BikeCachingFactory.getInstance().addOrUpdateEntry(BikeBookingCacheEntry(bikeAction, response))
                }
                callback.onResponseReceived(response)
            }

            override fun onError(exception: BikeControlCall.BikeControlCallResult.BikeException) {
                // Without the backend, an earlier answer for the bike is used; a refusal stands.
                if (exception.type != ProgressErrorType.UNAUTHORIZED.numVal && useCachedEntryIfPossible(bikeAction, callback)) {
                    // The caller then gets the cached response as a success and never sees the
                    // original error.
                    return
                }
                callback.onError(exception)
            }
        })
    }

    /**
     * Returns true only after it has refreshed the entry's reference time and delivered the cached
     * response. Returns false when no valid entry exists, leaving the error to the caller.
     */
    internal fun useCachedEntryIfPossible(bikeAction: BikeActionBundle, callback: BikeControlAuthResponse.Callback): Boolean{
        BikeCachingFactory.getInstance().getValidCachedEntry(bikeAction)?.let { cachedEntry ->
            BikeCachingFactory.getInstance().updateReferenceTime(cachedEntry)
            val log = LogData()
            log.add("cachedEntry", gson.toJson(cachedEntry))
            Log.d(TAG, "bike factory, using cached entry", log)
            callback.onResponseReceived(cachedEntry.authResponse)
            return true
        }

        return false
    }

    private fun executeAuthInner(bikeAction: BikeActionBundle, callback: BikeControlAuthResponse.Callback) {
        // The purge runs on every call, including multi-search calls that return immediately
        // afterwards.
        BikeCachingFactory.getInstance().removeExpiredEntries()

        // Multi-search actions get a null response synchronously, on the caller's thread, with no
        // network request.
        if (bikeAction.isMultiSearch) {
            callback.onResponseReceived(null)
            return
        }

        // Using the QA backend is logged as a warning together with the current user's
        // identifiers.
        if (bikeAction.qa){
            val log = LogData()
            log.add("firstName", LoginManager.getInstance().currentFirstName)
            log.add("lastName", LoginManager.getInstance().currentLastName)
            log.add("tobitUserID", LoginManager.getInstance().currentTobitUserId)
            log.add("personID", LoginManager.getInstance().currentPersonId)
            Log.w(TAG, "BikeControl, QA-URL for authentication is used", log)
        }

        val requestUrl = getAuthUrlByBikeId(bikeAction.bikeId, bikeAction.authType, bikeAction.qa)

        // The blocking future.get must stay off the main thread, because Volley delivers its
        // results there by default.
        val thread = Thread {
            val start = System.currentTimeMillis()
            // This is declared outside the try so that finally can stop the queue. It stays null
            // if the token check returns early.
            var requestQueue: RequestQueue? = null

            try {
                val token = LoginManager.getInstance().currentToken
                // A missing token is reported as AUTHENTICATE_ERROR rather than UNAUTHORIZED, so
                // executeAuth may still fall back to a cached entry.
                if(token == null || token.isEmpty()) {
                    callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal,
                        "no access token"))
                    return@Thread
                }

                // Each call runs on a fresh thread, so this prepare runs once per thread and
                // cannot fail for already having a looper.
                Looper.prepare()

                // A new queue is created for each request and is stopped in finally.
                val queue = Volley.newRequestQueue(SlitteApp.appContext)
                requestQueue = queue
                val future = RequestFuture.newFuture<JSONObject>()

                // A null request body is sent as an empty JSON object.
                val requestBody = bikeAction.requestBody ?: JSONObject()

                val request = object : JsonObjectRequest(
                    Method.POST, requestUrl, requestBody, future, future) {
                    // Overriding getHeaders makes the bearer token the only header the request
                    // adds.
                    override fun getHeaders(): Map<String, String> {
                        val params = HashMap<String, String>()
                        params["Authorization"] = "Bearer $token"

                        return params
                    }
                }

                queue.add(request)

                // A timeout throws TimeoutException, which lands in the generic Exception branch
                // as AUTHENTICATE_ERROR with an empty message, so the cache fallback still
                // applies.
                val response = future.get(15000, TimeUnit.MILLISECONDS)

                // The JSONObject is turned into a string and parsed again with the library's
                // shared Gson instance to get the typed response.
                val element = BaseUtil.gson.fromJson<JsonElement>(response.toString(), JsonElement::class.java)
                val authResponse = BaseUtil.gson.fromJson<BikeControlAuthResponse>(element, BikeControlAuthResponse::class.java)

                if(authResponse == null){
                    callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal,
                        "no auth response received"))
                    return@Thread
                }

                val log = LogData()
                log.add("execTime", "${System.currentTimeMillis() - start} ms")
                log.add("BikeControlAuthResponse", authResponse.toString())
                log.add("authType", bikeAction.authType)
                Log.d(TAG, "bikeControl, auth OK", log)

                callback.onResponseReceived(authResponse)

            } catch (ex: ExecutionException){
                // RequestFuture wraps the VolleyError it received as the cause of the
                // ExecutionException.
                val tException: Throwable? = ex.cause

                val log = LogData()
                log.add("execTime", "${System.currentTimeMillis() - start} ms")

                if(tException != null && VolleyError::class.java.isAssignableFrom(tException::class.java)){
                    val volleyError = tException as VolleyError

                    // Errors without an HTTP response skip the status mapping and are reported as
                    // a generic AUTHENTICATE_ERROR further down.
                    if(volleyError.networkResponse != null){
                        val httpStatus = volleyError.networkResponse.statusCode

                        log.add("httpStatusCode", httpStatus)

                        // The raw response body, decoded as UTF-8, becomes the error message when
                        // decoding succeeds; otherwise each branch falls back to its own default
                        // text.
                        val errorMsg: String? = try {
                            String(volleyError.networkResponse.data, Charsets.UTF_8)
                        } catch (ex: Exception){
                            Log.w(TAG, ex, "failed to parse errorMsg", log)
                            null
                        }

                        when {
                            // Only 401 and 403 produce UNAUTHORIZED, the one code for which
                            // executeAuth refuses the cache fallback.
                            httpStatus == 401 || httpStatus == 403 -> {
                                Log.w(TAG, "bikeControlFactory, unauthorized", log)
                                callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.UNAUTHORIZED.numVal,
                                    errorMsg ?: "unauthorized"))
                                return@Thread
                            }
                            httpStatus == 404 -> {
                                Log.w(TAG, "bikeControlFactory, auth error", log)
                                callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal,
                                    errorMsg ?: "not found (404)"))
                                return@Thread
                            }
                            httpStatus == 409 -> {
                                Log.w(TAG, "bikeControlFactory, auth error", log)
                                callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal,
                                    errorMsg ?: "conflict (409)"))
                                return@Thread
                            }
                            // This range check comes after 404 and 409, so those two keep their
                            // own log text and default message. For example, a 400 with an
                            // undecodable body gives "client error (httpStatus:400)".
                            httpStatus in 400..499 -> {
                                Log.w(TAG, "bike auth, client error", log)
                                callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal,
                                    errorMsg ?: "client error (httpStatus:$httpStatus)"))
                                return@Thread
                            }
                            // For 503 the server's body is ignored and a fixed message is always
                            // sent.
                            httpStatus == 503 -> {
                                Log.w(TAG, "bike auth, service unavailable", log)
                                callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal,
                                    "service unavailable (503)"))
                                return@Thread
                            }
                            else -> {}
                        }
                    }
                }

                Log.w(TAG, ex, "authenticateUser error, executionException", log)
                callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, ""))
            } catch (ex: JSONException){
                val log = LogData()
                log.add("execTime", "${System.currentTimeMillis() - start} ms")
                Log.w(TAG, ex, "invalid json body received", log)
                callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal,
                    ""))
            } catch (ex: Exception){
                val log = LogData()
                log.add("execTime", "${System.currentTimeMillis() - start} ms")
                Log.w(TAG, ex, "authenticateUser error", log)
                callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal,
                    ""))
            } finally {
                // This also runs after the early return@Thread exits, so the queue is stopped on
                // every path that created one.
                requestQueue?.stop()
            }
        }
        // executeAuth returns right away, and the result arrives later through the callback.
        thread.start()
    }

}
