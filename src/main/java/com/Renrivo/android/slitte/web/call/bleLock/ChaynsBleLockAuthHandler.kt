/*
 * Requests an unlock key for a BLE lock from a remote backend over HTTP, and falls back on a
 * cached authorization when that request fails. requestUnlockKey first purges expired entries from
 * the shared cache singleton. executeRemoteAuth then builds a POST URL from the lock id or name,
 * the lock type, setUnlockKey and the qa flag, and runs a Volley request on its own thread,
 * waiting at most 15 seconds. Responses are cached when the bundle allows it and passed on. HTTP
 * errors are mapped to BleLockException types, and any error other than UNAUTHORIZED first tries a
 * valid cached entry.
 */
package com.Renrivo.android.slitte.web.call.bleLock

import android.os.Looper
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall.BleLockActionResult.BleLockException
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.BleLockActionBundle
import com.Renrivo.android.slitte.data.model.BleLockCachedEntry
import com.Renrivo.android.slitte.data.model.RemoteLockAuthResponse
import com.Renrivo.android.slitte.manager.LoginManager
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType.AUTHENTICATE_ERROR
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType.INVALID_PARAMETER
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType.UNAUTHORIZED
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.loggerInterface.LogData
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state besides a Gson instance; each remote request gets its own thread and its own
 * request queue.
 */
class ChaynsBleLockAuthHandler {

    val TAG = ChaynsBleLockAuthHandler::class.java.simpleName

    private val gson: Gson = Gson()

    fun requestUnlockKey(lockAction: BleLockActionBundle, callback: RemoteLockAuthResponse.Callback) {
        // Expired entries are purged before each request, ahead of any later cache write or
        // fallback lookup.
        ChaynsBleLockCachingFactory.getInstance().removeExpiredEntries()
        executeRemoteAuth(lockAction, object : RemoteLockAuthResponse.Callback {
            override fun onResponseReceived(isMultiSearch: Boolean, authResponse: RemoteLockAuthResponse?) {
                try {
                    // Only non-null responses are cached, so the multi-device-search shortcut,
                    // which reports a null response, never writes to the cache.
                    if (authResponse != null && lockAction.useCacheEntryIsAllowed()) {
                        val cachedEntry = BleLockCachedEntry(lockAction, authResponse)
                        ChaynsBleLockCachingFactory.getInstance().addOrUpdateEntry(cachedEntry)
                    }
                    callback.onResponseReceived(isMultiSearch, authResponse)
                } catch (e: Exception) {
                    Log.w(TAG, e, "onResponseReceived, onError exception")
                }
            }

            override fun onError(be: BleLockException?) {
                try {
                    // do only try to get a valid cached entry as fallback in case of lock error
                    // if produced error does has exceptionType UNAUTHORIZED forward it to callback (only lock can decide if an entry is valid)
                    if ((be == null || be.exceptionType != UNAUTHORIZED.numVal) && useCachedEntryIfPossible(lockAction, callback)) {
                        // do nothing, because using valid cached entry was possible
                        return
                    }
                    // Reached for UNAUTHORIZED errors and whenever no valid cached entry exists; a
                    // null be is forwarded unchanged.
                    callback.onError(be)
                } catch (e: Exception) {
                    Log.w(TAG, e, "requestUnlockKey, onError exception")
                }
            }
        })
    }

    /**
     * Returns true only after it has invoked the callback with the cached response, so a caller
     * that gets true must not call the callback again.
     */
    internal fun useCachedEntryIfPossible(lockAction: BleLockActionBundle, callback: RemoteLockAuthResponse.Callback): Boolean {
        val cachedEntryMatch = ChaynsBleLockCachingFactory.getInstance().getValidCachedEntry(lockAction)
        if (cachedEntryMatch != null) {
            ChaynsBleLockCachingFactory.getInstance().updateReferenceTime(cachedEntryMatch)
            val data = LogData()
            data.add("cachedEntry", gson.toJson(cachedEntryMatch))
            Log.i(TAG, "ble-lock, using cached entry", data)
            // The multi-search flag comes from the bundle, not from the cached entry.
            callback.onResponseReceived(lockAction.isMultiDeviceSearch, cachedEntryMatch.authResponse)
            return true
        }
        return false
    }

