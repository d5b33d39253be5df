/*
 * Sets up a lock in three stages: it looks up or creates the lock's record in a remote backend
 * over HTTP, pairs with the device over Bluetooth through DeviceControlApp, and then writes the
 * capabilities the device reports back to the backend. assembleLock drives the flow, and
 * createOrGetLock moves the blocking Volley requests onto a new worker thread. The Bluetooth stage
 * is started from the response callback on that worker thread. The caller's callback is invoked
 * many times: once when the keys are known, once per mapped Bluetooth progress event, and once for
 * the final result. Each failure is turned into an AssembleViansLockResult carrying a numeric
 * error code by the returnErrorCallback overloads.
 */
package com.Renrivo.android.slitte.web.call

import android.os.Looper
import com.Renrivo.android.chayns.calls.action.general.AssembleViansLockCall
import com.Renrivo.android.chayns.calls.action.general.AssembleViansLockCall.AssembleViansLockResult
import com.Renrivo.android.chayns.calls.action.general.AssembleViansLockCall.AssembleViansLockResult.BleLockException
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.RemoteLockCreateResponse
import com.Renrivo.android.slitte.data.model.RemoteLockPatchResponse.PatchLockCallback
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.web.call.bleLock.ChaynsBleLockFactoryV2
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.facebook.internal.Utility
import com.google.gson.JsonElement
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleMatchMode
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleScanMode
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandSettings
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType
import com.renrivo.labs.deviceControlLibrary.DeviceControlApp
import com.renrivo.labs.deviceControlLibrary.ModuleType
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.labs.vianslock.ViansLockState.ViansLockData
import com.renrivo.loggerInterface.LogData
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

/**
 * Holds no per-call state apart from the fixed command settings and the backend URL prefix, so
 * concurrent assembleLock calls share only these read-only fields and the device factory.
 */
class ChaynsViansLockAssembleFactory(chaynsBleDevicesFactory: ChaynsBleDevicesFactory) {
    private val TAG: String = ChaynsViansLockAssembleFactory::class.java.simpleName

    // the device control logic
    private val chaynsBleDevicesFactory = chaynsBleDevicesFactory

    // the authentication backend URL
    private val authUrl = ChaynsBleLockFactoryV2.getRemoteLockBackendUrlPrefix(false)

    /**
     * Every command that assembleLock builds uses these settings, passed positionally to
     * DeviceCommandSettings, with a low-latency scan and aggressive match mode.
     */
    private val moduleCommandSettings: DeviceCommandSettings = DeviceCommandSettings(
        15000, 15000, 15000, 10000, 5,
        BleScanMode.LOW_LATENCY, BleMatchMode.AGGRESSIVE, 5, false)

