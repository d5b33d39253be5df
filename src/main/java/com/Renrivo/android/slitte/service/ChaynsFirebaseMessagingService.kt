/*
 * Receives Firebase push messages and turns them into Android notifications along two paths. A
 * message sent to the logged-in person's own mail topic is checked against the current login. The
 * mail is then fetched from a GraphQL server, an optional preview image is loaded with Coil, and
 * the notification is posted on a channel chosen by priority, VIP and CC flags. Any other message
 * carrying a "payload" entry is parsed with Gson and may delete a notification, update the
 * launcher badge, post an event on the app's EventBus and show a notification through the
 * companion's showNotificationInner. Both paths need notificationManager, which onMessageReceived
 * assigns before dispatching, and new Firebase tokens are stored and sent on for registration.
 */
package com.Renrivo.android.slitte.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.net.Uri
import android.text.TextUtils
import android.webkit.URLUtil
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.request.ImageRequest
import coil.target.Target
import com.Renrivo.android.c2dm.C2DMMessageManager
import com.Renrivo.android.c2dm.ClearNotificationCounterBroadcastReceiver
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel
import com.Renrivo.android.extensions.getRequestId
import com.Renrivo.android.extensions.startServiceIntent
import com.Renrivo.android.helpers.BadgeUtils
import com.Renrivo.android.helpers.OkHttpClientHelper
import com.Renrivo.android.slitte.Globals
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.events.OnPushArrivedEvent
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.MyChaynsPushManager
import com.Renrivo.android.slitte.manager.NotificationChannelManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.UserManager
import com.Renrivo.android.slitte.network.SlitteDataConnector
import com.Renrivo.android.slitte.util.PushView
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.utils.thread.TaskExecutor
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

class ChaynsFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Assigned only in onMessageReceived when the message has data, before any handler runs; the
     * email methods and showNotification read it, so they rely on that assignment having happened
     * first.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * Created lazily by sendRegistrationToServer, and only when starting the data service fails.
     */
    private var sdcDataService: SlitteDataConnector? = null
    /**
     * Shared by handlePayload for parsing and event serialisation and passed into
     * showNotificationInner; the email response parsers build their own Gson instances instead.
     */
    private val gson = Gson()

    /**
     * Derived from the push's "priority" entry by getMailPriority and mapped to a channel
     * importance by getEmailChannelPriority.
     */
    enum class EmailPriority {
        LOW,
        NORMAL,
        HIGH
    }

    /**
     * Mirrors a GraphQL reply of the form {"data":{"email":{...}}}; any level may be missing, and
     * validateEmailResponse rejects replies without data or email.
     */
    private data class EmailResponse(val data: EmailData?) {}

    /**
     * Mirrors {"data":{"result":{"isRead":...}}}, where "result" is the alias set in
     * getMailStatusQuery.
     */
    private data class EmailStatusResponse(val data: EmailStatusData?)

    private data class EmailData(val email: EmailInformation?)

    /**
     * Field names must match the fields selected in getMailDataQuery, because Gson binds by name;
     * the two Booleans come out false when the reply leaves them out.
     */
    private data class EmailInformation(
        val subject: String?,
        val from: EmailFrom?,
        val bodyPreview: String?,
        val pushBodyPreview: String?, // optional
        val previewImageUrl: String?, // optional
        val allowComments: Boolean,
        val hasComments: Boolean
    )

    private data class EmailFrom(
        val name: String?, // optional
        val email: String?
    )

    private data class EmailStatusData(val result : EmailStatusResult?)

    /**
     * The only field requested by the status query; it decides whether checkNotificationStatus
     * cancels a notification.
     */
    private data class EmailStatusResult(val isRead: Boolean)

    /**
     * Gates on login, routes data messages to either the mail handler or the payload handler, and
     * only logs the notification part of the message.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.v(TAG, "From", LogData().add("getFrom", remoteMessage.from))

        /**
         * When the settings force a login and nobody is logged in, the whole message is dropped,
         * including its notification part.
         */
        if (SettingsManager.getINSTANCE(SlitteApp.appContext).isForceLogin &&
            !LoginManager.getInstance().isLoggedIn) {
            Log.w(TAG, "No user logged in for push")
            return
        }

        if (remoteMessage.data.isNotEmpty()) {

            // Must be set before either handler runs, since the email path dereferences it with !!
            // when creating channels and scanning active notifications.
            notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            Log.v(TAG, "Message data payload: ", LogData().add("data", remoteMessage.data))

            val personID = LoginManager.getInstance().personID
            // This is used only to log a warning; the message still falls through to the payload
            // branch below when it carries a "payload" key.
            val isMail = remoteMessage.from?.endsWith("_mail") ?: false

            if (TextUtils.isEmpty(personID) && isMail) {
                Log.w(TAG, "E-Mail push without personId not valid.", LogData().add("getFrom", remoteMessage.from))
            }

            // For personID "P1" the expected sender is "/topics/P1_mail"; a null personID gives
            // "/topics/null_mail", which the null check below excludes.
            val expectedFrom = "/topics/${personID}_mail"

            // Only an exact match with the current person's mail topic takes the email path; every
            // other sender is handled as a generic payload or ignored.
            if (personID != null && remoteMessage.from != null && remoteMessage.from == expectedFrom) {
                handleEmailPayload(remoteMessage.data)
            } else if (remoteMessage.data.containsKey("payload")) {
                handlePayload(this.applicationContext, remoteMessage.data["payload"])
            }
        }

        /**
         * The notification body is logged but never shown by this code.
         */
        remoteMessage.notification?.let {
            Log.v(
                TAG,
                "Message Notification Body: ",
                LogData().add("body", remoteMessage.notification!!.body)
            )
        }
    }

    /**
     * Called by Firebase when the registration token changes; the token is persisted and
     * registered right away.
     */
    override fun onNewToken(token: String) {
        Log.v(TAG, "Refreshed token", LogData().add("token", token))
        sendRegistrationToServer(token)
    }

    /**
     * Stores the token, then asks the data service to register it, with a direct asynchronous call
     * as a fallback.
     */
    private fun sendRegistrationToServer(token: String) {
        // Written before any network step so getTokenString returns the new token even when the
        // registration below fails.
        Preferences.setPreference(
            this.applicationContext,
            "PREFERENCES_FIREBASE_TOKEN",
            token
        )

        try {
            val saveDeviceToken =
                SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration)
            startService(saveDeviceToken)
        } catch (e: Exception) {
            // Reached when starting the service throws, for example when the platform refuses to
            // start a service from the background; the connector then saves the token on a
            // TaskExecutor worker instead.
            try {

                // Kept in the field, so later token refreshes reuse the same connector.
                if (null == sdcDataService) {
                    sdcDataService = SlitteDataConnector()
                }

                TaskExecutor.executeAsynchronous {
                    sdcDataService!!.saveDeviceToken()
                }
            } catch (error: Exception) {
                Log.e(
                    TAG,
                    "sendRegistrationToServer",
                    LogData().add("ex_message", error.message)
                )
            }
        }
    }

    // region email notification handling

    private fun verifyMailUser(messageDataPersonId: String?): Boolean {
        // Rejects the push unless it names a person, someone is logged in with a known personId,
        // and the two ids match.
        if (messageDataPersonId.isNullOrEmpty()) {
            Log.w(TAG, "verifyMailUser - missing personId in push", LogData().add("messageDataPersonId", messageDataPersonId))
            return false
        }

        if (!LoginManager.getInstance().isLoggedIn) {
            Log.w(TAG, "verifyMailUser - no user logged in to receive data", LogData().add("messageDataPersonId", messageDataPersonId))
            return false
        }

        val currentPersonId = LoginManager.getInstance().personID

        if (currentPersonId.isNullOrEmpty()) {
            Log.w(TAG, "verifyMailUser - missing personId from logged in user", LogData().add("messageDataPersonId", messageDataPersonId))
            return false
        }

        // The comparison ignores case, so "ab12" and "AB12" count as the same person.
        if (!messageDataPersonId.equals(currentPersonId, true)) {
            Log.w(TAG, "verifyMailUser - detected different user", LogData().add("messageDataPersonId", messageDataPersonId))
            return false
        }

        return true
    }

    /**
     * Only checks for presence; the id is not otherwise validated before it goes into the query
     * text.
     */
    private fun verifyMailId(messageDataMailId: String?): Boolean {
        return !messageDataMailId.isNullOrEmpty()
    }

    /**
     * Case-sensitive: "high" gives HIGH and "low" gives LOW, while "High", "HIGH", missing or any
     * other value gives NORMAL.
     */
    private fun getMailPriority(messageDataPriority: String?): EmailPriority {
        return if (messageDataPriority.isNullOrEmpty()) {
            EmailPriority.NORMAL
        } else {
            when (messageDataPriority) {
                "high" -> {
                    EmailPriority.HIGH
                }
                "low" -> {
                    EmailPriority.LOW
                }
                else -> {
                    EmailPriority.NORMAL
                }
            }
        }
    }

    /**
     * True only for "true" in any letter case; null or any other text gives false.
     */
    private fun getMailCC(messageDataCC: String?): Boolean {
        return if (messageDataCC != null) {
            messageDataCC.equals("true", true)
        } else false
    }

    /**
     * True only for "vip" in any letter case, for example "VIP"; anything else, including null,
     * gives false.
     */
    private fun getMailVip(messageDataVip: String?): Boolean {
        return if (messageDataVip != null) {
            messageDataVip.equals("vip", true)
        } else false
    }

    /**
     * Reads the push fields, verifies user and id on the calling thread, then fetches the mail on
     * the IO dispatcher and shows it once the preview image has been resolved.
     */
    private fun handleEmailPayload(messageData: Map<String, String>) {

        if (messageData.isEmpty()) return

        val emailId = messageData["id"]
        val serverSiteId = messageData["siteId"]
        val messageDataPersonId = messageData["personId"]
        val messageDataPriority = messageData["priority"]
        val messageDataCC = messageData["cc"]
        val messageDataVip = messageData["vip"]

        // Both checks run before any network work, so an invalid push never reaches the server.
        if (!verifyMailUser(messageDataPersonId)) return
        if (!verifyMailId(emailId)) return

        val emailPriority = getMailPriority(messageDataPriority)
        val emailCC = getMailCC(messageDataCC)
        val emailVip = getMailVip(messageDataVip)

        // A detached scope: the request is not cancelled when the service is destroyed, and
        // nothing waits for it.
        CoroutineScope(Dispatchers.IO).launch {

            // Non-null here because verifyMailId has already rejected a null or empty id.
            val mailResponse = requestMailData(serverSiteId, emailId!!)

            if (mailResponse != null) {
                // The notification is built inside the image callback, so it appears only after
                // Coil finishes, either with a bitmap or with null.
                setPreviewImage(mailResponse) { previewBitmap ->
                    prepareEmailData(
                        mailResponse,
                        emailPriority,
                        emailVip,
                        emailCC,
                        previewBitmap,
                        messageDataPersonId,
                        emailId,
                        serverSiteId
                    )
                }
            }
        }
    }

    /**
     * Appends "v1.0/graph" to the configured base for the site, so a base of "X/" becomes
     * "X/v1.0/graph"; the base is expected to end with a slash.
     */
    private fun getServerUrl(serverSiteId: String?): String? {

        val serverUrl = SlitteApp.getDefaultDavidServerUrls(serverSiteId)

        return if (!serverUrl.isNullOrEmpty()) {
            "${serverUrl}v1.0/graph"
        } else {
            Log.e(TAG, "getServerUrl - missing serverUrl", LogData().add("serverSiteId", serverSiteId))
            null
        }
    }

    /**
     * Builds a POST body of the form {"query": "..."}; JSONObject handles the JSON escaping of the
     * query text.
     */
    private fun getMailStatusQuery(mailId: String): RequestBody? {

        // "result" aliases the email field, which is why EmailStatusData names its property
        // result.
        val query = """{ result: email(id: "$mailId") { isRead } }"""

        return try {
            val json = JSONObject().put("query", query).toString()
            return json.toRequestBody("application/json; charset=utf-8".toMediaType())

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "getMailStatusQuery - failed creating requestBody")
            null
        }
    }

    /**
     * Same body shape as the status query, but it asks for the fields that EmailInformation
     * expects.
     */
    private fun getMailDataQuery(mailId: String): RequestBody? {

        val query = """
            {
                email(id: "$mailId") {
                    subject
                    from {
                        name
                        email
                    }
                    bodyPreview
                    pushBodyPreview
                    previewImageUrl
                    allowComments
                    hasComments
                }
            }
            """.trimIndent()

        return try {
            val json = JSONObject().put("query", query).toString()
            return json.toRequestBody("application/json; charset=utf-8".toMediaType())

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "getMailDataQuery - failed creating requestBody")
            null
        }
    }

    /**
     * Returns null when the login reports an expired token or when the token is empty; callers
     * then skip the request.
     */
    private fun getMailWebToken(): String? {
        if (LoginManager.getInstance().isWebTokenExpired) {
            Log.w(TAG, "getMailWebToken - token expired")
            return null
        }

        val webToken = LoginManager.getInstance().webToken
        return if (!webToken.isNullOrEmpty()) {
            webToken
        } else {
            null
        }
    }

    /**
     * Runs on IO and yields the read state of one mail, or null when the URL, token or body is
     * unavailable or the request fails.
     */
    private suspend fun checkEmailStatus(mailId: String, serverSiteId: String?): EmailStatusResponse? = withContext(Dispatchers.IO) {

        // The elvis returns stop at the first missing piece; URL, token and query body are
        // resolved in that order.
        val url = getServerUrl(serverSiteId) ?: return@withContext null
        val webToken = getMailWebToken() ?: return@withContext null
        val requestBody = getMailStatusQuery(mailId) ?: return@withContext null

        val userAgent = SlitteApp.getUserAgent()

        val requestBuilder = Request.Builder()
            .url(url)
            .header("User-Agent", userAgent)
            .header("Authorization", "Bearer $webToken")
            .header("Accept", "application/json")
            .post(requestBody)

        val request = requestBuilder.build()

        return@withContext try {
            // A plain default client is built for each call here, unlike requestMailData, which
            // uses the helper's certificate client builder.
            val client = OkHttpClient.Builder().build()
            client.newCall(request).execute().use { response ->
                getEmailStatusResponse(response)
            }

        } catch (e: Exception) {
            e.printStackTrace()

            // Timeouts, unknown hosts and refused connections are logged as warnings, and every
            // other failure as an error; in all cases the result is null.
            when (e) {
                is SocketTimeoutException,
                is UnknownHostException,
                is ConnectException -> Log.w(TAG, e, "checkEmailStatus - failed request")
                else -> Log.e(TAG, e, "checkEmailStatus - failed request")
            }

            null
        }
    }

    /**
     * Only checks that a data object exists; a null result inside it later reads as not read.
     */
    private fun validateEmailStatusResponse(response: EmailStatusResponse): Boolean {
        return if (response.data == null) {
            Log.e(TAG, "validateEmailStatusResponse - data is empty")
            false
        } else {
            true
        }
    }

    /**
     * Accepts only HTTP 200; the body is read as a string and parsed, and any other outcome ends
     * in null.
     */
    @Throws(IOException::class)
    private fun getEmailStatusResponse(response: Response): EmailStatusResponse? {

        val reqId = response.getRequestId()
        val log = LogData().add("code", response.code).add("reqId", reqId)

        if (response.code != 200) {
            Log.e(TAG, "getEmailStatusResponse - wrong statusCode", log)
            return null
        }

        val json = response.body?.string()

        if (!json.isNullOrEmpty()) {
            return try {
                // A null parse result makes !! throw inside the try, so it is caught and also ends
                // as null.
                val emailResponse = Gson().fromJson(json, EmailStatusResponse::class.java)!!
                if (validateEmailStatusResponse(emailResponse)) emailResponse else null
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "getEmailStatusResponse - failed parsing json", log)
                null
            }
        } else {
            Log.e(TAG, "getEmailStatusResponse - empty response", log)
        }

        return null
    }

    /**
     * Fetches the mail's display fields on IO and returns the parsed reply, or null on any missing
     * input or failure.
     */
    private suspend fun requestMailData(
        serverSiteId: String?,
        mailId: String
    ): EmailResponse? = withContext(Dispatchers.IO) {

        // The order differs from checkEmailStatus: the query body is built before the token is
        // checked. Either missing piece ends the request with null.
        val url = getServerUrl(serverSiteId) ?: return@withContext null
        val requestBody = getMailDataQuery(mailId) ?: return@withContext null
        val webToken = getMailWebToken() ?: return@withContext null

        val userAgent = SlitteApp.getUserAgent()

        val requestBuilder = Request.Builder()
            .url(url)
            .header("User-Agent", userAgent)
            .header("Authorization", "Bearer $webToken")
            .header("Accept", "application/json")
            .post(requestBody)

        val request = requestBuilder.build()

        return@withContext try {
            // The interceptor rebuilds every outgoing request with the same method and body, but
            // with fresh User-Agent and Authorization headers.
            OkHttpClientHelper.getCertificateClientBuilder().addInterceptor { chain ->
                var request = chain.request()

                // Build new request
                val builder = request.newBuilder()
                builder.header("User-Agent", userAgent)
                // Reads the token again when the request is sent instead of reusing webToken; it
                // is the header set here that goes out.
                builder.header("Authorization", "Bearer ${LoginManager.getInstance().webToken}")
                builder.method(request.method, request.body)
                request = builder.build()

                chain.proceed(request)
            }.build().newCall(request).execute().use { response ->
                getEmailResponse(response)
            }

        } catch (e: Exception) {
            e.printStackTrace()

            when (e) {
                is SocketTimeoutException,
                is UnknownHostException,
                is ConnectException -> Log.w(TAG, e, "requestMailData - failed request")
                else -> Log.e(TAG, e, "requestMailData - failed request")
            }

            null
        }
    }

    /**
     * Same status and body handling as getEmailStatusResponse, but the parse result goes through
     * validateEmailResponse.
     */
    @Throws(IOException::class)
    private fun getEmailResponse(response: Response): EmailResponse? {

        val reqId = response.getRequestId()
        val log = LogData().add("code", response.code).add("reqId", reqId)

        if (response.code != 200) {
            Log.e(TAG, "getEmailResponse - wrong statusCode", log)
            return null
        }

        val json = response.body?.string()

        if (!json.isNullOrEmpty()) {
            return try {
                // Without !!, a null parse result reaches validateEmailResponse, which treats it
                // as missing data.
                val emailResponse = Gson().fromJson(json, EmailResponse::class.java)
                if (validateEmailResponse(emailResponse)) emailResponse else null
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "getEmailResponse - failed parsing json", log)
                null
            }
        } else {
            Log.e(TAG, "getEmailResponse - empty response", log)
        }

        return null
    }

    /**
     * Requires both the data object and its email to be present; the individual email fields may
     * still be null.
     */
    private fun validateEmailResponse(response: EmailResponse?): Boolean {

        val emailData = response?.data
        return if (emailData == null) {
            Log.e(TAG, "validateEmailResponse - data is empty")
            false
        } else if (emailData.email == null) {
            Log.e(TAG, "validateEmailResponse - email is empty")
            false
        } else true
    }

    /**
     * Always invokes callback exactly once per path: with the decoded bitmap, with null after a
     * load error, or with null at once when no valid URL exists.
     */
    private fun setPreviewImage(mailResponse: EmailResponse, callback: (Bitmap?) -> Unit) {

        val url = mailResponse.data?.email?.previewImageUrl

        // URLUtil.isValidUrl filters out strings that are not URLs, so Coil is only asked to load
        // plausible addresses.
        if (url != null && URLUtil.isValidUrl(url)) {

            val request = ImageRequest.Builder(applicationContext)
                .data(url)
                .error(R.drawable.unknown_user)
                .target(object : Target {

                    override fun onStart(placeholder: Drawable?) {
                        // nothing to do here
                    }

                    override fun onSuccess(result: Drawable) {
                        // toBitmap converts whatever drawable Coil produced, reusing the
                        // underlying bitmap when it is already a BitmapDrawable.
                        callback.invoke(result.toBitmap())
                    }

                    override fun onError(error: Drawable?) {
                        // The callback receives null, not the fallback drawable, and it runs only
                        // if that drawable resource resolves.
                        ContextCompat.getDrawable(applicationContext, R.drawable.unknown_user)?.let {
                            callback.invoke(null)
                        }
                    }
                }).build()

            val imageLoader = Coil.imageLoader(applicationContext)
            imageLoader.enqueue(request)

        } else {
            // Without a usable URL, the notification is built at once without an image.
            callback.invoke(null)
        }
    }

    /**
     * Shows the notification for a mail, together with the preview picture if one could be loaded.
     *
     * A notification which still exists but is read should be removed.
     */
    private fun prepareEmailData(
        mailResponse: EmailResponse,
        priority: EmailPriority,
        vip: Boolean,
        cc: Boolean,
        previewBitmap: Bitmap?,
        personId: String?,
        mailId: String,
        serverSiteId: String?
    ) {

        val mailFromName: String?
        val mailFromDomain: String?
        val mailBodyPreview: String
        val mailSubject: String
        val removed: Boolean
        val soundUri: Uri?
        val channelId: String?
        val notificationId: Int
        val mailAllowComments: Boolean
        val mailHasComments: Boolean

        // For example, HIGH maps to IMPORTANCE_MAX here; that value is used both for the channel
        // and for the notification.
        val importance: Int = getEmailChannelPriority(priority)

        // Returns early when the channel is disabled by the user or by the channel manager, before
        // anything is cancelled or posted.
        channelId = getEmailChannelId(priority, vip, cc, importance) ?: return

        // init used variables before passing them to the function
        mailFromDomain = getEmailDomain(mailResponse)
        mailBodyPreview = getEmailBodyPreview(mailResponse)
        mailSubject = getEmailSubject(mailResponse, priority)
        mailFromName = getEmailFromName(mailResponse)
        mailHasComments = getEmailHasComments(mailResponse)
        mailAllowComments = getEmailAllowComments(mailResponse)

        // Cancels an existing notification for the same mail id, so a repeated push replaces
        // rather than duplicates; the flag is passed on to PushView.
        removed = removeOldEmail(mailId)

        // Starts background read checks for the other mail notifications already on screen; it
        // does not block this notification.
        checkNotificationStatus(serverSiteId)

        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Derived from the current time, so two mails in the same second share an id and the later
        // one replaces the earlier.
        notificationId = createNotificationID()

        // Guards the !! below; the field is normally set because this path starts from
        // onMessageReceived.
        if (null == notificationManager) {
            return
        }

        PushView.notifyEmailPush(
            this,
            notificationManager!!,
            mailId,
            "inbox",
            personId,
            notificationId,
            serverSiteId,
            mailSubject,
            mailHasComments,
            mailAllowComments,
            mailBodyPreview,
            previewBitmap,
            mailFromDomain,
            mailFromName,
            channelId,
            importance,
            removed,
            soundUri
        )
    }

    /**
     * Registers the matching mail channel and returns its id, or null when the channel manager or
     * the system reports it as disabled.
     */
    private fun getEmailChannelId(priority: EmailPriority, vip: Boolean, cc: Boolean, importance: Int): String? {

        // Returned unchanged only when no channel exists for this combination, for example when
        // the app context is null.
        var channelId = "placeholder"

        val channel = getEmailNotificationChannel(priority, vip, cc)

        if (channel != null) {

            channelId = channel.id

            // Creating an existing channel again is allowed by Android and does not reset the
            // settings the user has chosen.
            notificationManager!!.createNotificationChannel(channel)

            // The app's own per-group switch is checked first; a disabled channel suppresses the
            // mail completely.
            if (!NotificationChannelManager.getInstance().isNotificationChannelEnabled(channel.group, channel.id)) {
                return null
            }

            channel.importance = importance

            // Reads the channel back from the system, so an importance of NONE set by the user
            // also blocks the notification.
            if (!isNotificationChannelEnabled(this, channel.id)) {
                return null
            }
        }

        return channelId
    }

    /**
     * HIGH gives IMPORTANCE_MAX, LOW gives IMPORTANCE_LOW and NORMAL gives IMPORTANCE_DEFAULT.
     */
    private fun getEmailChannelPriority(priority: EmailPriority): Int {
        return when (priority) {
            EmailPriority.HIGH -> NotificationManager.IMPORTANCE_MAX
            EmailPriority.LOW -> NotificationManager.IMPORTANCE_LOW
            else -> NotificationManager.IMPORTANCE_DEFAULT
        }
    }

    /**
     * Takes the text after the first "@" of the sender address, so "a@b@c" gives "b@c"; an address
     * without "@" or no address gives null.
     */
    private fun getEmailDomain(mailResponse: EmailResponse): String? {

        val email = mailResponse.data?.email?.from?.email

        return if (email != null && email.contains("@")) {
            // The trim removes only control characters below a space, so "x@host\n" gives "host"
            // but a trailing space stays.
            email.substring(email.indexOf("@") + 1).trim { it < ' ' }
        } else null
    }

    /**
     * Prefers the push-specific preview, falls back to the normal preview, and returns "" when
     * both are missing; an empty pushBodyPreview still wins over bodyPreview.
     */
    private fun getEmailBodyPreview(mailResponse: EmailResponse): String {

        val pushBodyPreview = mailResponse.data?.email?.pushBodyPreview

        if (pushBodyPreview != null) {
            return encodeThumbSymbols(pushBodyPreview)
        }

        val bodyPreview = mailResponse.data?.email?.bodyPreview

        if (bodyPreview != null) {
            return encodeThumbSymbols(bodyPreview)
        }

        return ""
    }

    /**
     * A missing subject becomes the localised no-subject text; HIGH priority adds the "❗" prefix,
     * for example "❗Invoice".
     */
    private fun getEmailSubject(mailResponse: EmailResponse, priority: EmailPriority): String {

        val subject = mailResponse.data?.email?.subject ?: TextStrings.Notifications.Email.noSubject

        return if (priority == EmailPriority.HIGH) {
            "❗$subject"
        } else {
            subject
        }
    }

    /**
     * Returns true when an earlier notification for this mail was found and cancelled; an id of 0
     * or below counts as not found.
     */
    private fun removeOldEmail(mailId: String): Boolean {
        val notificationId: Int = findNotificationIdByEmailId(mailId)
        if (notificationId > 0) {
            notificationManager?.cancel(notificationId)
            return true
        }
        return false
    }

    /**
     * An empty or missing display name falls back to the raw sender address, which may also be
     * null.
     */
    private fun getEmailFromName(mailResponse: EmailResponse): String? {
        val name = mailResponse.data?.email?.from?.name

        return if (!name.isNullOrEmpty()) {
            name
        } else {
            mailResponse.data?.email?.from?.email
        }
    }

    /**
     * A missing email object counts as false.
     */
    private fun getEmailAllowComments(mailResponse: EmailResponse): Boolean {
        return mailResponse.data?.email?.allowComments == true
    }

    private fun getEmailHasComments(mailResponse: EmailResponse): Boolean {
        return mailResponse.data?.email?.hasComments == true
    }

    /**
     * For each active mail notification, asks the server in the background whether that mail has
     * been read, and if so cancels it and refreshes the summary.
     */
    private fun checkNotificationStatus(serverSiteId: String?) {

        if (null == serverSiteId) {
            return
        }

        try {

            // activeNotifications lists only this app's notifications still shown in the status
            // bar.
            val activeNotifications = notificationManager!!.activeNotifications
            if (activeNotifications != null && activeNotifications.isNotEmpty()) {
                for (notification in activeNotifications) {
                    val extras = notification?.notification?.extras
                    if (extras != null && extras.containsKey("NOTIFICATION_EMAIL_ID")) {

                        val emailId = extras.getString("NOTIFICATION_EMAIL_ID")!!

                        if (extras.containsKey("NOTIFICATION_ID")) {

                            val notiId = extras.getInt("NOTIFICATION_ID")

                            if (notiId <= 0) {
                                return
                            }

                            // One detached IO request is started per matching notification; their
                            // results can arrive in any order.
                            CoroutineScope(Dispatchers.IO).launch {

                                val mailResponse = checkEmailStatus(emailId, serverSiteId)

                                if (mailResponse != null) {

                                    // A reply without data or result is treated as unread, so the
                                    // notification stays.
                                    val isRead = mailResponse.data?.result?.isRead ?: false

                                    if (isRead && notiId > 0) {
                                        notificationManager?.cancel(notiId)
                                        PushView.updateSummary(applicationContext)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "checkNotificationStatus exception")
        }
    }

    // endregion

    private fun findNotificationIdByEmailId(emailId: String): Int {
        // Scans the active notifications for one whose extras carry this mail id and returns its
        // stored NOTIFICATION_ID.
        try {
            val activeNotifications = notificationManager?.activeNotifications
            if (activeNotifications != null && activeNotifications.isNotEmpty()) {
                for (notification in activeNotifications) {
                    val extras = notification?.notification?.extras ?: continue

                    if (extras.containsKey("NOTIFICATION_EMAIL_ID")) {
                        val notificationEmailId = extras.getString("NOTIFICATION_EMAIL_ID")
                        if (notificationEmailId == emailId) {
                            if (extras.containsKey("NOTIFICATION_ID")) {
                                return extras.getInt("NOTIFICATION_ID")
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "findNotificationIdByEmailId exception")
        }
        // Also returned when an exception occurs, so callers treat a failure as "no existing
        // notification".
        return 0
    }

    /**
     * Formats the time as day, hour, minute and second; for example, day 5 at 14:03:07 gives
     * "05140307", which becomes 5140307, and the largest value, 31235959, still fits in an Int.
     */
    private fun createNotificationID(): Int {
        val now = Date()
        val notificationID = SimpleDateFormat("ddHHmmss", Locale.US).format(now)

        return notificationID.toInt()
    }

    /**
     * Returns false for a null or empty id; otherwise a channel counts as enabled unless the user
     * set its importance to NONE.
     */
    private fun isNotificationChannelEnabled(context: Context, channelId: String?): Boolean {
        if (TextUtils.isEmpty(channelId)) {
            return false
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return manager.getNotificationChannel(channelId).importance != NotificationManager.IMPORTANCE_NONE
    }

    /**
     * Parses the generic JSON push and, in order, handles deletion, the badge, event delivery and
     * finally the text-based notification.
     */
    private fun handlePayload(context: Context, _strPayLoad: String?) {

        Log.v(TAG, "PayLoad", LogData().add("strPayload", _strPayLoad))

        // A payload that parses to null ends handling without any notification or event.
        val model = gson.fromJson(_strPayLoad, JsonPushKeyModel::class.java) ?: return
        model.setPushId()

        //region Push delete
        val tpDataModel = model.tp1
        val appContext = SlitteApp.appContext

        val uid = tpDataModel?.uid

        // A non-empty uid gives the push id uid.hashCode(), which matches the id the delete branch
        // below cancels; otherwise the model picks its own id.
        if (tpDataModel == null || uid == null) {
            model.setPushId()

        } else if (uid.isNotEmpty()) {
            model.setPushId(uid.hashCode())

        } else {
            model.setPushId()
        }

        // A delete push only removes the notification and clears its counter; it never updates the
        // badge, posts an event or shows anything.
        if (tpDataModel != null && tpDataModel.delete) {
            val uid = tpDataModel.uid

            if (uid != null) {
                val notificationID = uid.hashCode()

                if (appContext != null) {
                    removePushById(appContext, notificationID)

                    // Tells the counter receiver which push was cleared, using the id set from the
                    // uid above.
                    val clearBroadcast =
                        Intent(appContext, ClearNotificationCounterBroadcastReceiver::class.java)
                    clearBroadcast.putExtra(
                        "INTENT_EXTRA_NOTIFICATION_ID",
                        model.pushId
                    )
                    appContext.sendBroadcast(clearBroadcast)
                }
            }
            // Returns even when the uid or the app context is missing, so a delete push never
            // falls through to display.
            return
        }
        //endregion

        //region Badgecount
        val apsModel = model.aps

        // A badge above 0 sets that number, 0 clears it, and a negative value leaves the badge
        // alone.
        if (apsModel != null && apsModel.badge > -1) {
            if (apsModel.badge > 0) {
                //Set Badge mit correkter Zahl
                appContext?.let { BadgeUtils.setBadge(it, apsModel.badge) }
            } else {
                appContext?.let { BadgeUtils.clearBadge(it) }
            }

            // A refresh is requested only while the app is in the foreground and the user's stored
            // count differs from the pushed one.
            if (SlitteApp.isAppForeground) {
                if (UserManager.getINSTANCE().badgeCount != apsModel.badge) {
                    appContext?.let {
                        val updateBadge = SlitteDataService.DataIntentFactory.createDataRequestIntent(
                            Globals.eDataTypes.Suffixes, 0
                        )
                        it.startServiceIntent(updateBadge)
                    }
                }
            }
        }
        //endregion

        //region Push /OpenTapp 'single push!'
        if (tpDataModel != null && apsModel != null && !TextUtils.isEmpty(tpDataModel.tappId)) {

            // Pushes that name a tapp are wrapped with their push category before being posted;
            // every other payload is posted as the raw string.
            val category = apsModel.category
            val jsonPushCategory =
                SettingsManager.getINSTANCE(SlitteApp.appContext).getJsonPushCategory(category)
            val jsonPushEventModel = JsonPushEventModel()

            jsonPushEventModel.push = model
            jsonPushEventModel.category = jsonPushCategory

            try {
                EventBus.getInstance().post(OnPushArrivedEvent(gson.toJson(jsonPushEventModel)))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            try {
                // _strPayLoad is non-null here because a null payload already failed to parse
                // above.
                EventBus.getInstance().post(OnPushArrivedEvent(_strPayLoad!!))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        //endregion

        // region old push handling

        val text = model.t

        // A missing text or "testpush" in any letter case produces no notification, although the
        // event above has already been posted.
        if (null == text || text.equals("testpush", ignoreCase = true)) {
            return
        }

        // The text is split on ";", for example "ShowTapp;News" gives ["ShowTapp", "News"]; a text
        // without ";" gives a one-element list.
        val parts = text.split(";")

        when (parts[0]) {

            null,
            "PaymentNotification" -> {
                return
            }
            else -> {

                var lId = -1L
                var tappname: String? = null

                // "ShowTapp;News" sets tappname to "News" and keeps lId at -1; "5;1234" sets lId
                // to 1234; "5;abc" fails to parse and keeps -1.
                if (parts.size >= 2) {

                    if (parts[0].equals("ShowTapp", ignoreCase = true)) {
                        tappname = parts[1]

                    } else {
                        try {
                            lId = parts[1].toLong()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                }

                // Type "1" is delayed through the shared RequestHandler, while every other type is
                // stored and shown immediately.
                when (parts[0]) {

                    "1" -> {

                        // Copies are captured so that the delayed task uses this push's values.
                        val text2 = parts[0]
                        val lId2 = lId
                        val tappname2 = tappname

                        // Because addTask cancels any pending task, a burst of type "1" pushes
                        // within about a second shows only the last of them.
                        requestHandlerBackground.addTask {

                            // The index is the message count before adding, so the first stored
                            // push gets 0, the next 1, and so on.
                            if (model.t != null && model.t != "IntercomNoti") {
                                model.index = C2DMMessageManager.instance.allNotifications.size
                                C2DMMessageManager.instance.addPushMessages(model)
                            }

                            this.showNotification(context, model, text2, lId2, tappname2, false, true)
                        }
                    }
                    else -> {

                        if (model.t != null && model.t != "IntercomNoti") {
                            model.index = C2DMMessageManager.instance.allNotifications.size
                            C2DMMessageManager.instance.addPushMessages(model)
                        }

                        // Pushes arriving while the app is in the foreground are shown as high
                        // priority.
                        this.showNotification(
                            context,
                            model,
                            parts[0],
                            lId,
                            tappname,
                            SlitteApp.isAppForeground,
                            true
                        )
                    }
                }
            }
        }

        // endregion
    }

    /**
     * Static helpers shared with other callers: token lookup, channel setup, notification removal
     * and the general notification builder.
     */
    companion object {

        // #############################################################################################
        private const val TAG = "ChaynsFirebaseMessaging"

        // #############################################################################################
        private val requestHandlerBackground = RequestHandler()

        /**
         * Returns the token saved by sendRegistrationToServer, or null when none has been stored
         * yet.
         */
        @JvmStatic
        fun getTokenString(_context: Context?): String? {
            return Preferences.getPreference(_context, "PREFERENCES_FIREBASE_TOKEN", null)
        }

        /**
         * Creates the mail channels of every kind and priority up front, so that they can be set in
         * the system settings before the first mail push.
         */
        fun initAllNotificationChannel() {
            val context = SlitteApp.appContext ?: return
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channels = NotificationChannelManager.getInstance()
            // Covers all three priorities with up to three channel kinds each; a kind the manager
            // returns as null is skipped.
            for (priority in EmailPriority.values()) {
                listOfNotNull(
                    channels.getMainChannel(context, priority),
                    channels.getCCChannel(context, priority),
                    channels.getVIPChannel(context, priority)
                ).forEach { manager.createNotificationChannel(it) }
            }
        }

        /**
         * Returns null when the app context is not yet available.
         */
        private fun getEmailNotificationChannel(priority: EmailPriority, vip: Boolean, cc: Boolean): NotificationChannel? {

            val context = SlitteApp.appContext

            if (context != null) {
                val nm = NotificationChannelManager.getInstance()

                // VIP takes precedence over CC, so a mail marked both goes to the VIP channel.
                return if (vip) {
                    // propagate issue with no channel to the caller
                    nm.getVIPChannel(context, priority)
                } else if (cc) {
                    // propagate issue with no channel to the caller
                    nm.getCCChannel(context, priority)
                } else {
                    // propagate issue with no channel to the caller
                    nm.getMainChannel(context, priority)
                }
            }

            return null
        }

        /**
         * Cancels by id only, so it also removes notifications posted under the default null tag.
         */
        @JvmStatic
        fun removePushById(_context: Context, id: Int) {

            val notificationManager =
                _context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(id)
        }

        /**
         * Decides whether and how loudly to alert from the push type and tapp name, prepares a
         * channel and an optional image, then hands everything to PushView. It blocks on image
         * downloads, so it must not run on the main thread.
         */
        @JvmStatic
        fun showNotificationInner(
            _context: Context,
            notificationManager: NotificationManager?,
            gson: Gson,
            _jsonPushMessage: JsonPushKeyModel,
            _strType: String?,
            _lId: Long,
            _tappName: String?,
            _fIsHighPrio: Boolean,
            _bPlaySoundAndVibrate: Boolean,
            defaultLocationId: Int,
            useBeaconNotificationChannel: Boolean,
            additionalIntentExtras: Intent?,
            alertOnlyOnce: Boolean?
        ) {

            Log.v(TAG, "showNotification")

            // A push without aps or without alert text is dropped without any notification.
            val aps = _jsonPushMessage.aps ?: return
            val strAlert = aps.alert ?: return
            val title = _jsonPushMessage.title

            //region Init
            val intentOpenPush = Intent(_context, PushProcessorService::class.java)

            // These extras go to PushProcessorService when the notification is opened.
            intentOpenPush.putExtra("text", strAlert)
            intentOpenPush.putExtra("type", _strType)
            intentOpenPush.putExtra("tappname", _tappName)
            intentOpenPush.putExtra("jsonPush", gson.toJson(_jsonPushMessage))

            // Extras from the caller are merged after the defaults and can overwrite "text",
            // "type", "tappname" or "jsonPush" under the same keys.
            if (additionalIntentExtras != null) {
                intentOpenPush.putExtras(additionalIntentExtras)
            }

            // -1 means no numeric id was parsed, so no "id" extra is added.
            if (_lId != -1L) {
                intentOpenPush.putExtra("id", _lId)
            }

            //endregion

            var fInPush = false

            var fBeep = false

            // Three rules pick sound and vibration: these types or names use stored push setting
            // 1, the next branch uses setting 2 and requires a login, any other named tapp alerts
            // fully, and everything else stays silent.
            if (_strType == "1" || _strType!!.contains("rss-Tapp") || _tappName != null && _tappName.contains(
                    "91958"
                )
            ) {

                val pushSetting = SettingsManager.getINSTANCE(SlitteApp.appContext)
                    .getPushSetting(1)

                // With no stored setting, the push is still shown but stays silent; only an
                // explicit display-off setting suppresses it.
                if (pushSetting == null) {
                    fBeep = false
                    fInPush = false

                } else if (!pushSetting.isDisplay) {
                    return
                } else {
                    fInPush = pushSetting.isSound
                    fBeep = pushSetting.isVibration
                }

            } else if (_tappName != null && (_tappName.contains("251441") || _tappName.contains("58585"))) {

                // These tapps need a logged-in user; without one nothing is shown.
                if (!LoginManager.getInstance().isLoggedIn) {
                    return
                }

                val pushSetting = SettingsManager.getINSTANCE(SlitteApp.appContext)
                    .getPushSetting(2)

                if (pushSetting == null) {
                    fInPush = false
                    fBeep = false

                } else if (!pushSetting.isDisplay) {
                    return
                } else {
                    fInPush = pushSetting.isSound
                    fBeep = pushSetting.isVibration
                }

            } else if (_tappName != null) {
                // Any other tapp push gets both sound and vibration.
                fBeep = true
                fInPush = true
            } else {
                fBeep = false
                fInPush = false
            }

            // Reset to the main channel on every call; only the silent branch below switches it to
            // "channel_id2".
            Preferences.setPreference(_context, "SELECTED_CHANNEL_ID", "channel_id1")

            // In beacon mode no channel is created here, and the id read below is the
            // "channel_id1" just stored.
            if (!useBeaconNotificationChannel) {

                val mainChannel = NotificationChannel(
                    "channel_id1",
                    "Main Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
                )

                val lowChannel = NotificationChannel(
                    "channel_id2",
                    "Low Channel",
                    NotificationManager.IMPORTANCE_LOW
                )

                // Sounding pushes use the main channel with default importance, and silent ones
                // use the low channel.
                if (fInPush) {

                    if (fBeep) {
                        mainChannel.enableVibration(true)
                        mainChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500)
                    }

                    // Android fixes a channel's vibration settings at its first creation, so later
                    // calls with different fBeep values leave the existing channel unchanged.
                    notificationManager!!.createNotificationChannel(mainChannel)

                } else {
                    if (fBeep) {
                        lowChannel.enableVibration(true)
                        lowChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500)
                    }

                    Preferences.setPreference(
                        _context,
                        "SELECTED_CHANNEL_ID",
                        "channel_id2"
                    )

                    notificationManager!!.createNotificationChannel(lowChannel)
                }
            }

            val notificationChannelManager = NotificationChannelManager.getInstance()

            // The id is read back from preferences, so it follows the choice made just above.
            var channelId = Preferences.getPreference(
                _context,
                "SELECTED_CHANNEL_ID",
                "channel_id1"
            )

            val notifyManager =
                _context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = notifyManager.getNotificationChannel(channelId)

            // A channel not yet created, for example in beacon mode before the first normal push,
            // also suppresses the notification.
            if (channel == null || !notificationChannelManager.isNotificationChannelEnabled(
                    channel.group,
                    channel.id
                )
            ) {
                // the channel is missing or notifications are disabled for it
                return
            }

            val tpData = _jsonPushMessage.tp1

            var bitmapIconImage: Bitmap? = null
            val url: String? = tpData?.image?.url
            val type: Int? = tpData?.image?.type

            var bigPictureStyle: NotificationCompat.Style? = null
            var bWithImage = false

            // When the push names an image, it is downloaded synchronously; otherwise only a
            // location icon is considered.
            if (url != null && url.isNotEmpty()) {

                bitmapIconImage = getBitmapFromURL(url)

                // Image type 1 is cropped to a circle before use.
                if (bitmapIconImage != null) {
                    if (type != null && type == 1) {
                        // Image should be displayed circular
                        bitmapIconImage = getCircularBitmap(bitmapIconImage)
                    }
                }

                // If the download fails, the location icon is used instead; tpData is non-null
                // here because the URL came from it.
                if (bitmapIconImage == null) {

                    val locationId = tpData!!.locationId

                    if (locationId != null) {
                        val myChaynsPushData = MyChaynsPushManager.getINSTANCE()
                            .getMyChaynsPushData(locationId.toInt())

                        if (myChaynsPushData != null) {
                            bitmapIconImage = getBitmapFromURL(myChaynsPushData.iconUrl)
                        }
                    }
                } else {
                    // The alert-length limit for a big picture is 60, or 50 when a location logo
                    // is also shown.
                    var textlength = 60
                    var bitmapLogo: Bitmap? = null

                    val locationId = tpData!!.locationId

                    if (locationId != null) {
                        val myChaynsPushData = MyChaynsPushManager.getINSTANCE()
                            .getMyChaynsPushData(locationId.toInt())

                        if (myChaynsPushData != null) {
                            textlength = 50
                            bitmapLogo = getBitmapFromURL(myChaynsPushData.iconUrl)
                        }
                    }

                    // Only image type 0 expands. For example, a 55-character alert gets the big
                    // picture without a logo (55 < 60) but not with one (55 >= 50).
                    if (type != null && type == 0) {
                        if (strAlert.length < textlength) {
                            bigPictureStyle = NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmapIconImage)
                                .bigLargeIcon(bitmapLogo)

                            bWithImage = true
                        }
                    }
                }
            } else {

                // Without a push image, the location comes from the push data or from a positive
                // defaultLocationId; the showNotification wrapper passes -1, which means no
                // location.
                val locationId = when {
                    tpData != null -> tpData.locationId
                    defaultLocationId > 0 -> defaultLocationId.toString()
                    else -> null
                }

                if (locationId != null) {
                    val myChaynsPushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(locationId.toInt())
                    if (myChaynsPushData != null) {
                        bitmapIconImage = getBitmapFromURL(myChaynsPushData.iconUrl)
                    }
                }
            }

            // notificationManager is dereferenced with !!, so callers must pass a non-null
            // manager.
            PushView.notifyChaynsPush(
                _context,
                notificationManager!!,
                _jsonPushMessage,
                strAlert,
                title,
                bitmapIconImage,
                intentOpenPush,
                bigPictureStyle,
                tpData,
                fBeep,
                fInPush,
                bWithImage,
                _bPlaySoundAndVibrate,
                _strType,
                _tappName,
                alertOnlyOnce,
                _fIsHighPrio
            )
        }

        /**
         * Blocking HTTP download and decode; a malformed URL, including null, or an I/O failure
         * gives null, and an undecodable body also gives null.
         */
        fun getBitmapFromURL(strURL: String?): Bitmap? {
            try {
                val url = URL(strURL)
                val connection = url.openConnection() as HttpURLConnection
                try {
                    connection.doInput = true
                    connection.connect()
                    // use closes the stream before disconnect runs in the finally block.
                    return connection.inputStream.use { input -> BitmapFactory.decodeStream(input) }
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                // Only IOException is caught; other exceptions reach the caller.
                e.printStackTrace()
                return null
            }

        }

        /**
         * Produces a square bitmap whose side is the smaller source dimension, with the source's
         * top-left region kept only inside an inscribed circle.
         */
        private fun getCircularBitmap(bitmap: Bitmap): Bitmap {
            val output: Bitmap

            val width: Int
            val height: Int
            width = bitmap.width
            height = bitmap.height

            // Despite the name, this is the side length of the output; for a 200×100 source it is
            // 100, giving a circle of radius 50 centred at (50, 50).
            val radius = Math.min(height, width)

            output = Bitmap.createBitmap(
                radius, radius, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(output)

            val color = -0xbdbdbe

            val paint = Paint()

            paint.isAntiAlias = true

            val rect = Rect(0, 0, width, height)

            val halfRadius = radius / 2.0f

            canvas.drawARGB(0, 0, 0, 0)
            paint.color = color

            // The circle acts as an alpha mask; its colour is not visible in the result.
            canvas.drawCircle(halfRadius, halfRadius, halfRadius, paint)

            // SRC_IN keeps source pixels only where the circle was drawn, leaving the corners
            // transparent.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

            // The source and destination rects are equal, so the image is drawn unscaled from the
            // top-left and whatever lies outside the square is cut off.
            canvas.drawBitmap(bitmap, rect, rect, paint)

            return output
        }
    }

    /**
     * Debounces delayed notification tasks; a single instance lives in the companion and is shared
     * by every service instance.
     */
    internal class RequestHandler {

        /**
         * Holds the timer of the most recently scheduled task so the next addTask can cancel it.
         */
        private var timer: Timer? = null
        private val randomTime: Long

        init {
            Log.v(TAG, "RequestHandler")
            // Fixed per instance at 15 to 59 and only logged (in milliseconds, as randomTime *
            // 1000) by executeTask.
            randomTime = (15 + Random().nextInt(45)).toLong()
        }

        /**
         * Each call cancels the pending timer and starts a new one second delay. For example,
         * tasks added at 0, 400 and 900 ms lead to only the last one running, at about 1900 ms.
         */
        fun addTask(task: Runnable) {

            Log.v(TAG, "addTask")

            if (timer != null) {
                timer!!.cancel()
                timer!!.purge()
            }

            val timer = Timer(true)
            timer.schedule(object : TimerTask() {
                override fun run() {
                    executeTask(task)
                }
            }, 1000)

            this.timer = timer
        }

        /**
         * Runs the task on a fresh daemon timer thread after 10 ms, independent of the debounce
         * timer.
         */
        fun executeTask(task: Runnable) {
            Log.v(TAG, "Random Time", LogData().add("m_lRandomTime", randomTime * 1000))
            Timer(true).schedule(object : TimerTask() {
                override fun run() {
                    Log.v("RunnableTask", "executeRunnableTask")
                    task.run()
                }
            }, 10)
        }
    }

    /**
     * Forwards to showNotificationInner with no default location, no beacon channel, no extra
     * intent extras and no alert-once preference.
     */
    private fun showNotification(
        _context: Context,
        _jsonPushMessage: JsonPushKeyModel,
        _strType: String?,
        _lId: Long,
        _tappName: String?,
        _fIsHighPrio: Boolean,
        _bPlaySoundAndVibrate: Boolean
    ) {
        showNotificationInner(
            _context,
            notificationManager,
            gson,
            _jsonPushMessage,
            _strType,
            _lId,
            _tappName,
            _fIsHighPrio,
            _bPlaySoundAndVibrate,
            -1,
            false,
            null,
            null
        )
    }

    /**
     * Replaces each literal "(y)" and "(n)" with its emoji; the match is case-sensitive, so "(Y)"
     * stays as it is.
     */
    private fun encodeThumbSymbols(text: String): String {
        // replace (y) with an emoji in order to encode it correctly
        var textNew = text.replace("\\(y\\)".toRegex(), "\uD83D\uDC4D")

        // replace (n) with an emoji in order to encode it correctly
        textNew = textNew.replace("\\(n\\)".toRegex(), "\uD83D\uDC4E")

        return textNew
    }
}