    /**
     * lockId takes precedence over lockName. The name is used only when the id is null or empty.
     */
    private fun executeRemoteAuth(lockAction: BleLockActionBundle, callback: RemoteLockAuthResponse.Callback) {
        var remoteLockUrl = ""
        val lockId = lockAction.lockId
        if (!lockId.isNullOrEmpty()) {
            remoteLockUrl = getAuthUrlByLockId(lockId, lockAction.lockType, lockAction.setUnlockKey, lockAction.qa)
        } else {
            val lockName = lockAction.lockName
            if (!lockName.isNullOrEmpty()) {
                remoteLockUrl = getAuthUrlByLockName(lockName, lockAction.lockType, lockAction.setUnlockKey, lockAction.qa)
            } else if (ChaynsBleLockFactoryV2.isMultiDeviceSearch(lockAction.lockId, lockAction.lockName)) {
                // Answers synchronously on the caller's thread, without any network call, and
                // reports isMultiSearch as true with no response.
                callback.onResponseReceived(true, null)
                return
            }
        }
        // A dedicated thread is needed because the future's get call below blocks until a result
        // arrives or the timeout expires.
        Thread {
            val startTime = System.currentTimeMillis()
            var httpStatusCode = -1
            var errorMsg: String? = null
            val future = RequestFuture.newFuture<JSONObject>()
            var queue: RequestQueue? = null
            try {
                // Looper.prepare throws if the thread already has a Looper, so it must run on this
                // fresh thread.
                Looper.prepare()
                // The queue lives only for this one request; the finally block cancels its
                // requests and stops it.
                queue = Volley.newRequestQueue(SlitteApp.getAppContext())
                val json = lockAction.requestBody
                // A null requestBody is sent as an empty JSON object, while a malformed body
                // throws a JSONException that is reported as INVALID_PARAMETER. The future acts as
                // both the success listener and the error listener, so Volley failures come back
                // as an ExecutionException from get.
                val jsonRequest = object : JsonObjectRequest(Request.Method.POST, remoteLockUrl, if (json != null) JSONObject(json) else JSONObject(), future, future) {}
                queue.add(jsonRequest)
                //RequestFuture will block forever until there is any valid result set.
                //Therefore we do not want to wait forever
                val response = future[15000, TimeUnit.MILLISECONDS]
                // The response is converted to a JsonElement and then mapped to
                // RemoteLockAuthResponse. A null mapping result is reported as AUTHENTICATE_ERROR.
                val json2 = BaseUtil.gson.fromJson(response.toString(), JsonElement::class.java)
                val resp = BaseUtil.gson.fromJson(json2, RemoteLockAuthResponse::class.java)
                if (resp != null) {
                    val logMsg = "execTime:  " + (System.currentTimeMillis() - startTime) + " ms, RemoteLockAuthResponse: " + resp
                    Log.d(TAG, logMsg)
                    callback.onResponseReceived(false, resp)
                } else {
                    Log.w(TAG, "no auth response received")
                    callback.onError(BleLockException(AUTHENTICATE_ERROR.numVal, ""))
                }
            } catch (executionException: ExecutionException) {
                // Status-specific handling only applies to VolleyErrors that carry a
                // networkResponse. Other errors keep httpStatusCode at -1 and use the generic
                // path.
                if (executionException.cause is VolleyError) {
                    val volleyError = executionException.cause as VolleyError
                    if (volleyError.networkResponse != null) {
                        httpStatusCode = volleyError.networkResponse.statusCode
                        try {
                            // When the body decodes, even to an empty string, it becomes the
                            // message, and the elvis defaults below apply only when it stays null.
                            errorMsg = String(volleyError.networkResponse.data, Charsets.UTF_8)
                        } catch (e: Exception) {
                            Log.w(TAG, e, "failed to parse errorMsg")
                        }
                        // UNAUTHORIZED is the one type that requestUnlockKey forwards without
                        // trying the cache.
                        if (httpStatusCode == 401 || httpStatusCode == 403) {
                            Log.w(TAG, "remoteLock, unauthorized (httpStatus: $httpStatusCode)")
                            callback.onError(BleLockException(UNAUTHORIZED.numVal, errorMsg
                                    ?: ""))
                            return@Thread
                        }
                        // 409 is checked before the general 4xx range so that it gets its own
                        // default message.
                        if (httpStatusCode == 409) {
                            Log.w(TAG, "remoteLock, conflict (httpStatus: $httpStatusCode)")
                            callback.onError(BleLockException(AUTHENTICATE_ERROR.numVal, errorMsg
                                    ?: "conflict (409)"))
                            return@Thread
                        }
                        // For example, a 404 without a decodable body yields "client error
                        // (httpStatus:404)".
                        if (httpStatusCode >= 400 && httpStatusCode < 500) {
                            Log.w(TAG, "remoteLock, client error (httpStatus: $httpStatusCode)")
                            callback.onError(BleLockException(AUTHENTICATE_ERROR.numVal, errorMsg
                                    ?: "client error (httpStatus:$httpStatusCode)"))
                            return@Thread
                        }
                        // Other 5xx statuses, such as 500, fall through to the generic
                        // AUTHENTICATE_ERROR below along with the logged execution time.
                        if (httpStatusCode == 503) {
                            Log.e(TAG, "remoteLock, server is unavailable (can't exec auth)")
                            callback.onError(BleLockException(AUTHENTICATE_ERROR.numVal, "service unavailable (503)"))
                            return@Thread
                        }
                    }
                }
                val logData = LogData().add("info", "execTime:  " + (System.currentTimeMillis() - startTime) + " ms: " + ", httpStatusCode: " + httpStatusCode)
                Log.w(TAG, executionException, "authenticateUser error , executionException", logData)
                callback.onError(BleLockException(AUTHENTICATE_ERROR.numVal, ""))
            } catch (e: JSONException) {
                val logData = LogData().add("info", "execTime:  " + (System.currentTimeMillis() - startTime) + " ms")
                Log.w(TAG, e, "invalid json body required", logData)
                callback.onError(BleLockException(INVALID_PARAMETER.numVal, ""))
            } catch (e: Exception) {
                val logData = LogData().add("info", "execTime:  " + (System.currentTimeMillis() - startTime) + " ms")
                Log.w(TAG, e, "authenticateUser error", logData)
                callback.onError(BleLockException(AUTHENTICATE_ERROR.numVal, ""))
            } finally {
                // Runs on every path, including early returns, so pending requests are dropped and
                // the queue's threads stop.
                queue?.cancelAll(RequestQueue.RequestFilter { true })
                queue?.stop()
            }
        }.start()
    }