    /**
     * assemble a vians lock
     *
     * step 1: create or get remote lock from lock backend (authId, unlockId and lockId)
     * step 2: discover lock and create pairing from authId (pairing button must be pressed while discover)
     * step 3: update lock capabilities (fingerprint or nfc support)
     *
     */
    fun assembleLock(call: AssembleViansLockCall, callback: Callback<AssembleViansLockCall.AssembleViansLockResult>) {
        // This catch only covers work done synchronously here, such as validation and starting the
        // worker thread. The backend callbacks run later on the worker thread and need their own
        // try/catch.
        try {
            //Parsing der Parameter
            val lockId = call.lockId
            val lockName = call.lockName

            // Null and empty values are both rejected. The caller then gets exactly one
            // INVALID_PARAMETER error result, and no backend or Bluetooth work starts.
            if (lockId == null || lockName == null || Utility.isNullOrEmpty(lockId) || Utility.isNullOrEmpty(lockName)) {
                returnErrorCallback(callback, ProgressErrorType.INVALID_PARAMETER, "lockId or lockName is not set.")
                return
            }

            // The callback below runs on the worker thread started by createOrGetLock, after
            // either the GET or the fallback POST has returned lock data that passed
            // checkValidLockData.
            createOrGetLock(call.callingCode, lockId, lockName, object: RemoteLockCreateResponse.CreateLockCallback {
                override fun onResponseReceived(response: RemoteLockCreateResponse) {
                    try {
                        // step 1: lock created or lock already there
                        val unlockKey: String = response.unlockKey
                        val authKey: String = response.authKey

                        // step 2: connect with lock
                        val moduleType = ModuleType.ViansLock

                        // Without a DeviceControlApp instance this returns before LOCK_CREATED.
                        // The callback then receives an error result.
                        val deviceControlApp : DeviceControlApp = chaynsBleDevicesFactory.deviceControlAppInstance ?: run {
                            returnErrorCallback(callback, ProgressErrorType.UNHANDLED_EXCEPTION, "device control app is not available")
                            return
                        }
                        deviceControlApp.getModule(moduleType).settings.validateBookingUrl = ""

                        // step 2a: create device command
                        val module = getBleLockModuleBooking(lockId, lockName)
                        // The backend keys are handed to the lock as action parameters, unlockKey
                        // under 302 and authKey under 303, next to the fixed actions 300 and 304.
                        val deviceActions : Array<DeviceAction> = arrayOf(
                            DeviceAction(300, "123456"),
                            DeviceAction(302, unlockKey),
                            DeviceAction(303, authKey),
                            DeviceAction(304, 1))
                        val deviceCommand = DeviceCommand(moduleType, module, moduleCommandSettings, deviceActions)
                        // This first result reports LOCK_CREATED together with both keys before
                        // any Bluetooth work starts, so the caller holds the keys even if scanning
                        // or pairing fails later.
                        val res = AssembleViansLockCall.AssembleViansLockResult()
                        res.unlockKey = unlockKey
                        res.authKey = authKey
                        res.progressType = AssembleViansLockCall.AssembleViansLockResult.ProgressType.LOCK_CREATED.ordinal
                        callback.callback(res)

                        // step 2b: connect with lock
                        deviceControlApp.executeCommand(deviceCommand) { progress ->
                            if (progress != null) {
                                // The progress lambda may fire many times for one command. Each
                                // event that maps to a result type produces one more callback to
                                // the caller.
                                Log.v(TAG, "executeCommand, progressType: " + progress.progressType)

                                val progressType = progress.progressType
                                // Only library progress types listed here reach the caller, and
                                // any other type returns from the lambda without a callback.
                                // ON_CONNECTED and ON_CONNECTION_READY both map to CONNECTED, so
                                // the caller can see CONNECTED twice in a row.
                                val resultProgressType = when (progressType) {
                                    ProgressType.ON_SCAN_STARTED -> AssembleViansLockCall.AssembleViansLockResult.ProgressType.SEARCHING
                                    ProgressType.ON_DEVICE_FOUND -> AssembleViansLockCall.AssembleViansLockResult.ProgressType.FOUND
                                    ProgressType.ON_CONNECTING -> AssembleViansLockCall.AssembleViansLockResult.ProgressType.CONNECTING
                                    ProgressType.ON_CONNECTED, ProgressType.ON_CONNECTION_READY -> AssembleViansLockCall.AssembleViansLockResult.ProgressType.CONNECTED
                                    ProgressType.ON_COMMAND_FINISHED -> AssembleViansLockCall.AssembleViansLockResult.ProgressType.COMMAND_EXECUTED
                                    ProgressType.ON_COMMAND_ERROR -> AssembleViansLockCall.AssembleViansLockResult.ProgressType.ERROR
                                    else -> return@executeCommand
                                }

                                // check for pairing mode on device found
                                if(progressType == ProgressType.ON_DEVICE_FOUND) {
                                    // The device counts as in pairing mode only when its data is
                                    // present and pairingMode is true. A null device, null data or
                                    // a null flag all give false.
                                    val pairingModeSet : Boolean = (progress.device?.data?.let { deviceData -> (deviceData as ViansLockData).pairingMode == true }) ?: false
                                    if(!pairingModeSet) {
                                        // This throw leaves the lambda before any result is built,
                                        // so no FOUND result is sent for a device that is not in
                                        // pairing mode.
                                        throw DeviceException(ProgressErrorType.PAIRING_BUTTON_NOT_PRESSED, "the pairing button was not pressed")
                                    }
                                }

                                // on error
                                var bleLockException: BleLockException? = null
                                val deviceException = progress.deviceException
                                // lockException is filled only for ERROR events that carry a
                                // device exception. When that exception has no message, the
                                // message falls back to the exception type's text.
                                if (resultProgressType == AssembleViansLockCall.AssembleViansLockResult.ProgressType.ERROR && deviceException != null) {
                                    bleLockException = BleLockException(
                                        deviceException.exceptionType.numVal,
                                        deviceException.message ?: deviceException.exceptionType.toString())
                                    }

                                // create the result
                                val res = AssembleViansLockCall.AssembleViansLockResult()
                                res.unlockKey = unlockKey
                                res.authKey = authKey
                                res.progressType = resultProgressType.ordinal
                                res.lockException = bleLockException

                                // step 3: update lock capabilities (fingerprint or nfc support)
                                if (resultProgressType == AssembleViansLockCall.AssembleViansLockResult.ProgressType.COMMAND_EXECUTED) {
                                    // The cast is nullable, so a missing data object leaves both
                                    // flags null, and updateLock then skips the request.
                                    val viansLockData = progress.device.data as ViansLockData?
                                    res.fingerprintSupported = viansLockData?.fingerprintSupported
                                    res.nfcSupported = viansLockData?.nfcSupported
                                    updateLock(lockId, res.fingerprintSupported, res.nfcSupported, object: PatchLockCallback {
                                        override fun onSuccess() {
                                            callback.callback(res)
                                        }

                                        override fun onError(error: BleLockException?) {
                                            returnErrorCallback(callback, CustomProgressErrorType.UpdateFeatureFlagsFailed.numVal, "failed to set fingerprintSupported and nfcSupported in backend")
                                        }

                                    })
                                }
                                else {
                                    // return execution result
                                    callback.callback(res)
                                }
                            }
                        }
                    }
                    catch (ex: Exception) {
                        // This reports exceptions raised while handling the backend response or
                        // starting the command, for example a missing login manager.
                        returnErrorCallback(callback, ProgressErrorType.UNHANDLED_EXCEPTION, "exception in chaynsCall: " + ex.message)
                    }
                }

                // Any failure of the GET followed by the fallback create ends up here. The
                // backend's code and message are passed on unchanged.
                override fun onError(lockException: AssembleViansLockResult.BleLockException) {
                    // exit on error
                    returnErrorCallback(callback, lockException)
                }
            })
        }
        catch (ex: Exception) {
            //Fehlermeldung bei einem unbehandelten Fehler
            returnErrorCallback(callback, ProgressErrorType.UNHANDLED_EXCEPTION, "exception in chaynsCall: " + ex.message)
        }
    }

