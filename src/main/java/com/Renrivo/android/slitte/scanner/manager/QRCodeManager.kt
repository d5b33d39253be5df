/*
 * Turns a scanned QR code URL into an in-app action, or hands it back to the activity.
 * receiveQrCode filters the URL with shouldProcessCode. Codes it rejects go straight to
 * SlitteActivity.sendQRScannerResult; the rest are resolved by an authenticated GET whose JSON
 * becomes a ChaynsCode. That code then goes either to a caller-supplied permanentAction or to
 * handleChaynsCode, which runs site, tapp, dialog and document scanner actions directly;
 * request-type codes instead post to the code's requestUrl, and handlePostResponse interprets the
 * returned action. OkHttp callbacks run off the main thread, so the dialogs and actions started
 * from them are posted back with runOnUiThread, and the wait cursor shown before a lookup or POST
 * is hidden in its callbacks.
 */
package com.Renrivo.android.slitte.scanner.manager

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.extensions.extractQRCodeFromUrl
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.helpers.webdialog.WebDialogUtil
import com.Renrivo.android.helpers.webdialog.confirm.OnConfirmDialogResultCallback
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.documentscanner.DocumentScannerActivity
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.qrscanner.ChaynsCCActionResponse
import com.Renrivo.android.slitte.qrscanner.ChaynsCode
import com.Renrivo.android.slitte.scanner.views.CameraPreview
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import unnamed.Blescan

/**
 * Bound to one SlitteActivity, which it uses for results, the wait cursor, dialogs and navigation.
 * It holds a single permanentAction and two long-lived HTTP clients, so one instance carries state
 * from one scan to the next.
 */
class QRCodeManager(private val activity: SlitteActivity) {

    /**
     * Callback that takes over resolved codes instead of handleChaynsCode. receiveQrCode replaces
     * it on every code it processes, so passing null there switches back to the default handling.
     * Its third argument comes from codeOpensDialog.
     */
    private var permanentAction: ((result: Intent, chaynsCode: ChaynsCode, showInOverlay: Boolean) -> Unit)? = null

    /**
     * Entry point for each scan. The result intent carries the raw URL under INTENT_QR_CODE_RESULT
     * and is set as the activity result before any filtering, so rejected and failed codes leave
     * that result behind too.
     */
    fun receiveQrCode(qrCodeUrl: String, permanentAction: ((result: Intent, chaynsCode: ChaynsCode, showInOverlay: Boolean) -> Unit)? = null) {
        val resultIntent = Intent()
        val bundle = Bundle()
        bundle.putString(INTENT_QR_CODE_RESULT, qrCodeUrl)
        resultIntent.putExtras(bundle)
        activity.setResult(CameraPreview.requestImageCapture, resultIntent)

        // Codes the app does not resolve itself still get the vibration feedback and are handed
        // back unchanged.
        if (!shouldProcessCode(qrCodeUrl)) {
            codeDetected(qrCodeUrl)
            handleScanResult(resultIntent, qrCodeUrl)
            return
        }
        // Stored before the request so the asynchronous onResponse sees the action that belongs to
        // this scan.
        this.permanentAction = permanentAction
        // With a permanentAction, feedback waits until onResponse has checked the code against the
        // open dialog and fragment, so ignored rescans stay silent.
        if (permanentAction == null) {
            codeDetected(qrCodeUrl)
        }
        // Hidden again in both callbacks of getCodeInformation.
        activity.showWaitCursor()
        getCodeInformation(qrCodeUrl, resultIntent)
    }

    /**
     * Looked up from the activity on the first vibration only.
     */
    private val vibrator: Vibrator by lazy { activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }

    /**
     * Kept apart from chaynsCodeClient, so cancelAll on the code client never touches these
     * uploads.
     */
    private val dataDirtClient: OkHttpClient = OkHttpClient()
    private val chaynsCodeClient: OkHttpClient = OkHttpClient()