    private fun getAuthUrlByLockId(lockId: String, lockType: Int, setUnlockKey: Boolean, qa: Boolean): String {
        // For example, lockId "abc", lockType 1 and setUnlockKey true give the prefix followed by
        // "/id/abc/open?lockType=1&setUnlockKey=true".
        return getRemoteLockBackendUrlPrefix(qa) + "/id/" + lockId + "/open" + getAuthQueryParameter(lockType, setUnlockKey)
    }

    private fun getAuthUrlByLockName(lockName: String, lockType: Int, setUnlockKey: Boolean, qa: Boolean): String {
        return getRemoteLockBackendUrlPrefix(qa) + "/name/" + lockName + "/open" + getAuthQueryParameter(lockType, setUnlockKey)
    }

    /**
     * lockType is omitted for LOCK_TYPE__BOTH, and setUnlockKey appears only when true. For
     * example, lockType 0 with setUnlockKey false leaves just "?", which is returned as an empty
     * string.
     */
    private fun getAuthQueryParameter(lockType: Int, setUnlockKey: Boolean): String {
        var queryParameter = "?"
        if (lockType != LOCK_TYPE__BOTH) {
            queryParameter += "lockType=$lockType"
        }
        if (setUnlockKey) {
            // A length above 1 means a parameter already follows the "?", so a separator is
            // needed.
            if (queryParameter.length > 1) {
                queryParameter += "&"
            }
            queryParameter += "setUnlockKey=" + setUnlockKey
        }
        if (queryParameter.length > 1) {
            return queryParameter
        }
        return ""
    }

    private fun getRemoteLockBackendUrlPrefix(qa: Boolean): String {
        return if (qa) {
            URL_PREFIX_REMOTE_LOCK_BACKEND_QA
        } else URL_PREFIX_REMOTE_LOCK_BACKEND
    }

    companion object {
        /**
         * Lock type values sent as the lockType parameter; 0 adds no parameter at all.
         */
        val LOCK_TYPE__BOTH = 0
        val LOCK_TYPE__UAC = 1
        val LOCK_TYPE__SHARING = 2

        private const val URL_PREFIX_REMOTE_LOCK_BACKEND_QA = "https://qa.backend.example/RemoteLockBackend/v1.0/lock"
        private const val URL_PREFIX_REMOTE_LOCK_BACKEND = "https://api.backend.example/RemoteLockBackend/v1.0/lock"

        /**
         * Read from LoginManager on every access rather than stored.
         */
        val tobitUserId: Int
            get() = LoginManager.getInstance().currentTobitUserId

        /**
         * Re-evaluated on every access from the current network availability.
         */
        val isOffline: Boolean
            get() = !NetworkUtils.isNetworkAvailable()
    }
}