    /**
     * This overload and the next both reduce their arguments to a numeric code and a message, then
     * delegate to the Int variant that builds and sends the result.
     */
    private fun returnErrorCallback(callback: Callback<AssembleViansLockCall.AssembleViansLockResult>, exception: BleLockException) {
        returnErrorCallback(callback, exception.exceptionType, exception.message)
    }

    private fun returnErrorCallback(callback: Callback<AssembleViansLockCall.AssembleViansLockResult>, exType: ProgressErrorType, exMessage: String?) {
        returnErrorCallback(callback, exType.numVal, exMessage)
    }

    /**
     * Every error result goes through here. The message defaults to an empty string, the code and
     * message are logged as a warning, and the result is sent once.
     */
    private fun returnErrorCallback(callback: Callback<AssembleViansLockCall.AssembleViansLockResult>, exType: Int, exMessage: String?) {
        //Fehlermeldung Slitte
        val cbError: AssembleViansLockResult = AssembleViansLockResult()
        // The error marker is the ERROR ordinal of BleLockActionResult.ProgressType.
        cbError.progressType = BleLockActionCall.BleLockActionResult.ProgressType.ERROR.ordinal
        cbError.lockException = BleLockException(exType, exMessage ?: "")

        //Logging
        val logData = LogData()
        logData.add("exType", exType)
        logData.add("exMessage", exMessage)
        Log.w(TAG, "returnErrorCallback", logData)
        callback.callback(cbError)
    }

    /**
     * The booking carries the lock id, its name and the current login token. If
     * LoginManager.getInstance() returns null, the !! throws a NullPointerException, which the
     * callers catch.
     */
    private fun getBleLockModuleBooking(lockId: String, name: String): DeviceBooking {
        val loginManager = LoginManager.getInstance()
        val tokens = loginManager!!.currentToken
        return DeviceBooking(
            "1",
            lockId, name,
            tokens,
            1, 2
        )
    }

