/*
 * Talks to a REST backend and a gRPC site-settings service on behalf of the app, and writes what
 * comes back into settings, preferences, the tab store and cached image files. Requests are
 * blocking OkHttp calls on clients whose interceptor adds the shared headers, while each request
 * adds its own bearer token. Several fetches share a rate-limit clock kept in the companion
 * object, so a repeat within four seconds is skipped for every instance. The tokens copied at
 * construction go stale until updateAccessToken is called, which rebuilds both clients. Results
 * reach the UI mostly through EventBus events rather than return values.
 */
package com.Renrivo.android.slitte.network

import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.Renrivo.android.api.base.Utils
import com.Renrivo.android.api.base.response.BaseResponse
import com.Renrivo.android.chayns.api.models.Image
import com.Renrivo.android.chayns.api.models.Suffix
import com.Renrivo.android.chayns.api.models.request.DeviceTokenRequest
import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse
import com.Renrivo.android.chayns.api.models.response.MyChaynsPushResponse
import com.Renrivo.android.chayns.api.models.response.PushSettingsResponse
import com.Renrivo.android.chayns.api.models.response.TappSuffixesResponse
import com.Renrivo.android.chayns.api.models.response.TappsResponse
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.extensions.getRequestId
import com.Renrivo.android.extensions.shutDownManagedChannel
import com.Renrivo.android.extensions.startServiceIntent
import com.Renrivo.android.slitte.BasicRequest
import com.Renrivo.android.slitte.Platform
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SiteSettingsServiceGrpc
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.amazon.AmazonMessageJobBase
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.data.model.FileUploadResponse
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnAppBackgroundUpdate
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent
import com.Renrivo.android.slitte.grpc.GrpcNoAuthClientInterceptor
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.MyChaynsPushManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService
import com.Renrivo.android.slitte.service.HuaweiMessageService
import com.Renrivo.android.slitte.service.ResourceService
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import com.renrivo.android.tobittextlib.TobitTextLib
import io.grpc.ClientInterceptor
import io.grpc.ManagedChannel
import io.grpc.Status
import io.grpc.StatusRuntimeException
import java.io.File
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer

/**
 * Holds two OkHttp clients, the cached tokens and lazily computed header values. Methods such as
 * savePushSettings, getTapps or sendFile call execute(), which blocks the calling thread, so they
 * must run off the Android main thread. getLocationSettings is the only method that moves its own
 * work to a background coroutine.
 */
@Suppress("BlockingMethodInNonBlockingContext")
class SlitteDataConnector : NetworkConnectorInterface() {

    /**
     * Client used with the web token; replaced by updateAccessToken whenever the login state
     * changes.
     */
    private lateinit var apiClient: OkHttpClient
    /**
     * Client used for requests that authorize with currentToken rather than the web token.
     */
    private lateinit var guardedApiClient: OkHttpClient
    /**
     * Token copied from LoginManager at construction and in updateAccessToken; requests read this
     * copy, not LoginManager, so it stays stale until updateAccessToken runs.
     */
    private var tobitAccessToken: String? = null
    private var currentToken: String? = null
    private var oldCurrentToken = ""

    /**
     * Read once on first use, and appContext must be set by then or the !! throws; the value goes
     * into the User-Agent header and into the hash behind apiToken.
     */
    private val udid: String by lazy {
        Settings.Secure.getString(SlitteApp.appContext!!.contentResolver, Settings.Secure.ANDROID_ID)
    }

    private val language: String by lazy {
        TobitTextLib.appLang
    }

    /**
     * Fixed number written after the slash in the User-Agent product token; it is not read from
     * the package info.
     */
    private val appVersion: Int by lazy {
        7214
    }

    private val gson: Gson by lazy {
        Gson()
    }