    /**
     * Resolves the code id taken from the URL with a GET to the configured code endpoint, sending
     * the current login token. On status 200 the trimmed JSON body becomes a ChaynsCode whose
     * description and raw fields are filled locally. Other status codes and parse errors hand the
     * id back through handleScanResult.
     */
    private fun getCodeInformation(qrCodeUrl: String, resultIntent: Intent) {
        val chaynsCodeStr = qrCodeUrl.extractQRCodeFromUrl()
        // No extractable id means there is nothing to look up, so the URL is handed back as it is.
        if (chaynsCodeStr == null) {
            Log.w("ExecuteQrEvent", "Missing code for request", LogData().add("qrCodeUrl", qrCodeUrl)) // todo keep data
            handleScanResult(resultIntent, qrCodeUrl)
            return
        }
        // Cancels any lookup still in flight, so only the latest scan resolves. The cancelled
        // calls end in onFailure with a cancel message and are only logged.
        chaynsCodeClient.dispatcher.cancelAll()
        val url =
            ServerURL.rest(activity.resources.getString(R.string.chayns_codes_url_release) + chaynsCodeStr)
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", SlitteApp.getUserAgent())
            .header("Authorization", "Bearer " + LoginManager.getInstance().currentToken)
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .header("Connection", "Keep-Alive")
            .header("Keep-Alive", "timeout=10")
            .build()
        // Both callbacks run on an OkHttp worker thread, not the UI thread.
        chaynsCodeClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d(TAG, e, "code request failed")
                // Cancellations and dropped connections are expected here (see cancelAll above)
                // and are only logged. Any other failure shows the network error dialog on the UI
                // thread.
                if (e.message?.contains("cancel", true) == true
                    || e.message == "Socket closed"
                    || e.message == "exhausted all routes"
                ) {
                    Log.w("ExecuteQrEvent", e, "Failed to resolve code") // todo keep data
                } else {
                    activity.runOnUiThread {
                        NativeDialog.Builder(activity)
                            .setMessage(
                                TextStrings.QRScanner.resolveError + " " + TextStrings.QRScanner.resolveErrorNetworkExtra
                            )
                            .addButton(TextStrings.General.ok) { }
                            .build()
                            .show()
                    }
                    Log.e("ExecuteQrEvent", e, "Failed to resolve code") //  todo keep data
                }
                CoroutineScope(Dispatchers.IO).launch { }

                // For every kind of failure, the wait cursor is hidden on the main looper after a
                // 50 ms delay.
                Handler(Looper.getMainLooper()).postDelayed({
                    activity.hideWaitCursor()
                }, 50)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // Hidden first, so it goes away whatever the outcome below.
                    activity.hideWaitCursor()
                    val chaynsCode = ChaynsCode()
                    chaynsCode.responseCode = response.code
                    if (response.code == 200 && response.body != null) {
                        val responseBody = response.body?.string()
                        if (responseBody != null) {
                            // Trims every leading and trailing character up to and including the
                            // space character, so whitespace and control characters around the
                            // JSON are dropped before Gson parses it.
                            val jsonString = responseBody.trim { it <= ' ' }
                            val gson = Gson()
                            val newChaynsCode =
                                gson.fromJson(jsonString, ChaynsCode::class.java)
                            newChaynsCode.description = TextStrings.QRScanner.codeFound
                            // raw holds the extracted id, not the scanned URL; preparePostRequest
                            // later opens raw in the external browser for foreign sites.
                            newChaynsCode.raw = chaynsCodeStr

                            var handled = false
                            // let is inline, so each return inside this when leaves onResponse
                            // entirely. handled stays false, but the !handled branch is never
                            // reached, so the scan is dropped without vibration or hand-back.
                            permanentAction?.let {
                                // a permanentAction is set
                                // check if urls contains chayns.cc, otherwise no code is send to permanent action
                                when {
                                    // With a permanentAction, only URLs that contain the
                                    // short-code host are passed on.
                                    !qrCodeUrl.contains("chayns.cc") -> {
                                        Log.i(
                                            "DetectQrEvent",
                                            "Permanent Mode prevent scan because no cc code detected."
                                        )
                                        return
                                    }
                                    // Skips a code that the currently shown web dialog already
                                    // holds, so repeated scans of the code behind an open dialog
                                    // are ignored.
                                    WebDialogWrapper.getInstance()?.isWebDialogShown == true
                                            && WebDialogWrapper.getInstance()?.hasQrCode(newChaynsCode.code) == true -> {
                                        Log.i(
                                            "DetectQrEvent",
                                            "Permanent Mode prevent scan because WebDialog is open."
                                        )
                                        return
                                    }
                                    // Same rule for the location fragment: a shown fragment opened
                                    // for this exact code ignores rescans of it.
                                    activity.navigationManager.chaynsLocationFragment?.isShown == true
                                            && newChaynsCode.code == activity.navigationManager.chaynsLocationFragment?.fragmentQrCode -> {
                                        Log.i(
                                            "DetectQrEvent",
                                            "Permanent Mode prevent scan because fragment has same qr code."
                                        )
                                        return
                                    }
                                }
                                // The feedback deferred in receiveQrCode happens only after the
                                // code has passed all three checks.
                                codeDetected(qrCodeUrl)
                                activity.runOnUiThread {
                                    it(
                                        resultIntent,
                                        newChaynsCode,
                                        codeOpensDialog(newChaynsCode)
                                    )
                                }
                                handled = true
                            }
                            // Default path. It runs on the UI thread because handleChaynsCode
                            // shows dialogs and opens views, and it falls back to handing the id
                            // back if that throws.
                            if (!handled) {
                                activity.runOnUiThread {
                                    try {
                                        handleChaynsCode(resultIntent, newChaynsCode)
                                    } catch (e: Exception) {
                                        Log.w(TAG, e, "Unhandled error while processing code response")
                                        handleScanResult(resultIntent, chaynsCodeStr)
                                    }
                                }
                            }
                            // Ends here after a parsed 200 body. A 200 whose body string is null
                            // leaves onResponse without any further action.
                            return
                        }
                    } else {
                        // Non-200 status: the body is closed unread and the extracted id is handed
                        // back.
                        response.close()
                        handleScanResult(resultIntent, chaynsCodeStr)
                    }
                } catch (e: Exception) {
                    // Catches Gson errors and anything else thrown while parsing on the callback
                    // thread, then hands the id back.
                    Log.w(TAG, e, "Unhandled error while processing code response")
                    handleScanResult(resultIntent, chaynsCodeStr)
                }
            }
        })
    }

    /**
     * Tells the permanentAction whether the code will show an overlay. REQUEST counts only when a
     * messageBefore text is set, the six listed types always count, and any other type never does.
     * Example: a REQUEST code with a blank messageBefore gives false.
     */
    private fun codeOpensDialog(chaynsCode: ChaynsCode): Boolean {
        return when (chaynsCode.type) {
            CameraPreview.ChaynsCodeType.REQUEST.value -> {
                !(chaynsCode.messageBefore.isNullOrBlank())
            }
            CameraPreview.ChaynsCodeType.PERSON.value,
            CameraPreview.ChaynsCodeType.FIXEDTRANSACTION.value,
            CameraPreview.ChaynsCodeType.SHOPORTRANSACTION.value,
            CameraPreview.ChaynsCodeType.SENDMONEYTOLOCATION.value,
            CameraPreview.ChaynsCodeType.DIALOGIFRAME.value,
            CameraPreview.ChaynsCodeType.DIALOGIFRAMEWITHTAPPFALLBACK.value
            -> true
            else -> false
        }
    }

    /**
     * Scan feedback: the BLE hook followed by the vibration.
     */
    private fun codeDetected(code: String) {
        scanBleDevicesForQrCode(code)
        vibrate()
    }

    private fun vibrate() {
        try {
            // One 200 ms pulse at the device's default strength, passed with alarm usage
            // attributes.
            val effect = VibrationEffect.createOneShot(
                200,
                VibrationEffect.DEFAULT_AMPLITUDE
            )
            vibrator.vibrate(
                effect,
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build()
            )
        } catch (e: Exception) {
            // Any failure is printed and swallowed, so scanning continues without feedback.
            e.printStackTrace()
        }
    }

    /**
     * Hands the result back to the activity with the id extracted from the given string. That id
     * may be null when none can be extracted.
     */
    private fun handleScanResult(resultIntent: Intent, qrCodeUrl: String) {
        activity.sendQRScannerResult(resultIntent, qrCodeUrl.extractQRCodeFromUrl())
    }

    /**
     * Decides whether the app resolves the code itself; false means the caller hands it back
     * unresolved. Blank input and scans taken for a web view callback are never resolved here.
     */
    private fun shouldProcessCode(qrCodeUrl: String): Boolean {
        if (qrCodeUrl.isBlank()) {
            return false
        }
        if (activity.isChaynsWebViewCallback()) {
            return false
        }
        var code = qrCodeUrl
        if (!code.startsWith("https://")) {
            code = "https://$code"
        }
        // Voucher query strings written with ':' instead of '=' are normalised first; for example
        // '/gutschein?c:42' becomes '/gutschein?c=42', so the voucher test below matches both
        // forms.
        code = code.replace("voucher?c:", "voucher?c=")
        code = code.replace("/gutschein?c:", "/gutschein?c=")
        code = code.replace("/gutscheine?c:", "/gutscheine?c=")

        val voucher = code.contains("/voucher?c=")
                || code.contains("/voucher/")
                || code.contains("/gutschein?c=")
                || code.contains("/gutscheine?c=")

        // Order matters: quiz hosts, the bare wayter path, foreign hosts and vouchers are all
        // rejected before any id is extracted.
        return when {
            code.contains("stadtquiz.de") || code.contains("wmw-quiz.de") -> false
            code == "https://chayns.cc/wayter" -> false
            !code.contains("chayns.cc") || voucher -> false
            else -> {
                val codeId = code.extractQRCodeFromUrl()
                when {
                    // Codes without an id stay with the caller, as do codes with a path part of
                    // five digits, a dash and five digits (for example '/12345-67890') and the
                    // listed path kinds. Only what remains is resolved over the network.
                    codeId == null -> false
                    "/[0-9]{5}-[0-9]{5}".toRegex().containsMatchIn(code) -> false
                    code.contains("chayns.cc/pc/") -> false
                    code.contains("chayns.cc/key/") -> false
                    code.contains("/login/") -> false
                    code.contains("/person/") -> false
                    code.contains("/ticket/") -> false
                    code.contains("/device/") -> false
                    code.contains("/djukeboxlogin/") -> false
                    code.contains("/djukebox/") -> false
                    else -> true
                }
            }
        }
    }


    /**
     * Runs a resolved code. It is public; with vibrate true it also gives the scan vibration,
     * which the call from getCodeInformation leaves off.
     */
    fun handleChaynsCode(result: Intent, chaynsCode: ChaynsCode, vibrate: Boolean = false) {
        if (vibrate) {
            vibrate()
        }
        // Cleared before any branch, including the forceWeb hand-back.
        activity.lastVisitedUrl = null
        // forceWeb always hands the code back. canProcessCodeType is consulted only to log that
        // the app could have run it.
        if (chaynsCode.forceWeb) {
            if (canProcessCodeType(chaynsCode.type)) {
                Log.i(
                    "ExecuteQrEvent",
                    "ForceWeb flag is active but code type can be executed in app.",
                    LogData().add("type", chaynsCode.type)
                ) // todo keep data
            }
            activity.sendQRScannerResult(result, chaynsCode.code)
            return
        }
        // Every type other than REQUEST goes to executeQrCode. REQUEST codes first ask for
        // confirmation when messageBefore has text, then go to preparePostRequest.
        if (chaynsCode.type != CameraPreview.ChaynsCodeType.REQUEST.value) {
            executeQrCode(result, chaynsCode)
        } else {
            if (!TextUtils.isEmpty(chaynsCode.messageBefore)) {
                chaynsCode.messageBefore?.let { messageBefore ->
                    WebDialogUtil.createConfirmWebDialog(
                        activity,
                        "",
                        messageBefore,
                        TextStrings.General.yes,
                        TextStrings.General.no,
                        object : OnConfirmDialogResultCallback {
                            // A denial only logs: no request, hand-back or tracking entry follows.
                            override fun onResult(confirmButtonType: Int) {
                                // 1 is the confirm button
                                if (confirmButtonType == 1) {
                                    preparePostRequest(result, chaynsCode)
                                } else {
                                    // todo keep data
                                    Log.i(
                                        "ExecuteQrEvent",
                                        "Execute in app.",
                                        LogData().add("message", "Type Request. Denied message before")
                                    )
                                }
                            }
                        },
                        chaynsCode.code
                    )
                }
            } else {
                preparePostRequest(result, chaynsCode)
            }
        }
    }

    /**
     * Types the app can run itself; this check is used only for the forceWeb log line.
     */
    private fun canProcessCodeType(type: Int): Boolean {
        return when (type) {
            CameraPreview.ChaynsCodeType.REQUEST.value,
            CameraPreview.ChaynsCodeType.SITE.value,
            CameraPreview.ChaynsCodeType.TAPP.value,
            CameraPreview.ChaynsCodeType.DIALOGIFRAME.value,
            CameraPreview.ChaynsCodeType.OPEN_DOCUMENT_SCANNER.value,
            -> true
            else -> false
        }
    }


    /**
     * chayns code specifics
     */

    private fun executeQrCode(resultIntent: Intent, chaynsCode: ChaynsCode) {
        // Dispatches by type. Every branch except REQUEST falls through to sendCodeTrackingEntry
        // at the end, including the fallback hand-backs.
        when (chaynsCode.type) {
            // REQUEST returns before tracking; handleChaynsCode sends this type to
            // preparePostRequest and never here.
            CameraPreview.ChaynsCodeType.REQUEST.value -> {
                return
            }
            CameraPreview.ChaynsCodeType.SITE.value -> {
                // SITE needs both locationInfo and a non-empty siteId. Otherwise the code is
                // handed back, with both values logged.
                if (chaynsCode.locationInfo != null && !TextUtils.isEmpty(chaynsCode.siteId)) {
                    CoroutineScope(Dispatchers.Default).launch { }
                } else {
                    Log.i(
                        "ExecuteQrEvent",
                        "Could not execute in app. Fallback",
                        LogData().add("codetype", chaynsCode.type).add("siteId", chaynsCode.siteId).add("hasLocationInfo", chaynsCode.locationInfo != null)
                    ) // todo keep data
                    activity.sendQRScannerResult(resultIntent, chaynsCode.code)
                }
            }
            CameraPreview.ChaynsCodeType.TAPP.value -> {
                // Same requirements and fallback as SITE.
                if (chaynsCode.locationInfo != null && !TextUtils.isEmpty(chaynsCode.siteId)) {
                    CoroutineScope(Dispatchers.Default).launch { }
                } else {
                    Log.i(
                        "ExecuteQrEvent",
                        "Could not execute in app. Fallback",
                        LogData().add("codetype", chaynsCode.type).add("siteId", chaynsCode.siteId).add("hasLocationInfo", chaynsCode.locationInfo != null)
                    ) // todo keep data
                    activity.sendQRScannerResult(resultIntent, chaynsCode.code)
                }
            }
            CameraPreview.ChaynsCodeType.DIALOGIFRAME.value,
            CameraPreview.ChaynsCodeType.DIALOGIFRAMEWITHTAPPFALLBACK.value -> {
                Log.i("ExecuteQrEvent", "Execute in app.", LogData().add("message", "ExecuteQrCode. DIALOGIFRAME")) // todo keep data
                try {
                    // A null dialogIframeConfig opens nothing. Otherwise the config JSON gets the
                    // code's dialogIframeUrl under url before the dialog is built, and invalid
                    // JSON is only logged.
                    chaynsCode.dialogIframeConfig?.let { config ->
                        val dialogIframeConfig = JSONObject(config)
                        dialogIframeConfig.put("url", chaynsCode.dialogIframeUrl)
                        WebDialogUtil.createWebDialogJson(activity, dialogIframeConfig, null, chaynsCode.code)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, e, "Error parsing DialogIframeConfig")
                }
            }
            CameraPreview.ChaynsCodeType.OPEN_DOCUMENT_SCANNER.value -> {
                Log.i("ExecuteQrEvent", "Execute in app.", LogData().add("message", "ExecuteQrCode. OPEN_DOCUMENT_SCANNER")) // todo keep data
                // The document scanner starts only when the activity's code web view holds an
                // IChaynsWebView. Otherwise nothing happens apart from tracking.
                val intWebView = activity.chaynsCodesWebView?.chaynsWebView
                if (intWebView is IChaynsWebView) {
                    DocumentScannerActivity.launchWithUpload(activity, true, null, null)
                }
            }
            else -> {
                // Unknown types fall back to the activity with the code.
                Log.i("ExecuteQrEvent", "Code type not supported in app. Fallback", LogData().add("codetype", chaynsCode.type)) // todo keep data
                activity.sendQRScannerResult(resultIntent, chaynsCode.code)
            }
        }

        sendCodeTrackingEntry(chaynsCode)
    }

    /**
     * REQUEST codes run in the app only when their siteId equals the app's site id, ignoring case.
     * A different site opens raw in the browser via ACTION_VIEW, and a missing siteId shows the
     * resolve error dialog.
     */
    private fun preparePostRequest(resultIntent: Intent, chaynsCode: ChaynsCode) {
        if (!chaynsCode.siteId.isNullOrEmpty()) {
            // The !! holds because isNullOrEmpty has just ruled out null.
            if (chaynsCode.siteId!!.equals(SlitteApp.getSiteID(), ignoreCase = true)) {
                val token = LoginManager.getInstance().currentToken
                sendPostRequest(resultIntent, chaynsCode, token)
            } else {

                //This code needs a siteId other than the chayns site ID of the app, so open it in external browser
                val externalBrowser = Intent(Intent.ACTION_VIEW, Uri.parse(chaynsCode.raw))
                activity.startActivity(externalBrowser)
            }
        } else {
            // todo keep data
            Log.i(
                "ExecuteQrEvent",
                "Could not execute in app.",
                LogData()
                    .add("message", "Type Request. SiteId missing")
                    .add("code", chaynsCode.code)
            )
            NativeDialog.Builder(activity)
                .setMessage(TextStrings.QRScanner.resolveError)
                .addButton(TextStrings.General.ok) { }
                .build()
                .show()
        }
    }

    /**
     * Posts requestBody to requestUrl on a new client with the given bearer token, sending an
     * empty body when requestBody is null. A status below 400 reads the body and passes it to
     * handlePostResponse on the UI thread. A status of 400 or more shows the failure text through
     * showConfirmWebDialog, and a transport failure hands the code back.
     */
    private fun sendPostRequest(resultIntent: Intent, chaynsCode: ChaynsCode, token: String?) {
        val client = OkHttpClient()
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = chaynsCode.requestBody
        val body: RequestBody = if (requestBody != null) {
            requestBody.toRequestBody(mediaType)
        } else {
            RequestBody.create(null, ByteArray(0))
        }
        // Checked after the body is built: an empty or null requestUrl shows the error dialog
        // before any wait cursor appears.
        if (TextUtils.isEmpty(chaynsCode.requestUrl)) {
            NativeDialog.Builder(activity)
                .setMessage(TextStrings.QRScanner.resolveError)
                .addButton(TextStrings.General.ok) { }
                .build()
                .show()
            // todo keep data
            Log.i(
                "ExecuteQrEvent",
                "Could not execute in app.",
                LogData().add("message", "Type Request. RequestUrl missing")
            )
            return
        }
        // Null is already excluded above; the elvis only yields a non-null local.
        val requestUrl = chaynsCode.requestUrl ?: return
        val request: Request = Request.Builder()
            .header("Authorization", "Bearer $token")
            .header("User-Agent", SlitteApp.getUserAgent())
            .url(requestUrl)
            .head()
            .post(body)
            .build()
        activity.showWaitCursor()
        // Both callbacks hide the wait cursor shown just before.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w(TAG, e, "sendPostRequest onFailure")
                activity.sendQRScannerResult(resultIntent, chaynsCode.code)
                activity.hideWaitCursor()
            }

            override fun onResponse(call: Call, response: Response) {
                Log.d(TAG, "sendPostRequest onResponse")
                // Recorded before branching, so showConfirmWebDialog can choose between success
                // and failure text.
                chaynsCode.responseCode = response.code
                activity.hideWaitCursor()
                if (response.code < 400) {
                    var responseBody: String? = null
                    if (response.body != null) {
                        try {
                            // A failed read leaves responseBody null, which handlePostResponse
                            // treats as a missing response.
                            responseBody = response.body?.string()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    activity.runOnUiThread { handlePostResponse(responseBody, chaynsCode, resultIntent) }
                } else {
                    response.close()
                    // todo keep data
                    Log.i(
                        "ExecuteQrEvent",
                        "Execute in app.",
                        LogData().add("message", "Type Request. Response code failed")
                    )
                    // responseCode is 400 or more here, so the dialog uses messageFailure.
                    activity.runOnUiThread { showConfirmWebDialog(chaynsCode) }
                }
            }
        })
    }

    /**
     * Reads the POST reply as a ChaynsCCActionResponse and runs its chaynsccAction. It checks, in
     * this order, for a same-site tab switch, a new site view, an iframe dialog, a message dialog
     * and a custom tab. Unusable replies show the success or failure text instead.
     */
    private fun handlePostResponse(
        responseBody: String?,
        chaynsCode: ChaynsCode,
        resultIntent: Intent
    ) {
        if (responseBody == null) {
            // todo keep data
            Log.i(
                "ExecuteQrEvent",
                "Execute in app.",
                LogData().add("message", "HandlePostResponse. Missing response")
            )
            // responseCode is below 400 on this path, so showConfirmWebDialog uses messageSuccess.
            showConfirmWebDialog(chaynsCode)
            sendCodeTrackingEntry(chaynsCode)
            return
        }
        val gson = Gson()
        try {
            // Same trimming as in getCodeInformation. A reply without any '{', such as a plain OK,
            // is not parsed and only gets the success text and tracking.
            val jsonString = responseBody.trim { it <= ' ' }

            //Json is an object
            if (!jsonString.contains("{")) {
                // todo keep data
                Log.i(
                    "ExecuteQrEvent",
                    "Execute in app.",
                    LogData()
                        .add("message", "HandlePostResponse. Failed json check")
                        .add("parsed", jsonString)
                )
                showConfirmWebDialog(chaynsCode)
                sendCodeTrackingEntry(chaynsCode)
                return
            }
            val action = gson.fromJson(jsonString, ChaynsCCActionResponse::class.java)
            if (action != null) {
                val chaynsccAction = action.chaynsccAction
                // No action object: the message dialog is shown, but unlike the other fallbacks no
                // tracking entry is sent.
                if (chaynsccAction == null) {
                    // todo keep data
                    Log.i(
                        "ExecuteQrEvent",
                        "Execute in app.",
                        LogData().add("message", "HandlePostResponse. Show ConfirmDialogb")
                    )
                    showConfirmWebDialog(chaynsCode)
                    return
                }
                // A location with a siteId takes precedence over every other action field.
                if (chaynsccAction.locationInfo != null && !TextUtils.isEmpty(
                        chaynsccAction.locationInfo!!.siteId
                    )
                ) {
                    val siteId = chaynsccAction.locationInfo!!.siteId
                    val tappId = chaynsccAction.tappId
                    val urlParam = chaynsccAction.urlParameter
                    // The same site as the app: switch to the tapp in place via onSelectTabEvent.
                    if (siteId != null && siteId.equals(SlitteApp.getSiteID(), ignoreCase = true)) {
                        // todo keep data
                        Log.i(
                            "ExecuteQrEvent",
                            "Execute in app.",
                            LogData().add("message", "HandlePostResponse. Select Tab Event")
                        )
                        activity.onSelectTabEvent(
                            OnSelectTapEvent(
                                tappId,
                                urlParam,
                                OnSelectTapEvent.TapEventType.TAPPID,
                                false,
                                false,
                                false
                            )
                        )
                    } else {
                        // todo keep data
                        Log.i(
                            "ExecuteQrEvent",
                            "Execute in app.",
                            LogData().add("message", "HandlePostResponse. Create Chayns Site")
                        )
                        // Another site: a bundle describes a new site view for
                        // createChaynsSiteView. The URL embeds siteId and tappId, and TAPP_ID_URL
                        // appends /tapp/<tappId> to it once more.
                        val bundle = Bundle()
                        val url = "https://sites.example/$siteId/tapp/index/$tappId"
                        bundle.putString("INTENT_EXTRA_URL_EXTERN", url)
                        bundle.putString("TAPP_ID_URL", "$url/tapp/$tappId")
                        bundle.putString("TAPP_ID", tappId.toString())
                        bundle.putString(
                            "TAPP_ADDITIONAL_PARAM",
                            chaynsccAction.urlParameter
                        )
                        bundle.putBoolean("INTENT_LOGIN", true)
                        bundle.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true)
                        bundle.putBoolean("BUNDLE_PREVENT_SWITCH", true)
                        bundle.putString(
                            "INTENT_EXTRA_TITLE",
                            chaynsccAction.locationInfo!!.locationName
                        )
                        // Colours without '#' get one, so ff0000 becomes #ff0000; colours that
                        // already contain '#' pass unchanged.
                        if (!TextUtils.isEmpty(chaynsccAction.locationInfo!!.color)) {
                            val color = chaynsccAction.locationInfo!!.color
                            bundle.putString(
                                "INTENT_MAIN_COLOR",
                                if (!color?.contains("#")!!) "#$color" else color
                            )
                        }
                        // colorMode is passed as its string form.
                        bundle.putString(
                            "INTENT_COLOR_MODE",
                            chaynsccAction.locationInfo!!.colorMode.toString() + ""
                        )
                        bundle.putString("INTENT_SITEID", siteId)
                        bundle.putString("SITE_TAPP_QRCODE", chaynsCode.code)

                        activity.createChaynsSiteView(bundle)
                    }
                } else if (chaynsccAction.dialogIFrameConfig != null) {
                    // todo keep data
                    Log.i(
                        "ExecuteQrEvent",
                        "Execute in app.",
                        LogData().add("message", "HandlePostResponse. Show WebDialog")
                    )
                    val dialogInterface = chaynsccAction.dialogIFrameConfig
                    // Invalid JSON throws into the catch below, which shows the message dialog
                    // instead.
                    val config = JSONObject(dialogInterface!!)
                    WebDialogUtil.createWebDialogJson(
                        activity,
                        config,
                        null,
                        chaynsCode.code
                    )
                } else if (!TextUtils.isEmpty(chaynsccAction.dialog)) {
                    // todo keep data
                    Log.i(
                        "ExecuteQrEvent",
                        "Execute in app.",
                        LogData().add(
                            "message",
                            "HandlePostResponse. Show ConfirmDialog for ccAction"
                        )
                    )
                    // OK-only dialog showing the action's text; the callback ignores the result.
                    WebDialogUtil.createConfirmWebDialog(
                        activity,
                        "",
                        chaynsccAction.dialog!!,
                        TextStrings.General.ok,
                        null,
                        object : OnConfirmDialogResultCallback {
                            override fun onResult(confirmButtonType: Int) {
                            }
                        },
                        chaynsCode.code
                    )
                } else if (!TextUtils.isEmpty(chaynsccAction.url)) {
                    // todo keep data
                    Log.i(
                        "ExecuteQrEvent",
                        "Execute in app.",
                        LogData().add("message", "HandlePostResponse. Open custom Tab")
                    )
                    SlitteApp.openCustomTabIntent(
                        activity,
                        false,
                        chaynsccAction.url
                    )
                } else {
                    // Nothing usable in the action: hand the code back and skip tracking.
                    activity.sendQRScannerResult(resultIntent, chaynsCode.code)
                    return
                }
            }
        } catch (e: Exception) {
            // todo keep data
            Log.e(
                "ExecuteQrEvent",
                e,
                "Execute in app.",
                LogData().add("message", "HandlePostResponse. Failed with exception")
            )
            // After an exception the method still reaches the tracking call below.
            showConfirmWebDialog(chaynsCode)
        }
        sendCodeTrackingEntry(chaynsCode)
    }

    /**
     * Picks messageFailure when responseCode is 400 or more and messageSuccess otherwise; a null
     * chaynsCode or responseCode counts as 400. An empty chosen text shows nothing, so code 500
     * with no messageFailure stays silent even when messageSuccess is set.
     */
    private fun showConfirmWebDialog(chaynsCode: ChaynsCode?) {
        val successMessage = chaynsCode?.messageSuccess
        val failureMessage = chaynsCode?.messageFailure
        val responseCode: Int = chaynsCode?.responseCode ?: 400
        val message = if (responseCode >= 400) failureMessage else successMessage
        if (!TextUtils.isEmpty(message)) {
            WebDialogUtil.createConfirmWebDialog(
                activity,
                "",
                message!!,
                TextStrings.General.ok,
                null,
                object : OnConfirmDialogResultCallback {
                    override fun onResult(confirmButtonType: Int) {
                    }
                },
                chaynsCode?.code
            )
        }
    }

    /**
     * Fire-and-forget tracking POST, sent only for code types in the fixed set below. The response
     * is closed unread and failures are ignored.
     */
    private fun sendCodeTrackingEntry(chaynsCode: ChaynsCode?) {
        if (chaynsCode != null && chaynsCode.type in intArrayOf(1, 2, 4, 11, 12)) {
            try {
                val client = OkHttpClient()
                // The target is the personId or, when that is empty and locationInfo exists, the
                // siteId together with the location name.
                var targetId: String? = chaynsCode.personId
                var targetName: String? = null
                if (TextUtils.isEmpty(targetId) && chaynsCode.locationInfo != null) {
                    targetId = chaynsCode.siteId
                    targetName = chaynsCode.locationInfo!!.locationName
                }
                // An empty target is logged, but the entry is still sent.
                if (TextUtils.isEmpty(targetId)) {
                    Log.e(
                        TAG,
                        "QR Code does not has targetId",
                        LogData().add("code", chaynsCode.code)
                    ) // todo keep data
                }
                var chaynsCodeName: String? = null
                val name = chaynsCode.name
                if (name != null) {
                    // name is escaped and quoted here because the JSON below inserts it without
                    // quotes, so a null name becomes a bare JSON null.
                    chaynsCodeName = "\"" + StaticMethods.escapeForJson(name) + "\""
                }
                if (targetName != null) {
                    targetName = StaticMethods.escapeForJson(targetName)
                }
                // Built by concatenation. code, targetId and targetName are wrapped in quotes as
                // they stand, so a null targetId or targetName is written as the quoted text null.
                val data = " {\n" +
                        "                    \"code\": \"" + chaynsCode.code + "\",\n" +
                        "                    \"codeType\": " + chaynsCode.type + ",\n" +
                        "                    \"name\": " + chaynsCodeName + ",\n" +
                        "                    \"targetId\": \"" + targetId + "\",\n" +
                        "                    \"targetName\": \"" + targetName + "\"\n" +
                        "                    } "
                val body =
                    data.toRequestBody("application/json; charset=utf-8".toMediaType())
                val request = Request.Builder()
                    .url(ServerURL.rest("https://webapi.backend.example/ChaynsCodeAdministration/v1.0/tracking"))
                    .header("User-Agent", SlitteApp.getUserAgent())
                    .header(
                        "Authorization",
                        "Bearer " + LoginManager.getInstance().currentToken
                    )
                    .header("Accept", "application/json")
                    .post(body)
                    .build()
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                    }

                    override fun onResponse(call: Call, response: Response) {
                        response.close()
                    }
                })
            } catch (e: Exception) {
                // Errors while building the request are printed and logged; nothing is retried.
                e.printStackTrace()
                Log.e(TAG, e, "sendCodeTracking exception") // todo keep data
            }
        }
    }


    /**
     * DataDirt
     */

    private fun scanBleDevicesForQrCode(
        qrCodeUrl: String
    ) {
        // BLE scanning is disabled
    }

    /**
     * Serialises a Blescan.Scan to protobuf bytes and posts them with the shared dataDirtClient.
     * The response is closed unread and failures are ignored.
     */
    private fun sendBleDevicesToDataDirt(
        scan: Blescan.Scan
    ) {
        val buffer = scan.toByteArray()
        val octetType: MediaType =
            "application/protobuf".toMediaType()
        val body = buffer.toRequestBody(octetType)
        val url = "https://cube.backend.example/datadirt/Scan"
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", SlitteApp.getUserAgent())
            .header(
                "Authorization",
                "Bearer " + LoginManager.getInstance().currentToken
            )
            .header("Content-Type", "application/protobuf")
            .post(body)
            .build()
        dataDirtClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }

    companion object {
        /**
         * Log tag for this manager, visible within the module.
         */
        internal const val TAG = "QRCodeManager"
        /**
         * Extra key under which receiveQrCode stores the raw scanned URL in the result intent.
         */
        private const val INTENT_QR_CODE_RESULT = "INTENT_QR_CODE_RESULT"
        private const val INTENT_QR_GEO_RESULT = "INTENT_QR_GEO_LATITUDE"
    }
}