    /**
     * Blocking Volley futures must not run on the main thread. Volley delivers responses through
     * the main looper, so a get() there would wait until it times out. For that reason the whole
     * lookup runs on a new thread.
     */
    private fun createOrGetLock(callingCode: String?, lockId: String, lockName: String, callback: RemoteLockCreateResponse.CreateLockCallback) {
        // run on a separate thread
        Thread {
            try {
                // Looper.prepare gives the worker thread a looper. It can be called only once per
                // thread, which holds here because the thread is new.
                Looper.prepare()
                // doRemoteLockBackendPostRequest takes the HTTP method as a parameter, so the
                // lookup is a GET on /id/<lockId>, uses no body and goes through the same response
                // validation as the create.
                doRemoteLockBackendPostRequest(Request.Method.GET, "/id/$lockId", null, object: RemoteLockCreateResponse.CreateLockCallback {
                    override fun onResponseReceived(response: RemoteLockCreateResponse) {
                        callback.onResponseReceived(response)
                    }

                    // Every GET failure, including 401, 404, timeouts and responses with invalid
                    // keys, falls back to creating the lock. The create runs nested inside the
                    // GET's error handling, so the GET's queue is stopped only after the create
                    // has finished.
                    override fun onError(lockException: AssembleViansLockResult.BleLockException) {
                        // getting the lock failed, try to create it
                        createLock(callingCode, lockId, lockName, callback)
                    }
                })
            }
            catch (ex: Exception) {
                // This catch covers exceptions thrown synchronously on the worker thread,
                // including those from Looper.prepare, and passes them to the caller's onError as
                // UNHANDLED_EXCEPTION.
                callback.onError(BleLockException(ProgressErrorType.UNHANDLED_EXCEPTION.numVal, ex.message?:""))
            }
        }.start()
    }

    /**
     * The create request runs on the calling thread and blocks it. In this class it is only called
     * from the createOrGetLock worker thread.
     */
    internal fun createLock(callingCode: String?, lockId: String, lockName: String, callback: RemoteLockCreateResponse.CreateLockCallback) {

        // create body
        val body = JSONObject()
        body.put("LockId", lockId)
        body.put("LockName", lockName)
        body.put("ShowName", lockName)
        // Android's JSONObject.put removes the key when the value is null, so a null callingCode
        // leaves CallingCode out of the body.
        body.put("CallingCode", callingCode)
        body.put("DeviceType", 4)
        body.put("PasswordSet", true)

        doRemoteLockBackendPostRequest(Request.Method.POST, "/create", body, callback)
    }

    /**
     * When both flags are null, no request is made and success is reported at once. Otherwise only
     * the non-null flags are sent. For example, fingerprint true and NFC null gives the body
     * {"FingerprintSupported":true}.
     */
    private fun updateLock(lockId: String, fingerprintSupported: Boolean?, nfcSupported: Boolean?, callback: PatchLockCallback) {
        if (fingerprintSupported == null && nfcSupported == null) {
            callback.onSuccess()
            return
        }

        // create body
        val body = JSONObject()
        if (fingerprintSupported != null) {
            body.put("FingerprintSupported", fingerprintSupported)
        }
        if (nfcSupported != null) {
            body.put("NfcSupported", nfcSupported)
        }

        doRemoteLockBackendPatchRequest("/id/$lockId", body, callback)
    }