    /**
     * Value of the X-Api-Key header, computed once: the device id and the location id joined by a
     * dash, then passed through Utils.md5. For example, with device id "abc" and location id 378
     * the input is "abc-378".
     */
    private val apiToken: String by lazy {
        // Default location id, kept when the resources are unavailable or reading the integer
        // throws.
        var locationId = "378"
        try {
            if (SlitteApp.appContext?.resources != null) {
                locationId = SlitteApp.appContext!!.resources.getInteger(R.integer.locationid).toString()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.e(TAG, "ApiToken locationId failed")
            locationId = "378"
        }

        Utils.md5(udid + "-" + locationId)
    }

    /**
     * Appended to the User-Agent only when non-null; otherwise that part of the header is left
     * out.
     */
    private val installerSource: String? by lazy {
        SlitteApp.installerSource
    }

    /**
     * Runs after the property initializers above. The client getters below have no backing fields,
     * so calling them here is fine even though they are declared later.
     */
    init {
        // used for normal communication with slitte api
        tobitAccessToken = LoginManager.getInstance().webToken
        currentToken = LoginManager.getInstance().currentToken
        apiClient = okhttpClient
        guardedApiClient = okhttpGuardedClient
    }

    /**
     * A getter with no backing field, so every access builds a fresh client; the init block and
     * updateAccessToken store the result.
     */
    private val okhttpClient: OkHttpClient
        get() {
            val httpBuilder = OkHttpClient.Builder()

            // Overwrites User-Agent, Content-Type, API key and language on every outgoing request.
            // It adds no Authorization header; each call site adds that itself.
            httpBuilder.addInterceptor { chain ->
                val request = chain.request()
                chain.proceed(
                    request.newBuilder()
                        .header(
                            "User-Agent",
                            " chayns/" + appVersion
                                    + " (" + SYS_NAME + " " + Build.VERSION.RELEASE + ") " + udid + (installerSource?.let {
                                " $it"
                            }
                                ?: "")
                        )
                        .header("Content-Type", "application/json")
                        .header("X-Api-Key", apiToken)
                        .header("Accept-Language", language)
                        .method(request.method, request.body)
                        .build()
                )
            }

            return httpBuilder.build()
        }

    /**
     * Built the same way as okhttpClient; it is a separate instance so that the two clients can be
     * replaced independently.
     */
    private val okhttpGuardedClient: OkHttpClient
        get() {
            val httpBuilder = OkHttpClient.Builder()

            httpBuilder.addInterceptor { chain ->
                val request = chain.request()
                chain.proceed(
                    request.newBuilder()
                        .header(
                            "User-Agent",
                            " chayns/" + appVersion
                                    + " (" + SYS_NAME + " " + Build.VERSION.RELEASE + ") " + udid + (installerSource?.let {
                                " $it"
                            }
                                ?: "")
                        )
                        .header("Content-Type", "application/json")
                        .header("X-Api-Key", apiToken)
                        .header("Accept-Language", language)
                        .method(request.method, request.body)
                        .build()
                )
            }

            return httpBuilder.build()
        }

    /**
     * Base REST address, worked out on every access: the fixed prefix plus the location id integer
     * from resources, then passed through ServerURL.rest. Endpoint paths are appended after a
     * slash.
     */
    private val url: String
        get() {
            var url = "https://svc.example/v0.5/"
            try {
                if (SlitteApp.appContext != null) {
                    if (SlitteApp.appContext!!.resources != null) {
                        url += SlitteApp.appContext!!.resources.getInteger(R.integer.locationid)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e(TAG, "getUrl")
                // If reading the resource throws, the default location id is used, so the URL is
                // never left half-built.
                url = "https://svc.example/v0.5/378"
            }

            return ServerURL.rest(url)
        }

    /**
     * Saves the push settings to the server for the current locationId
     */
    fun savePushSettings() {
        try {

            // Nothing is sent while there are no local push settings, and the saved flag is left
            // unchanged.
            if (SettingsManager.getINSTANCE(SlitteApp.appContext).pushSettings != null) {

                var req: Request
                var resp: Response

                // Logged-in users store their settings under the user endpoint; otherwise they go
                // to the device endpoint. The JSON body is the same in both cases.
                if (LoginManager.getInstance().isLoggedIn()) {

                    // send the push settings to the server
                    val json =
                        gson.toJson(SettingsManager.getINSTANCE(SlitteApp.appContext).pushSettings)
                    val body = json.toRequestBody()

                    req = Request.Builder()
                        .url("${url}/User/PushSettings/")
                        .post(body)
                        .also {
                            if (LoginManager.getInstance().isLoggedIn())
                                it.header("Authorization", AUTH_HEADER + tobitAccessToken)
                        }
                        .build()
                    resp = apiClient.newCall(req).execute()

                } else {

                    // send the push settings to the server
                    val json =
                        gson.toJson(SettingsManager.getINSTANCE(SlitteApp.appContext).pushSettings)
                    val body = json.toRequestBody()

                    req = Request.Builder()
                        .url("${url}/DeviceSettings/PushSettings/")
                        .post(body)
                        .also {
                            if (LoginManager.getInstance().isLoggedIn())
                                it.header("Authorization", AUTH_HEADER + tobitAccessToken)
                        }
                        .build()
                    resp = apiClient.newCall(req).execute()
                }

                // Only 200 and 201 count as success. Any other code leaves the saved flag
                // untouched so the save can be retried later, and the request id is logged.
                if (resp.code == 200 || resp.code == 201) {
                    SettingsManager.getINSTANCE(SlitteApp.appContext).setPushSaved(true)
                } else {
                    Log.e(
                        TAG, "SlitteDataConnector - savePushSettings response code not valid",
                        LogData().add("code", resp.code).add("request_id", resp.getRequestId())
                    )
                }
            }

        } catch (ex: Exception) {
            // Network and serialization failures are only logged; the caller cannot see whether
            // the save worked.
            Log.w(TAG, ex, "SlitteDataConnector - savePushSettings was not successful")
        }
    }

    /**
     * Sends the myChayns push setting to the server
     */
    fun saveMyChaynsPush() {
        // Returns quietly unless there are contents to send, a user is logged in and the site
        // matches a fixed id.
        if (MyChaynsPushManager.getINSTANCE().myChaynsPushContents == null) {
            return
        }

        if (!LoginManager.getInstance().isLoggedIn()) {
            return
        }

        // The site id is split across two string resources; they are joined and compared, ignoring
        // case, with a fixed value, so the upload only runs for that one site.
        if ("${SlitteApp.appContext!!.getString(R.string.site_id1)}${SlitteApp.appContext!!.getString(R.string.site_id2)}".equals(
                "6002108989",
                ignoreCase = true
            ).not()
        ) {
            return
        }

        try {

            // send the push settings to the server
            val json =
                gson.toJson(MyChaynsPushManager.getINSTANCE().myChaynsPushContents)
            val body = json.toRequestBody()

            val req: Request = Request.Builder()
                .url("${url}/mychayns/push/")
                .post(body)
                .also {
                    if (LoginManager.getInstance().isLoggedIn())
                        it.header("Authorization", AUTH_HEADER + tobitAccessToken)
                }
                .build()
            val resp = apiClient.newCall(req).execute()

            if (resp.code == 200 || resp.code == 201) {
                // A successful upload sets the same pushSaved flag as savePushSettings.
                SettingsManager.getINSTANCE(SlitteApp.appContext).setPushSaved(true)
            } else {
                Log.e(
                    TAG, "SlitteDataConnector - saveMyChaynsPush response code not valid",
                    LogData().add("code", resp.code).add("request_id", resp.getRequestId())
                )
            }
        } catch (ex: Exception) {
            Log.w(TAG, ex, "SlitteDataConnector - saveMyChaynsPush was not successful")
        }
    }

    /**
     * Updates device token
     */
    fun saveDeviceToken(): Boolean {
        // Stays false unless a response with status 200, 201 or 204 arrives.
        var res = false

        var token: String?

        token = if (SlitteApp.isGooglePlayServicesAvailable()) {
            ChaynsFirebaseMessagingService.getTokenString(SlitteApp.appContext)
        } else if (HuaweiMessageService.isHuaweiServicesAvailable()) {
            null
        } else {
            try {
                if (AmazonMessageJobBase.isAmazonDevice()) {
                    null
                } else {
                    Log.e(TAG, "Missing GooglePlayServices and HuaweiMessageService or AmazonDeviceMessaging")
                    null
                }
            } catch (ex: NoClassDefFoundError) {
                ex.printStackTrace()
                Log.e(TAG, ex, "Missing GooglePlayServices and HuaweiMessageService or AmazonDeviceMessaging")
                null
            }
        }

        // Rate limit shared by every instance. For example, with the last call at 10000 ms and now
        // at 13000 ms, 3000 < 4000, so this call returns false without sending anything. The
        // timestamp is set before the request, so a failed request also blocks retries for four
        // seconds.
        synchronized(deviceTokenLock) {
            val now = Calendar.getInstance().timeInMillis
            if (now - lastDeviceTokenTimestamp < DEVICE_TOKEN_TIMEOUT) {
                Log.v(TAG, "saveDeviceToken called twice in 5 seconds")
                return false
            }
            lastDeviceTokenTimestamp = now
        }

        // Stays null when building or executing the request throws, which makes the method return
        // false.
        var resp: Response? = null
        try {
            val deviceTokenRequest = DeviceTokenRequest(token, null)
            val json = gson.toJson(deviceTokenRequest)
            val body = json.toRequestBody()

            val req: Request = Request.Builder()
                .url("${url}/DeviceSettings/")
                .post(body)
                .also {
                    if (LoginManager.getInstance().isLoggedIn())
                        it.header("Authorization", AUTH_HEADER + tobitAccessToken)
                }
                .build()

            resp = apiClient.newCall(req).execute()
        } catch (ex: Exception) {
            Log.w(TAG, ex, "SlitteDataConnector - saveDeviceToken was not successful")
        }

        if (resp != null) {
            Log.v(TAG, "SaveDeviceTokenResponse: ", LogData().add("response", resp.code))
            // Codes of 400 and above are logged as errors. Codes from 300 to 399, and success
            // codes other than 200, 201 and 204, are neither logged as errors nor treated as
            // success.
            if (resp.code >= 400) {
                Log.e(
                    TAG, "SlitteDataConnector - saveDeviceToken response code not valid",
                    LogData().add("code", resp.code).add("request_id", resp.getRequestId())
                )
            }

            res = resp.code == 200 || resp.code == 201 || resp.code == 204
        }

        return res
    }

    /**
     * Updates the latest device settings
     */
    fun getDeviceSettings(): Unit? {
        // Same four-second window as saveDeviceToken, with its own lock and timestamp. A skipped
        // call returns Unit just like a completed one.
        synchronized(deviceSettingsLock) {
            val now = Calendar.getInstance().timeInMillis
            if (now - lastDeviceSettingsTimestamp < DEVICE_SETTINGS_TIMEOUT) {
                Log.v(TAG, "getDeviceSettings called twice in 5 seconds!")
                return Unit
            }
            lastDeviceSettingsTimestamp = now
        }

        // The fetch is skipped completely when the location id resource equals 378, the same
        // default that apiToken and url fall back to.
        if (SlitteApp.appContext!!.resources.getInteger(R.integer.locationid) != 378) {
            try {
                val req: Request = Request.Builder()
                    .url("${url}/DeviceSettings/")
                    .also {
                        if (LoginManager.getInstance().isLoggedIn())
                            it.header("Authorization", AUTH_HEADER + currentToken)
                    }
                    .build()
                val resp = guardedApiClient.newCall(req).execute()

                // Non-2xx responses are dropped without a log entry; only successful bodies are
                // parsed.
                if (!resp.isSuccessful || resp.body == null) {
                    return Unit
                }

                val json = resp.body?.string() ?: return Unit
                val response = gson.fromJson(json, DeviceSettingsResponse::class.java)

                // Settings are stored only when checkResponse passes, meaning isSuccess is true
                // and data is present.
                if (checkResponse(response)) {
                    SettingsManager.getINSTANCE(SlitteApp.appContext).saveDeviceSettingsResponse(response)
                } else {
                    Log.e(
                        TAG,
                        "SlitteDataConnector - getDeviceSettings response code not valid",
                        LogData().add("code", resp.code).add("request_id", resp.getRequestId())
                    )
                }
            } catch (ex: Exception) {
                Log.w(TAG, ex, "SlitteDataConnector - getDeviceSettings was not successful")
            }
        }
        return Unit
    }

    fun getLocationSettings(): Boolean {
        // Work runs in a new IO-dispatcher coroutine that nothing holds a reference to, so it
        // cannot be cancelled. The method returns before the fetch finishes.
        CoroutineScope(Dispatchers.IO).launch {
            var channel: ManagedChannel? = null
            try {
                val interceptor: ClientInterceptor = GrpcNoAuthClientInterceptor()

                // Each call opens its own channel, without user authentication; it is shut down
                // after the try/catch, whether the call succeeded or not.
                channel =
                    ServerURL.grpcChannel("rpc.example")
                        .userAgent(SlitteApp.getUserAgent())
                        .intercept(interceptor)
                        .idleTimeout(2, TimeUnit.MINUTES)
                        .build()

                val siteSettingsStub = SiteSettingsServiceGrpc.newBlockingStub(channel)
                val siteSettings = siteSettingsStub.getSettings(
                    BasicRequest.newBuilder().setSiteId(SlitteApp.getSiteID())
                        .setPlatform(Platform.PLATFORM_APP).build()
                )

                // Logo data is cached in preferences as the JSON of an Image. If the design has no
                // logo, the cached entry is cleared further down.
                if (siteSettings.data.design.logoImage != null) {

                    val logoImageOld = Preferences.getPreference(
                        SlitteApp.appContext,
                        "PREF_ACTIONBAR_LOGO_IMAGE_DATA",
                        null
                    )?.let {
                        gson.fromJson(it, Image::class.java)
                    }

                    val logoImage = Image().apply {
                        url = siteSettings.data.design.logoImage.url
                        height = siteSettings.data.design.logoImage.height
                        width = siteSettings.data.design.logoImage.width
                        // The etag is read as an integer version number; an empty etag counts as
                        // 0.
                        timestamp = if (siteSettings.data.design.logoImage.etag.isNotEmpty()) {
                            val etag = siteSettings.data.design.logoImage.etag
                            etag.toInt()
                        } else {
                            0
                        }
                    }

                    // The new logo replaces the cached one only if nothing is cached or its
                    // version is higher. For example, cached 5 and server 7 gives a save, while
                    // server 5 or 3 keeps the old entry.
                    if (logoImageOld == null || logoImage.timestamp > logoImageOld.timestamp) {
                        Preferences.setPreference(
                            SlitteApp.appContext,
                            "PREF_ACTIONBAR_LOGO_IMAGE_DATA",
                            gson.toJson(logoImage)
                        )
                    }
                } else {
                    Preferences.setPreference(SlitteApp.appContext, "PREF_ACTIONBAR_LOGO_IMAGE_DATA", null)
                }

                if (siteSettings.data.design.splashImage != null) {

                    val savedTimestamp =
                        Preferences.getPreference(
                            SlitteApp.appContext,
                            "splashscreen_picture_timestamp",
                            0
                        )
                    // As with the logo, the splash image version comes from its etag, and an empty
                    // etag means 0.
                    val timestamp: Int = if (siteSettings.data.design.splashImage.etag.isNotEmpty()) {
                        val etag = siteSettings.data.design.splashImage.etag
                        etag.toInt()
                    } else {
                        0
                    }
                    val urlString = siteSettings.data.design.splashImage.url

                    // A version of 0 or an empty URL means there is no usable splash image, so the
                    // cached file and its stored version are removed.
                    if (timestamp == 0 || TextUtils.isEmpty(urlString)) {
                        Preferences.removePreference(
                            SlitteApp.appContext,
                            "splashscreen_picture_timestamp"
                        )
                        FileManager.deleteFile(
                            FileManager.getImagePath(
                                SlitteApp.appContext,
                                FileManager.eImageTypes.SplashscreenImage,
                                "splashscreen_image.png"
                            )
                        )
                    } else {
                        if (timestamp != savedTimestamp && !TextUtils.isEmpty(urlString)) {
                            // The download starts 3000 ms later on a new Timer thread. The version
                            // is stored only if loadImageFromServer reports success, so a failed
                            // download is retried on the next call. Nothing is scheduled when the
                            // version is unchanged.
                            Timer("SplashImage-Timer").schedule(
                                object : TimerTask() {
                                    override fun run() {
                                        // load image from server and set new timestamp
                                        if (loadImageFromServer(
                                                urlString,
                                                FileManager.getImagePath(
                                                    SlitteApp.appContext,
                                                    FileManager.eImageTypes.SplashscreenImage,
                                                    "splashscreen_image.png"
                                                )
                                            )
                                        )
                                            Preferences.setPreference(
                                                SlitteApp.appContext,
                                                "splashscreen_picture_timestamp",
                                                timestamp
                                            )
                                    }
                                }, 3000
                            )
                        }
                    }
                } else {
                    Preferences.removePreference(SlitteApp.appContext, "splashscreen_picture_timestamp")
                    FileManager.deleteFile(
                        FileManager.getImagePath(
                            SlitteApp.appContext,
                            FileManager.eImageTypes.SplashscreenImage,
                            "splashscreen_image.png"
                        )
                    )
                }

                if (siteSettings.data.design.headerBackgroundImage != null) {
                    // we have a background image

                    // get the timestamp of the current saved background image
                    val currentImageTimestamp = Preferences.getPreference(
                        SlitteApp.appContext,
                        "app_background_timestamp",
                        -1
                    )

                    // check if our background image exists
                    val bgFile = File(
                        FileManager.getImagePath(
                            SlitteApp.appContext,
                            FileManager.eImageTypes.BackgroundImage,
                            "app_background.png"
                        )
                    )

                    // Stays 0 when the etag is empty, so any stored version of 0 or more counts as
                    // up to date.
                    var backgroundImageTimestamp = 0

                    if (siteSettings.data.design.headerBackgroundImage.etag.isNotEmpty()) {
                        val etag = siteSettings.data.design.headerBackgroundImage.etag
                        backgroundImageTimestamp = etag.toInt()
                    }

                    // If the file exists and the stored version is at least the server's, the
                    // local image is reused and only the update event is posted. For example,
                    // stored 4 and server 4 means no download. A stored value of -1 (none saved)
                    // always leads to a download, as long as a URL is given.
                    if (bgFile.exists()
                        && currentImageTimestamp >= backgroundImageTimestamp
                    ) {
                        // load background image from local data storage
                        EventBus.getInstance().post(OnAppBackgroundUpdate(true))
                    } else if (!TextUtils.isEmpty(siteSettings.data.design.headerBackgroundImage.url)) {
                        // download the missing background image
                        val serverUrl = siteSettings.data.design.headerBackgroundImage.url

                        // Same delayed download as the splash image. The version is saved and the
                        // event posted only after a successful write, so the UI is never pointed
                        // at a missing file.
                        Timer("AppBackgroundImage-Timer").schedule(
                            object : TimerTask() {
                                override fun run() {
                                    // load image from url and set new timestamp
                                    if (loadImageFromServer(
                                            serverUrl,
                                            FileManager.getImagePath(
                                                SlitteApp.appContext,
                                                FileManager.eImageTypes.BackgroundImage,
                                                "app_background.png"
                                            )
                                        )
                                    ) {
                                        Preferences.setPreference(
                                            SlitteApp.appContext,
                                            "app_background_timestamp",
                                            backgroundImageTimestamp
                                        )

                                        EventBus.getInstance().post(OnAppBackgroundUpdate(true))
                                    }
                                }
                            }, 3000
                        )
                    }
                } else {
                    // delete the background image and timestamp
                    if (Preferences.exists(
                            SlitteApp.appContext,
                            "app_background_timestamp"
                        )
                    ) {
                        // The file is deleted, and the event sent, only when a version was stored
                        // before, so repeated calls without a background image post no further
                        // events.
                        FileManager.deleteFile(
                            FileManager.getImagePath(
                                SlitteApp.appContext,
                                FileManager.eImageTypes.BackgroundImage,
                                "app_background.png"
                            )
                        )
                        Preferences.removePreference(
                            SlitteApp.appContext,
                            "app_background_timestamp"
                        )
                        EventBus.getInstance().post(OnAppBackgroundUpdate(false))
                    }
                }
            } catch (ex: StatusRuntimeException) {
                ex.printStackTrace()
                val status = ex.status
                // Unavailable, cancelled and deadline-exceeded statuses count as passing network
                // trouble and are logged as warnings; every other status is logged as an error.
                if (status.code == Status.UNAVAILABLE.code
                    || status.code == Status.CANCELLED.code
                    || status.code == Status.DEADLINE_EXCEEDED.code
                ) {
                    Log.w(TAG, ex, "StatusRuntimeException. Failed to fetch gRPC location settings")
                } else {
                    Log.e(TAG, ex, "StatusRuntimeException. Failed to fetch gRPC location settings")
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e(TAG, ex, "Failed to fetch gRPC location settings")
            }
            channel?.shutDownManagedChannel()
        }

        // This and the color reset run at once on the caller's thread, without waiting for the
        // coroutine, so they cannot depend on the settings it fetches.
        SlitteApp.appContext?.startServiceIntent(ResourceService.Builder.build())

        ColorManager.clearInstance()

        // Always true, whether or not the fetch later succeeds.
        return true
    }

    /**
     * Should be called if the access token is loaded or changed
     */
    fun updateAccessToken() {
        // Must be called after login, logout or a token refresh. Both token copies are re-read and
        // both clients rebuilt; until then, requests keep the old tokens.
        tobitAccessToken = LoginManager.getInstance().webToken
        currentToken = LoginManager.getInstance().currentToken
        apiClient = okhttpClient
        guardedApiClient = okhttpGuardedClient
    }

    /**
     * Loads user based push settings from the server and saves them
     */
    fun getUserPushSettings(): Unit? {
        // User push settings exist only for a logged-in user; otherwise the method returns at
        // once.
        if (!LoginManager.getInstance().isLoggedIn()) {
            return Unit
        }

        try {
            val req = Request.Builder()
                .url("$url/User/PushSettings")
                .header("Authorization", AUTH_HEADER + currentToken)
                .build()
            // The body is parsed whatever the HTTP status; an error body that does not pass
            // checkResponse is dropped.
            val resp = guardedApiClient.newCall(req).execute()

            val json = resp.body?.string() ?: return Unit
            val response = gson.fromJson(json, PushSettingsResponse::class.java)

            if (!checkResponse(response)) {
                return Unit
            }

            SettingsManager.getINSTANCE(SlitteApp.appContext).saveUserPushSettings(response.data)

        } catch (ex: UnknownHostException) {
            // Host lookup, socket and timeout failures are logged as warnings; any other exception
            // is logged as an error.
            ex.printStackTrace()
            Log.w(TAG, ex, "SlitteDataConnector - getUserPushSettings was not successful")
        } catch (ex: SocketException) {
            ex.printStackTrace()
            Log.w(TAG, ex, "SlitteDataConnector - getUserPushSettings was not successful")
        } catch (ex: SocketTimeoutException) {
            ex.printStackTrace()
            Log.w(TAG, ex, "SlitteDataConnector - getUserPushSettings was not successful")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.e(TAG, ex, "SlitteDataConnector - getUserPushSettings was not successful")
        }

        return Unit
    }

    /**
     * Loads the tapps of the site and stores them in TabManager
     */
    fun getTapps(): Unit? {
        // Four-second rate limit like the other fetches; the timestamp is updated before the
        // request, so a failure also blocks retries.
        synchronized(tappsLock) {
            val now = Calendar.getInstance().timeInMillis
            if (now - lastTappsTimestamp < TAPPS_TIMEOUT) {
                Log.v(TAG, "getTapps called twice in 5 seconds!")
                return Unit
            }
            lastTappsTimestamp = now
        }

        try {
            val req = Request.Builder()
                .url("$url/Tapps/")
                .also {
                    if (LoginManager.getInstance().isLoggedIn())
                        it.header("Authorization", AUTH_HEADER + tobitAccessToken)
                }
                .build()
            val resp = apiClient.newCall(req).execute()

            val json = resp.body?.string() ?: return Unit
            // Every parsed response is passed to handleTapps, which decides whether it replaces
            // the stored tabs.
            handleTapps(gson.fromJson(json, TappsResponse::class.java))
        } catch (ex: Exception) {
            Log.w(TAG, ex, "SlitteDataConnector - getTapps was not successful")
        }
        return Unit
    }

    /**
     * Loads the suffixes (badges) of the tapps and stores them in TabManager
     */
    fun getTappSuffixes(): Unit? {
        // Rate-limited separately from getTapps, so tapps and their suffixes can load close
        // together.
        synchronized(tappSuffixesLock) {
            val now = Calendar.getInstance().timeInMillis
            if (now - lastTappSuffixesTimestamp < TAPP_SUFFIXES_TIMEOUT) {
                Log.v(TAG, "getTappSuffixes called twice in 5 seconds!")
                return Unit
            }
            lastTappSuffixesTimestamp = now
        }

        try {
            val req = Request.Builder()
                .url("$url/Tapps/Suffixes/")
                .also {
                    if (LoginManager.getInstance().isLoggedIn())
                        // Suffixes use currentToken on the guarded client, while getTapps uses the
                        // web token on apiClient.
                        it.header("Authorization", AUTH_HEADER + currentToken)
                }
                .build()
            val resp = guardedApiClient.newCall(req).execute()

            val json = resp.body?.string() ?: return Unit
            handleTappsSuffix(gson.fromJson(json, TappSuffixesResponse::class.java))
        } catch (ex: Exception) {
            Log.w(TAG, ex, "SlitteDataConnector - getTappSuffixes was not successful")
        }
        return Unit
    }

    /**
     * Stores the tapp suffixes of a response
     *
     * @param response The response to handle
     */
    private fun handleTappsSuffix(response: TappSuffixesResponse) {

        // Starts empty, so a failed or empty response replaces the stored suffixes with an empty
        // list instead of keeping the old ones.
        val suffixList = arrayListOf<Suffix>()

        if (checkResponse(response) && response.data != null && response.data.isNotEmpty()) {
            for (i in response.data.indices) {
                // Null entries in the data array are skipped.
                if (response.data[i] != null) {
                    suffixList.add(response.data[i])
                }
            }
        }

        TabManager.INSTANCE.suffixes = suffixList
    }

    /**
     * Stores the tapps of a response
     *
     * @param response The response to handle
     */
    private fun handleTapps(response: TappsResponse) {

        // Tabs are replaced only when the response passed checkResponse and holds more than two
        // entries. For example, two tapps leave the stored tabs as they are and post no change
        // event.
        if (checkResponse(response) && response.data != null && response.data.isNotEmpty() && response.data.size > 2) {
            TabManager.INSTANCE.saveResponse(response, false)
            // trigger update event
            EventBus.getInstance().post(OnTabsChangedEvent(false, false))
        }

        // The timestamp is updated only under the same condition, after the tabs themselves are
        // saved, so it never moves ahead of the stored data.
        val timestamp = response.timestamp
        if (checkResponse(response) && response.data != null && response.data.isNotEmpty() && response.data.size > 2) {
            TabManager.INSTANCE.timestamp = timestamp
        }
    }

    /**
     * Loads the sites whose pushes the user gets into MyChaynsPushManager
     */
    fun getMyChaynsPush(): Unit? {
        if (!LoginManager.getInstance().isLoggedIn()) {
            return Unit
        }

        // Login is checked before the rate limit, so a logged-out call does not use up the
        // four-second window.
        synchronized(myChaynsPushLock) {
            val now = Calendar.getInstance().timeInMillis
            if (now - lastMyChaynsPushTimestamp < MYCHAYNS_PUSH_TIMEOUT) {
                Log.v(TAG, "getMyChaynsPush called twice in 5 seconds!")
                return Unit
            }
            lastMyChaynsPushTimestamp = now
        }

        try {
            val req = Request.Builder()
                .url("$url/mychayns/push/")
                .header("Authorization", AUTH_HEADER + currentToken)
                .build()
            val resp = guardedApiClient.newCall(req).execute()

            val json = resp.body?.string() ?: return Unit
            val response = gson.fromJson(json, MyChaynsPushResponse::class.java)

            // A failed or empty response leaves the previous contents in place.
            if (checkResponse(response)) {
                MyChaynsPushManager.getINSTANCE().myChaynsPushContents = response.data
            }
        } catch (ex: Exception) {
            Log.w(TAG, ex, "SlitteDataConnector - getMyChaynsPush was not successful")
        }
        return Unit
    }

    /**
     * Checks if a response is successful and contains data.
     *
     * @param response The response
     */
    private fun <T> checkResponse(response: BaseResponse<T>?): Boolean {
        // A null response, a response with isSuccess false, or one with null data all count as
        // failure.
        return response != null && response.isSuccess && response.data != null
    }

    /**
     * Upload File
     *
     * @param filePath  The local path to the file that will be uploaded
     * @param serverUrl The server url
     */
    fun sendFile(filePath: String?, serverUrl: String?) {

        // Missing arguments are reported as a failed upload by posting an empty result event, so
        // listeners always get an answer in this case.
        if (filePath == null || filePath.isEmpty() || serverUrl == null || serverUrl.isEmpty()) {
            EventBus.getInstance().post(OnFileUploadResultEvent())
            return
        }
        // A new client is built for each upload; its interceptor adds the current web token
        // itself.
        val apiFilesClient = apiFileClient

        // perform upload

        try {
            val resp = uploadFile(apiFilesClient, serverUrl, filePath)

            // Only 200 and 201 give a result carrying the response; a null response or any other
            // code posts the empty, failed event.
            if (resp != null && (resp.code == 200 || resp.code == 201)) {
                EventBus.getInstance()
                    .post(OnFileUploadResultEvent(FileUploadResponse(resp)))
            } else {
                EventBus.getInstance().post(OnFileUploadResultEvent())
            }

        } catch (ex: Exception) {
            Log.e(TAG, "")
        }
    }

    /**
     * Unlike the JSON clients, this one sets neither Content-Type nor the API key, so the
     * multipart body keeps its own content type, and it adds the Authorization header itself.
     */
    private val apiFileClient: OkHttpClient
        get() {
            val filesClientBuilder = OkHttpClient.Builder()

            filesClientBuilder.addInterceptor { chain ->
                val request = chain.request()
                chain.proceed(
                    request.newBuilder()
                        .header(
                            "User-Agent",
                            " chayns/" + appVersion + " (" + SYS_NAME + " " + Build.VERSION.RELEASE + ") " + udid
                        )
                        .header(
                            "Authorization",
                            AUTH_HEADER + tobitAccessToken
                        )
                        .header("Accept-Language", language)
                        .method(request.method, request.body)
                        .build()
                )
            }
            return filesClientBuilder.build()
        }

    /**
     * Sends the file as a multipart form and returns the raw response. It returns null when the
     * file has no extension or when any exception other than SSLPeerUnverifiedException occurs;
     * that one is rethrown to the caller.
     */
    private fun uploadFile(
        okHttpClient: OkHttpClient,
        url: String, filePath: String
    ): Response? {
        var response: Response? = null
        var uploadUrl = url
        try {
            // A trailing slash is added when missing, so "host/upload" becomes "host/upload/".
            if (!uploadUrl.endsWith("/")) {
                uploadUrl = "$url/"
            }
            var extension = ""
            // The extension is whatever follows the last dot. For "photo.jpeg" the dot is at index
            // 5, giving "jpeg". A dot at index 0, as in ".hidden", gives no extension, and the
            // method returns null.
            val i = filePath.lastIndexOf('.')
            if (i > 0) {
                extension = filePath.substring(i + 1)
            }
            if (extension == "") {
                return null
            }

            val mimeType =
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            // The MIME type is looked up from the extension through Android's MimeTypeMap. An
            // unknown extension makes the !! throw, which is caught below and turns into a null
            // result.
            val mime = mimeType!!.toMediaType()

            val file = File(filePath)
            // The part is named "files". The file name is reduced to printable ASCII so it can be
            // sent safely in the part's header.
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("files", file.name.toHumanReadableAscii(), file.asRequestBody(mime))
                .build()

            val request: Request =
                Request.Builder().url(uploadUrl).post(body).build()
            response = okHttpClient.newCall(request).execute()
        } catch (e: SSLPeerUnverifiedException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }

    /**
     * Loads one tapp and adds it to TabManager's tabs if it is not known there yet
     */
    fun getTapp(tappId: Int) {
        // The response is parsed as a tapps list, and each entry is passed to addTab.
        try {
            val req = Request.Builder()
                .url("$url/Tapp/$tappId")
                .also {
                    if (LoginManager.getInstance().isLoggedIn())
                        it.header("Authorization", AUTH_HEADER + tobitAccessToken)
                }
                .build()
            val resp = apiClient.newCall(req).execute()

            val json = resp.body?.string() ?: return
            val response = gson.fromJson(json, TappsResponse::class.java)

            if (checkResponse(response)) {
                for (tapp in response.data) {
                    TabManager.INSTANCE.addTab(Tab(tapp))
                }
            }
        } catch (ex: Exception) {
            Log.w(TAG, ex, "SlitteDataConnector - getTapp was not successful", LogData().add("tappId", tappId))
        }
    }

    /**
     * Everything here is static, so the rate-limit timestamps and locks are shared by all
     * instances of the connector.
     */
    companion object {
        private val TAG = SlitteDataConnector::class.java.name
        private const val AUTH_HEADER = "Bearer "
        private const val SYS_NAME = "Android"

        /**
         * Each timeout is the least gap, in milliseconds, between two sends of the same request;
         * the log messages elsewhere say five seconds, but these values are 4000.
         */
        private const val DEVICE_TOKEN_TIMEOUT = 4000L // 4 seconds

        private const val TAPPS_TIMEOUT = 4000L // 4 seconds

        private const val TAPP_SUFFIXES_TIMEOUT = 4000L // 4 seconds

        private const val MYCHAYNS_PUSH_TIMEOUT = 4000L // 4 seconds

        private const val DEVICE_SETTINGS_TIMEOUT = 4000L // 4 seconds

        // only request settings if at least 4 seconds passed
        @Volatile
        private var lastTappsTimestamp: Long = 0

        @Volatile
        private var lastTappSuffixesTimestamp: Long = 0

        @Volatile
        private var lastMyChaynsPushTimestamp: Long = 0

        @Volatile
        private var lastDeviceSettingsTimestamp: Long = 0

        @Volatile
        private var lastDeviceTokenTimestamp: Long = 0

        /**
         * There is one lock per request type, so checks for different requests never block each
         * other.
         */
        private val tappsLock = Any()
        private val tappSuffixesLock = Any()
        private val myChaynsPushLock = Any()
        private val deviceSettingsLock = Any()
        private val deviceTokenLock = Any()

        /**
         * Returns the string itself if every code point is printable ASCII (0x20 to 0x7E).
         * Otherwise the first offending code point triggers a rebuild in which each such code
         * point becomes an underscore. For example, "Bild ä.png" becomes "Bild _.png", and a tab
         * character also becomes "_".
         */
        private fun String.toHumanReadableAscii(): String {
            var i = 0
            val length = length
            while (i < length) {
                val c = codePointAt(i)
                if (c <= 0x1f || c >= 0x7f) {
                    // Contains a non-printable or non-ASCII character
                    val result = Buffer()
                    // The part before the first bad code point is copied unchanged, and the loop
                    // below goes on from there.
                    result.writeUtf8(this, 0, i) // Copy characters that do not need to be changed.

                    while (i < length) {
                        val codePoint = codePointAt(i)
                        val isHumanReadable = codePoint in 0x20 until 0x7f
                        result.writeUtf8CodePoint(if (isHumanReadable) codePoint.toChar().code else '_'.code)
                        // Steps by charCount so that a surrogate pair such as an emoji is replaced
                        // by a single underscore, not two.
                        i += Character.charCount(codePoint)
                    }

                    return result.readUtf8()
                }
                i += Character.charCount(c)
            }

            return this
        }
    }

}
