/*
 * Handles notification taps and action-button presses on a worker thread, one intent at a time, as
 * an IntentService does. Email action intents become authenticated HTTP calls. Their result is
 * shown as a toast on failure, or the notification is removed on success. Other intents carry a
 * JSON push that is parsed and enriched with stored site data into a bundle. It is also recorded
 * as a grouped event, and then, depending on actionType, the splash screen opens, the button's URL
 * is posted in the background, or both happen. The emailBundle field is filled by the open-email
 * action and consumed by the next startSplashScreenActivity call.
 */
package com.Renrivo.android.slitte.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput

import com.Renrivo.android.c2dm.C2DMMessageManager
import com.Renrivo.android.c2dm.ClearNotificationCounterBroadcastReceiver
import com.Renrivo.android.chayns.api.models.PushCategory
import com.Renrivo.android.chayns.calls.data.push.JsonPushAModel
import com.Renrivo.android.chayns.calls.data.push.JsonPushAPSModel
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategory
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel
import com.Renrivo.android.chayns.calls.data.push.JsonPushTp1Model
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.SlitteSplashScreenActivity
import com.Renrivo.android.slitte.data.model.MyChaynsPushData
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.MyChaynsPushManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.network.NetworkHelper
import com.Renrivo.android.slitte.util.TextStrings
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogstashData

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class PushProcessorService : IntentService("PushProcessorService") {
    /**
     * Set only for the open-email action and cleared once a splash start forwards it. If no splash
     * start follows, it stays set for a later intent.
     */
    private var emailBundle: Bundle? = null
    override fun onCreate() {
        Log.v(TAG, "onCreate")
        super.onCreate()
    }

    /**
     * Email button actions are handled first and end early. Every other intent, open-email
     * included, continues into push parsing and usually ends in a splash screen start.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (intent != null
            && intent.action != null
            && intent.action == "INTENT_ACTION_OPEN_EMAIL"
        ) {
            // There is no return after this block, so the open-email intent also runs the push
            // handling below, and the splash start there carries this bundle.
            val emailId = intent.getStringExtra("NOTIFICATION_EMAIL_ID")
            val serverSiteId = intent.getStringExtra("NOTIFICATION_SERVER_SITEID")
            val folderId = intent.getStringExtra("NOTIFICATION_FOLDER_ID")
            emailBundle = Bundle()
            emailBundle!!.putString("NOTIFICATION_EMAIL_ID", emailId)
            emailBundle!!.putString("NOTIFICATION_SERVER_SITEID", serverSiteId)
            emailBundle!!.putString("NOTIFICATION_FOLDER_ID", folderId)
        }
        if (intent != null
            && intent.action != null
            && (intent.action == "INTENT_ACTION_EMAIL_MARK_AS_READ"
                    || intent.action == "INTENT_ACTION_EMAIL_DELETE"
                    || intent.action == "INTENT_ACTION_EMAIL_AGREE")
        ) {
            val emailId = intent.getStringExtra("NOTIFICATION_EMAIL_ID")
            val serverSiteId = intent.getStringExtra("NOTIFICATION_SERVER_SITEID")
            val subject = intent.getStringExtra("INTENT_ACTION_SUBJECT")
            // -1 when the extra is missing. The value is used as the notification id that
            // finishButtonAction removes or reports on.
            val intentNotificationId = intent.getIntExtra("NOTIFICATION_ID", -1)
            // The server base is chosen by site id. When none is known, the action is dropped with
            // only a log entry and no toast.
            val serverUrl = SlitteApp.getDefaultDavidServerUrls(serverSiteId)
            if (serverUrl == null) {
                Log.e(
                    TAG, "Email mark as read event, server is null",
                    LogData().add("serverSiteId", serverSiteId)
                )
                return
            }
            // Only mark-as-read checks emailId before building its request URL.
            if (intent.action == "INTENT_ACTION_EMAIL_MARK_AS_READ") {
                if (emailId != null) {
                    markEmailAsRead(
                        serverUrl + "v1.0/me/Mails/" + emailId,
                        intentNotificationId, subject
                    )
                } else {
                    Log.w(TAG, "Email mark as read event, but emailId is null")
                }
            } else if (intent.action == "INTENT_ACTION_EMAIL_DELETE") {
                // The path is built from the logged-in person id, for example serverUrl + "v1.0/"
                // + personID + "/Mails/" + emailId + "/Move".
                deleteMail(
                    serverUrl + "v1.0/" + LoginManager.getInstance().personID + "/Mails/" + emailId + "/Move",
                    intentNotificationId, subject
                )
            } else if (intent.action == "INTENT_ACTION_EMAIL_AGREE") {
                agreeMail(
                    serverUrl + "v1.0/" + LoginManager.getInstance().personID + "/Comments/Mail/" + emailId,
                    intentNotificationId, subject
                )
            }
            // This return keeps email button actions from reaching push parsing or opening the
            // splash screen.
            return
        }

        // These stay null when the intent has no jsonPush extra. The branches below test them to
        // pick the grouping key and the action path.
        var jsonKeyModel: JsonPushKeyModel? = null
        var jsonPushTpl1: JsonPushTp1Model? = null
        var jsonPushAPS: JsonPushAPSModel? = null
        var myChaynsPushData: MyChaynsPushData? = null
        var bundle: Bundle? = null
        var category: PushCategory? = null
        var jsonEvent: JsonPushEventModel? = null
        var jsonPushCategory: JsonPushCategory? = null

        if (intent?.hasExtra("jsonPush") == true) {
            val jsonPush = intent.getStringExtra("jsonPush")
            // The push JSON is split into the template part (tp1), the APS part (aps) and an
            // action string (t).
            jsonKeyModel = Gson().fromJson(jsonPush, JsonPushKeyModel::class.java)
            jsonPushTpl1 = jsonKeyModel.tp1
            jsonPushAPS = jsonKeyModel.aps
            val pushAction = jsonKeyModel.t
            if (pushAction != null) {
                // Added to the intent because startSplashScreenActivity copies all of this
                // intent's extras into the activity intent.
                intent.putExtra("INTENT_EXTRA_PUSH_ACTION", pushAction)
            }
            var actions: Array<out JsonPushAModel?>? = null
            if (jsonPushTpl1 != null) {
                actions = jsonPushTpl1.actions
                intent.putExtra(
                    "INTENT_EXTRA_URL_EXTERN",
                    jsonPushTpl1.url
                )
            }
            val categoryString =
                if (jsonPushAPS != null) jsonPushAPS.category else null
            // Categories are looked up only when the template has actions and the APS category is
            // not empty. The category later decides activeMode, and jsonPushCategory is stored in
            // the event.
            if (actions != null && !TextUtils.isEmpty(categoryString)) {
                category = SettingsManager.getINSTANCE(SlitteApp.getAppContext())
                    .getPushCategory(categoryString)
                jsonPushCategory = SettingsManager.getINSTANCE(SlitteApp.getAppContext())
                    .getJsonPushCategory(categoryString)
            }
            // The site bundle is built only when the template names a location or a site.
            if (jsonPushTpl1 != null && (jsonPushTpl1.locationId != null || jsonPushTpl1.siteId != null)) {
                val locationId = jsonPushTpl1.locationId.toString()
                val siteId = jsonPushTpl1.siteId
                val tappId = jsonPushTpl1.tappId
                var redirectUrl = jsonPushTpl1.url

                // The site id is preferred. The location id is used only when siteId is null, and
                // in that case it is non-null, so its string form can be parsed back to an Int.
                myChaynsPushData = if (jsonPushTpl1.siteId != null) {
                    MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId)
                } else {
                    MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(locationId.toInt())
                }
                // The bundle is created even if no stored push data is found. It then holds only
                // these default flags.
                bundle = Bundle()
                bundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false)
                bundle.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false)
                bundle.putString("TAPP_ID_URL", null)
                bundle.putBoolean("INTENT_NOPUSHNOTIFICATION", true)
                bundle.putString("TAPP_ADDITIONAL_PARAM", null)
                // Site-specific extras are added only when stored push data with a site id exists.
                if (myChaynsPushData != null && myChaynsPushData!!.siteId != null) {
                    // A URL from the push wins. Otherwise it is derived, for example site id "abc"
                    // with tappId "7" gives the site base + "abc/tapp/index/7".
                    if (redirectUrl == null) {
                        redirectUrl =
                            "https://sites.example/" + myChaynsPushData!!.siteId
                        if (tappId != null) {
                            redirectUrl += "/tapp/index/$tappId"
                        }
                    }
                    bundle.putString("INTENT_EXTRA_URL_EXTERN", redirectUrl)
                    if (myChaynsPushData!!.name != null) {
                        bundle.putString(
                            "INTENT_EXTRA_TITLE",
                            myChaynsPushData!!.name
                        )
                    }
                    if (myChaynsPushData!!.color != null) {
                        var mainColor = myChaynsPushData!!.color
                        // Colors without a hash get one, so "FF0000" becomes "#FF0000".
                        if (!mainColor!!.contains("#")) {
                            mainColor = "#$mainColor"
                        }
                        bundle.putString("INTENT_MAIN_COLOR", mainColor)
                    }
                    // The color mode is passed on only when it is positive, so 0 or a negative
                    // value leaves the extra absent.
                    if (myChaynsPushData!!.colorMode > 0) {
                        bundle.putString(
                            "INTENT_COLOR_MODE",
                            myChaynsPushData!!.colorMode.toString()
                        )
                    }
                    bundle.putString("INTENT_SITEID", myChaynsPushData!!.siteId)
                    bundle.putBoolean("INTENT_LOGIN", true)
                    bundle.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true)
                    val urlMyChains = myChaynsPushData!!.iconUrl
                    if (urlMyChains != null) {
                        // The icon is downloaded synchronously on the worker thread. Any failure
                        // is logged and leaves the "icon" key unset.
                        try {
                            val url = URL(urlMyChains)
                            (url.content as InputStream).use { bundle.putByteArray("icon", readBytes(it)) }
                        } catch (ex: Exception) {
                            Log.w(TAG, ex, "Failed to read push icon stream")
                        }
                    } else {
                        bundle.putByteArray("icon", null)
                    }
                }
            }
        }
        var notificationMessage: String? = null
        // Reads the text typed into the notification's inline reply, if any.
        val remoteInput = RemoteInput.getResultsFromIntent(intent!!)
        if (remoteInput != null && !remoteInput.isEmpty) {
            notificationMessage = remoteInput.getString("DIRECT_REPLY_KEY")
        }
        // buttonId and actionType default to -1 when the tapped notification did not supply them.
        var buttonId = -1
        if (intent?.hasExtra("buttonId") == true) {
            buttonId = intent.getIntExtra("buttonId", -1)
        }
        var actionType = -1
        if (intent?.hasExtra("actionType") == true) {
            actionType = intent.getIntExtra("actionType", -1)
        }
        // The event is grouped under the tapp id when no stored site data exists, and otherwise
        // under the site id. Each event holds the whole push, its category, the pressed button and
        // the reply text.
        if (jsonPushTpl1 != null && !TextUtils.isEmpty(jsonPushTpl1.tappId) && (myChaynsPushData == null || myChaynsPushData.siteId == null)) {
            jsonEvent = JsonPushEventModel()
            jsonEvent.push = jsonKeyModel
            jsonEvent.category = jsonPushCategory
            jsonEvent.actionId = buttonId
            jsonEvent.value = notificationMessage
            C2DMMessageManager.instance.addGroupedPushMessage(jsonEvent, jsonPushTpl1.tappId!!)
        } else if (myChaynsPushData != null && myChaynsPushData.siteId != null) {
            jsonEvent = JsonPushEventModel()
            jsonEvent.push = jsonKeyModel
            jsonEvent.category = jsonPushCategory
            jsonEvent.actionId = buttonId
            jsonEvent.value = notificationMessage
            C2DMMessageManager.instance.addGroupedPushMessage(jsonEvent, myChaynsPushData.siteId)
        }
        // No template, or an actionType of 0 or less, is treated as a plain tap, just like
        // actionType 1: the counter is cleared and the app opens.
        if (jsonPushTpl1 == null || actionType <= 0) {
            C2DMMessageManager.instance.clearNotificationCounter()
            startSplashScreenActivity(intent!!.extras, bundle)
        } else if (actionType == 1) {
            C2DMMessageManager.instance.clearNotificationCounter()
            startSplashScreenActivity(intent!!.extras, bundle)
        } else if (actionType == 2) {
            // jsonKeyModel is non-null here because jsonPushTpl1 was taken from it.
            val url = getPostUrl(jsonKeyModel!!, buttonId)
            if (!TextUtils.isEmpty(url)) {
                val jsonEvent2: JsonPushEventModel? = jsonEvent
                // Fire-and-forget: the POST runs on an IO thread, emits nothing, and this service
                // does not wait for it. jsonEvent may be null when neither grouping branch ran.
                Observable.create<Any> {
                    NetworkHelper.POST(url!!, Gson().toJson(jsonEvent2), applicationContext)
                }
                    .subscribeOn(Schedulers.io())
                    .subscribe()
            }
            // A background action opens no UI, so its notification is removed here.
            NotificationManagerCompat.from(applicationContext)
                .cancel(jsonKeyModel!!.pushId)
            // The counter is read before removeNotificationCounter runs. The fixed-id notification
            // is also cancelled when this push is the last one counted.
            if (C2DMMessageManager.instance.notificationCounter <= 1) {
                NotificationManagerCompat.from(applicationContext)
                    .cancel(6515)
            }
            C2DMMessageManager.instance.removeNotificationCounter()
        } else if (actionType == 3) {
            // Defaults to active when there is no category or no button matches buttonId. An
            // active action clears the counter and opens the app after posting.
            var activeMode = true
            if (category != null) {
                for (button in category.buttons) {
                    if (button.id == buttonId) {
                        activeMode = button.isActiveMode
                        break
                    }
                }
            }
            if (activeMode) {
                C2DMMessageManager.instance.clearNotificationCounter()
            }
            val url = getPostUrl(jsonKeyModel!!, buttonId)
            if (!TextUtils.isEmpty(url)) {
                // The notification is dismissed only when a reply text was entered. A plain button
                // press leaves it shown.
                if (!TextUtils.isEmpty(notificationMessage)) {
                    NotificationManagerCompat.from(applicationContext)
                        .cancel(jsonKeyModel!!.pushId)
                    if (C2DMMessageManager.instance
                            .notificationCounter <= 1
                    ) {
                        NotificationManagerCompat.from(applicationContext)
                            .cancel(6515)
                    }
                    C2DMMessageManager.instance.removeNotificationCounter()
                }
                val jsonEvent2: JsonPushEventModel? = jsonEvent
                Observable.create<Any> {
                    NetworkHelper.POST(url!!, Gson().toJson(jsonEvent2), applicationContext)
                }
                    .subscribeOn(Schedulers.io())
                    .subscribe()
            }
            // The reply text is copied into the extras so the opened screen receives it under the
            // same key.
            if (activeMode) {
                C2DMMessageManager.instance.clearNotificationCounter()
                if (!TextUtils.isEmpty(notificationMessage)) {
                    intent!!.putExtra("DIRECT_REPLY_KEY", notificationMessage)
                }
                startSplashScreenActivity(intent!!.extras, bundle)
            }
        }
    }

    /**
     * Returns the URL of the first template action whose buttonId equals the given id, or null
     * when the push, template, actions or a match is missing. For example, actions with buttonIds
     * 1 and 2 and an id of 2 give the second action's url. Callers pass the pressed buttonId.
     */
    private fun getPostUrl(push: JsonPushKeyModel?, pushId: Int): String? {
        if (push == null) return null
        if (push.tp1 == null) return null
        if (push.tp1!!.actions == null) return null

        var url: String? = null
        for (action in push.tp1!!.actions!!) {
            if (action.buttonId == pushId) {
                url = action.url
                break
            }
        }
        return url
    }

    /**
     * Copies the stream into memory in chunks of up to 1024 bytes until read returns -1. It does
     * not close the stream, so in this file the caller's use block does that.
     */
    @Throws(IOException::class)
    fun readBytes(inputStream: InputStream): ByteArray {
        // this dynamically extends to take the bytes you read
        val byteBuffer = ByteArrayOutputStream()

        // this is storage overwritten on each iteration with bytes
        val bufferSize = 1024
        val buffer = ByteArray(bufferSize)

        // we need to know how may bytes were read to write them to the byteBuffer
        var len = 0
        while (inputStream.read(buffer).also { len = it } != -1) {
            byteBuffer.write(buffer, 0, len)
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray()
    }

    /**
     * Requires non-null extras, or the !! throws. Only one extra bundle is attached, and
     * emailBundle takes precedence over the site bundle. Clearing emailBundle makes it go out only
     * once. FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
     * not from an activity.
     */
    private fun startSplashScreenActivity(extras: Bundle?, bundle: Bundle?) {
        val intent = Intent(applicationContext, SlitteSplashScreenActivity::class.java)
        intent.putExtras(extras!!)
        if (emailBundle != null) {
            intent.putExtra("emailBundle", emailBundle)
            emailBundle = null
        } else if (bundle != null) {
            intent.putExtra("chaynsSite", bundle)
        }
        intent.action = "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        applicationContext.startActivity(intent)
    }

    /**
     * Sends a PATCH with {"isRead":true}, since the later patch call replaces the head method on
     * the builder. The call is queued asynchronously, so its callbacks run on an OkHttp thread
     * after onHandleIntent may have returned.
     */
    private fun markEmailAsRead(requestUrl: String, id: Int, subject: String?) {
        val client = OkHttpClient()
        val JSON = "application/json; charset=utf-8".toMediaType()
        val jsonBody = "{\"isRead\":true}"
        val body = jsonBody.toRequestBody(JSON)
        val request = Request.Builder()
            .header("Authorization", "Bearer " + LoginManager.getInstance().webToken)
            .url(requestUrl)
            .head()
            .patch(body)
            .build()

        // The subject is wrapped in bold tags because the failure text is rendered through
        // Html.fromHtml in the toast.
        val textFailed =
            TextStrings.Notifications.Email.Actions.getMarkAsReadFailed("<b>" + subject + "</b>")
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w(TAG, e, "MarkEmailAsRead., onFailure")
                finishButtonAction(id, false, textFailed)
            }

            override fun onResponse(call: Call, response: Response) {
                // Only the status code is used. It stays readable after the body is closed, and
                // any code of 300 or higher counts as failure.
                response.close()
                val logData =
                    LogstashData()
                        .add("code", response.code)
                if (response.code >= 300) {
                    Log.e(TAG, "MarkEmailAsRead, response failed", logData as LogData)
                    finishButtonAction(id, false, textFailed)
                    return
                }
                finishButtonAction(id, true, null)
            }
        })
    }

    /**
     * Moves the mail by POSTing to the Move endpoint with the destination "trashbin". Success and
     * failure are handled as in markEmailAsRead.
     */
    private fun deleteMail(requestUrl: String, id: Int, subject: String?) {
        val client = OkHttpClient()
        val JSON = "application/json; charset=utf-8".toMediaType()
        val jsonBody = "{\"destinationId\":\"trashbin\"}"
        val body = jsonBody.toRequestBody(JSON)
        val request = Request.Builder()
            .header("Authorization", "Bearer " + LoginManager.getInstance().webToken)
            .url(requestUrl)
            .head()
            .post(body)
            .build()
        val textFailed = TextStrings.Notifications.Email.Actions.getDeleteFailed("<b>$subject</b>")
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w(TAG, e, "DeleteMail., onFailure")
                finishButtonAction(id, false, textFailed)
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
                val logData =
                    LogstashData()
                        .add("code", response.code)
                if (response.code >= 300) {
                    Log.e(TAG, "DeleteMail, response failed", logData as LogData)
                    finishButtonAction(id, false, textFailed)
                    return
                }
                finishButtonAction(id, true, null)
            }
        })
    }

    /**
     * Posts an agree comment whose message is the localized agree text. That text is inserted into
     * the JSON body as is.
     */
    private fun agreeMail(requestUrl: String, id: Int, subject: String?) {
        val client = OkHttpClient()
        val successText = TextStrings.Notifications.Email.Actions.getAgree()
        val textFailed =
            TextStrings.Notifications.Email.Actions.getAgreeFailed("<b>" + subject + "</b>")
        val JSON = "application/json; charset=utf-8".toMediaType()
        val jsonBody = "{\"message\": \"$successText\", \"commentType\":\"agree\"}"
        val body = jsonBody.toRequestBody(JSON)

        val request = Request.Builder()
            .header("Authorization", "Bearer " + LoginManager.getInstance().webToken)
            .url(requestUrl)
            .head()
            .post(body)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w(TAG, e, "AgreeMail., onFailure")
                finishButtonAction(id, false, textFailed)
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
                val logData =
                    LogstashData()
                        .add("code", response.code)
                if (response.code >= 300) {
                    Log.e(TAG, "AgreeMail, response failed", logData as LogData)
                    finishButtonAction(id, false, textFailed)
                    return
                }
                finishButtonAction(id, true, null)
            }
        })
    }

    /**
     * Failure shows the message as a long toast, and an empty message shows nothing. It is posted
     * to the main looper because the callers are OkHttp callback threads. Success removes the
     * stored push by id and broadcasts that id so the notification counter is cleared.
     */
    private fun finishButtonAction(id: Int, success: Boolean, message: String?) {
        if (!success) {
            val context: Context? = applicationContext
            if (context != null) {
                if (!TextUtils.isEmpty(message)) {
                    Handler(Looper.getMainLooper()).post {
                        val snackbar =
                            Toast.makeText(context, Html.fromHtml(message, 0), Toast.LENGTH_LONG)
                        snackbar.show()
                    }
                }
            }
            return
        }
        ChaynsFirebaseMessagingService.removePushById(applicationContext, id)
        val intent = Intent(applicationContext, ClearNotificationCounterBroadcastReceiver::class.java)
        intent.putExtra("INTENT_EXTRA_NOTIFICATION_ID", id)
        sendBroadcast(intent)
    }

    companion object {
        /**
         * The log tag is the fully qualified class name.
         */
        private val TAG = PushProcessorService::class.java.name
    }
}