    /**
     * This sends one request on a new RequestQueue and blocks for up to 15 seconds. It parses the
     * response into RemoteLockCreateResponse, checks it with checkValidLockData and reports the
     * outcome through exactly one call to callback. The callback runs inside this try block, so an
     * exception thrown by the callback is caught below and also reported through onError.
     */
    private fun doRemoteLockBackendPostRequest(method: Int, endpoint: String, jsonBody: JSONObject?, callback: RemoteLockCreateResponse.CreateLockCallback) {
        // execute request
        val startTime = System.currentTimeMillis()
        val logData = LogData()
        var queue: RequestQueue? = null
        try {
            queue = Volley.newRequestQueue(SlitteApp.appContext)
            val future: RequestFuture<JSONObject> = RequestFuture.newFuture()
            val url = this.authUrl + endpoint
            val request = JsonObjectRequest(method, url, jsonBody, future, future)
            queue.add(request)
            // When the timeout expires, a TimeoutException is thrown. It is not an
            // ExecutionException, so it reaches the generic catch and is reported as
            // AUTHENTICATE_ERROR with an empty message.
            val response = future[15000L, TimeUnit.MILLISECONDS] // jsonResponse
            // The JSON is converted twice: the org.json object is turned into text, parsed into a
            // Gson JsonElement, and then mapped onto RemoteLockCreateResponse.
            val createUserResponse = BaseUtil.gson.fromJson(BaseUtil.gson.fromJson(response.toString(), JsonElement::class.java), RemoteLockCreateResponse::class.java)
            if (createUserResponse == null) {
                Log.w(TAG, "no auth response received")
                callback.onError(BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, ""))
                return
            }
            logData.add("RemoteLockAuthResponse", createUserResponse.toString())
            logData.add("execTime", System.currentTimeMillis() - startTime)
            Log.d(TAG, "create lock OK", logData)

            // check for valid response data
            if (!checkValidLockData(createUserResponse)) {
                // A response that parsed but failed the key checks is reported as
                // INVALID_PARAMETER, which the GET path treats as a reason to create the lock.
                callback.onError(BleLockException(ProgressErrorType.INVALID_PARAMETER.numVal, "Ungültige Daten beim erstellen des Schlosses erhalten."))
                return
            }

            // return unlock and auth keys
            callback.onResponseReceived(createUserResponse)
        }
        catch (executionException: ExecutionException) {
            // auth request error
            val throwableCause = executionException.cause
            logData.add("execTime", System.currentTimeMillis() - startTime)
            // Only Volley errors that include an HTTP response are mapped by status. Network
            // errors without a response fall through to the generic AUTHENTICATE_ERROR below.
            if (throwableCause != null && VolleyError::class.java.isAssignableFrom(throwableCause.javaClass)) {
                val volleyError = throwableCause as VolleyError
                if (volleyError.networkResponse != null) {
                    val httpStatus = volleyError.networkResponse.statusCode
                    logData.add("httpStatus", httpStatus)
                    var errorMsg: String? = null
                    try {
                        // try parsing errorMsg
                        errorMsg = String(volleyError.networkResponse.data, Charsets.UTF_8)
                    }
                    catch (ex: Exception) {
                        Log.w(TAG, ex, "failed to parse errorMsg")
                    }
                    logData.add("errorMsg", errorMsg)
                    // The checks run in order. 401 and 403 map to UNAUTHORIZED. 409 is checked
                    // before the broader 4xx range so that it gets its own log line. Any other
                    // 4xx, such as 404, is a client error. 503 maps with a fixed message, and
                    // other statuses such as 500 fall through to the generic error.
                    if (httpStatus == 401 || httpStatus == 403) {
                        // unauthorized
                        Log.w(TAG, "remoteLock, unauthorized", logData)
                        callback.onError(BleLockException(ProgressErrorType.UNAUTHORIZED.numVal, errorMsg ?: ""))
                        return
                    }
                    if (httpStatus == 409) {
                        // conflict
                        Log.w(TAG, "remoteLock, conflict (httpStatus: $httpStatus)", logData)
                        callback.onError(BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, errorMsg ?: "conflict (409)"))
                        return
                    }
                    if (httpStatus in 400..499) {
                        // client error
                        Log.w(TAG, "remoteLock, client error (httpStatus: $httpStatus)", logData)
                        callback.onError(BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, errorMsg ?: "client error (httpStatus:$httpStatus)"))
                        return
                    }
                    if (httpStatus == 503) {
                        // unavailable
                        Log.e(TAG, "remoteLock, server is unavailable (can't exec auth)", logData)
                        callback.onError(BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, "service unavailable (503)"))
                        return
                    }
                }
            }
            Log.w(TAG, executionException, "authenticateUser error , executionException", logData)
            callback.onError(BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, ""))
        }
        catch (jsonEx : JSONException) {
            Log.w(TAG, jsonEx, "invalid json body required", logData)
            callback.onError(BleLockException(ProgressErrorType.INVALID_PARAMETER.numVal, ""))
        }
        catch (rEx : Exception) {
            //Exception
            Log.w(TAG, rEx, "authenticateUser error", logData)
            callback.onError(BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, ""))
        }
        finally {
            // Each call creates its own queue, which is stopped here whatever the outcome. This
            // happens only after the callback has already run inside the try block.
            queue?.stop()
        }
    }

    /**
     * This follows the same blocking pattern and status mapping as doRemoteLockBackendPostRequest,
     * but sends a PATCH and reports plain success or failure.
     */
    private fun doRemoteLockBackendPatchRequest(endpoint: String, jsonBody: JSONObject?, callback: PatchLockCallback) {
        // execute request
        val startTime = System.currentTimeMillis()
        val logData = LogData()
        var queue: RequestQueue? = null
        try {
            queue = Volley.newRequestQueue(SlitteApp.appContext)
            val future : RequestFuture<JSONObject> = RequestFuture.newFuture()
            val url = this.authUrl + endpoint
            val request = JsonObjectRequest(Request.Method.PATCH, url, jsonBody, future, future)
            queue.add(request)
            // The response body is discarded. Completing within 15 seconds without an error is
            // what counts as success.
            future.get(15000L, TimeUnit.MILLISECONDS)
            logData.add("execTime", System.currentTimeMillis() - startTime)
            Log.v(TAG, "doRemoteLockBackendPatchRequest finished", logData)
            callback.onSuccess()
        }
        catch (executionException: ExecutionException) {
            // auth request error
            val throwableCause = executionException.cause
            logData.add("execTime", System.currentTimeMillis() - startTime)
            if (throwableCause != null && VolleyError::class.java.isAssignableFrom(throwableCause.javaClass)) {
                val volleyError = throwableCause as VolleyError
                if (volleyError.networkResponse != null) {
                    val httpStatus = volleyError.networkResponse.statusCode
                    logData.add("httpStatus", httpStatus)
                    var errorMsg: String? = null
                    try {
                        // try parsing errorMsg
                        errorMsg = String(volleyError.networkResponse.data, Charsets.UTF_8)
                    }
                    catch (ex: Exception) {
                        Log.w(TAG, ex, "failed to parse errorMsg")
                    }
                    logData.add("errorMsg", errorMsg)
                    if (httpStatus == 401 || httpStatus == 403) {
                        // unauthorized
                        Log.w(TAG, "remoteLock, patch request, unauthorized", logData)
                        // A 401 or 403 here becomes UNAUTHORIZED, but assembleLock's onError
                        // ignores the code and always reports the custom -1 code.
                        callback.onError(BleLockException(ProgressErrorType.UNAUTHORIZED.numVal, errorMsg ?: ""))
                        return
                    }
                    if (httpStatus == 409) {
                        // conflict
                        Log.w(TAG, "remoteLock, patch request, conflict (httpStatus: $httpStatus)", logData)
                        callback.onError(BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, errorMsg ?: "conflict (409)"))
                        return
                    }
                    if (httpStatus in 400..499) {
                        // client error
                        Log.w(TAG, "remoteLock, patch request, client error (httpStatus: $httpStatus)", logData)
                        callback.onError(BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, errorMsg ?: "client error (httpStatus:$httpStatus)"))
                        return
                    }
                    if (httpStatus == 503) {
                        // unavailable
                        Log.e(TAG, "remoteLock,, patch request server is unavailable (can't exec auth)", logData)
                        callback.onError(BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, "service unavailable (503)"))
                        return
                    }
                }
            }
            Log.w(TAG, executionException, "authenticateUser error , executionException", logData)
            callback.onError(BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, ""))
        }
        catch (jsonEx : JSONException) {
            Log.w(TAG, jsonEx, "invalid json body required", logData)
            callback.onError(BleLockException(ProgressErrorType.INVALID_PARAMETER.numVal, ""))
        }
        catch (rEx : Exception) {
            //Exception
            Log.w(TAG, rEx, "authenticateUser error", logData)
            callback.onError(BleLockException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, ""))
        }
        finally {
            queue?.stop()
        }
    }

    /**
     * Response data is valid only when all three fields are non-empty, the unlock key is exactly 6
     * characters long and the auth key is exactly 24. For example, a 23-character authKey makes it
     * return false, and the caller then reports INVALID_PARAMETER.
     */
    private fun checkValidLockData(response:RemoteLockCreateResponse?): Boolean {
        val validData = response != null
                && !Utility.isNullOrEmpty(response.authKey)
                && !Utility.isNullOrEmpty(response.unlockKey)
                && !Utility.isNullOrEmpty(response.lockId)
                && response.unlockKey?.length == 6
                && response.authKey?.length == 24
        if (!validData) {
            val logData = LogData()
            if (response != null) {
                // log only the key lengths, not the keys themselves
                logData.add("authKeyLength", response.authKey?.length)
                logData.add("unlockKeyLength", response.unlockKey?.length)
                logData.add("lockId", response.lockId)
            }
            else {
                // A null response is logged as a null entry, since there are no lengths to record.
                logData.add("response", response)
            }
            Log.w(TAG, "invalid create response received from backend", logData)
            return false
        }
        return true
    }

    /**
     * Holds error codes local to this class that are not in ProgressErrorType. Its only value, -1,
     * marks a failed capability patch after a successful pairing.
     */
    private enum class CustomProgressErrorType(val numVal:Int){
        UpdateFeatureFlagsFailed(-1);
    }
}
