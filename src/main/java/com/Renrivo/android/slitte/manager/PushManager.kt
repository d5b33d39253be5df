/*
 * Turns the intent behind a tapped push notification into a PendingIntent that opens the splash
 * screen, and separately records a push interaction for grouping. getPendingIntent reads the
 * "jsonPush" JSON extra, copies its text and URL into the incoming intent, looks up category and
 * site data, builds a "chaynsSite" bundle, and then uses actionType to choose between opening the
 * splash screen and returning null. executePush reads the same extra, hands a grouped event to
 * C2DMMessageManager when a tapp id is present, and clears the notification counter. emailBundle
 * is shared state: getPendingIntent sets it for email intents, and startSplashScreenActivity uses
 * it once and then clears it.
 */
package com.Renrivo.android.slitte.manager

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.RemoteInput
import com.Renrivo.android.c2dm.C2DMMessageManager
import com.Renrivo.android.chayns.api.models.PushCategory
import com.Renrivo.android.chayns.calls.data.push.JsonPushAModel
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategory
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel
import com.Renrivo.android.chayns.calls.data.push.JsonPushTp1Model
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.SlitteSplashScreenActivity
import com.Renrivo.android.slitte.data.model.MyChaynsPushData
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel
import com.Renrivo.android.slitte.network.NetworkHelper
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import io.reactivex.rxjava3.core.ObservableEmitter
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

class PushManager {
    companion object {
        /**
         * Carries email ids from getPendingIntent to the next startSplashScreenActivity call. When
         * it is set it replaces chaynsSite, and it is reset to null after that one use; if
         * getPendingIntent returns null first, the bundle waits for a later call.
         */
        var emailBundle: Bundle? = null
        /**
         * Extra key that is set to true on every launcher intent built here, so the splash screen
         * can tell that it was started from a notification.
         */
        val extraFrom = "isFromPushManager"

        /**
         * Adds extras to the passed intent, which are then copied into the launcher intent.
         * Returns null only for a tp1 push whose actionType is positive but is neither 1 nor a
         * type 3 tap on an active button. Every other case opens the splash screen with
         * requestCode and flags.
         */
        fun getPendingIntent(intent: Intent?, requestCode: Int, flags: Int): PendingIntent? {
            var chaynsSite: Bundle? = null
            if (intent != null && intent.action != null) {
                // Missing email extras are stored as null strings, so the bundle always has all
                // three keys.
                if (intent.action == "INTENT_ACTION_OPEN_EMAIL") {
                    val emailId = intent.getStringExtra("NOTIFICATION_EMAIL_ID")
                    val siteId = intent.getStringExtra("NOTIFICATION_SERVER_SITEID")
                    val folderId = intent.getStringExtra("NOTIFICATION_FOLDER_ID")

                    emailBundle = Bundle()
                    emailBundle!!.putString("NOTIFICATION_EMAIL_ID", emailId)
                    emailBundle!!.putString("NOTIFICATION_SERVER_SITEID", siteId)
                    emailBundle!!.putString("NOTIFICATION_FOLDER_ID", folderId)
                }
            }
            // Everything below needs a non-null intent; the assertion throws when the intent is
            // null.
            intent!!

            var model: JsonPushKeyModel? = null
            var tp1: JsonPushTp1Model? = null
            var jsonPushCategoryModel: JsonPushCategory? = null
            var categoryModel: PushCategory? = null
            var myChaynsPushData: MyChaynsPushData? = null

            // Only a "jsonPush" extra fills tp1, the categories and the site data; without it
            // chaynsSite stays null.
            if (intent.hasExtra("jsonPush")) {
                val gson = Gson()
                model =
                    gson.fromJson(intent.getStringExtra("jsonPush"), JsonPushKeyModel::class.java)

                tp1 = model.tp1
                val aps = model.aps
                val buttons: Array<JsonPushAModel>?
                val text = model.t
                // Stored on the incoming intent so that it reaches the splash screen through
                // intent.extras.
                if (text != null) {
                    intent.putExtra("INTENT_EXTRA_PUSH_ACTION", text)
                }
                if (tp1 != null) {
                    buttons = tp1.actions
                    intent.putExtra("INTENT_EXTRA_URL_EXTERN", tp1.url)
                } else {
                    buttons = null
                }
                val pushCatId = aps?.category
                // Categories are looked up only when the push names a non-empty category and tp1
                // carries an actions array.
                if (!TextUtils.isEmpty(pushCatId) && buttons != null) {
                    categoryModel =
                        SettingsManager.getINSTANCE(SlitteApp.appContext).getPushCategory(pushCatId)
                    jsonPushCategoryModel =
                        SettingsManager.getINSTANCE(SlitteApp.appContext)
                            .getJsonPushCategory(pushCatId)
                }

                if (tp1 != null) {
                    // The site bundle is built only when the push names a location or a site. When
                    // both are set, locationId supplies the id, but the siteId lookup below still
                    // takes priority.
                    if (tp1.locationId != null || tp1.siteId != null) {
                        val id: String
                        var url: String?
                        if (tp1.locationId != null) {
                            id = "" + tp1.locationId
                        } else {
                            id = tp1.siteId!!
                        }
                        val tappId = tp1.tappId
                        url = tp1.url

                        if (tp1.siteId != null) {
                            myChaynsPushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(
                                tp1.siteId!!
                            )
                        } else {
                            myChaynsPushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(
                                id.toInt()
                            )
                        }

                        // Defaults that are set before the site data is known, so even a bundle
                        // that finds no site carries them.
                        val extras = Bundle()
                        extras.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false)
                        extras.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false)
                        extras.putString("TAPP_ID_URL", null)
                        extras.putBoolean("INTENT_NOPUSHNOTIFICATION", true)
                        extras.putString("TAPP_ADDITIONAL_PARAM", null)

                        if (myChaynsPushData != null) {
                            if (myChaynsPushData.siteId != null) {
                                if (url == null) {
                                    url = "https://chayns.net/" + myChaynsPushData.siteId
                                    if (tappId != null) {
                                        url += "/tapp/index/$tappId"
                                    }
                                }

                                extras.putString("INTENT_EXTRA_URL_EXTERN", url)

                                if (myChaynsPushData.name != null) {
                                    extras.putString("INTENT_EXTRA_TITLE", myChaynsPushData.name)
                                }
                                if (myChaynsPushData.color != null) {
                                    var color = myChaynsPushData.color
                                    // Adds the missing hash, so "ff0000" becomes "#ff0000"; values
                                    // that already contain "#" are passed through unchanged.
                                    if (!color!!.contains("#"))
                                        color = "#$color"
                                    extras.putString("INTENT_MAIN_COLOR", color)
                                }
                                // Colour mode is stored as a string, and only when it is positive.
                                if (myChaynsPushData.getColorMode() > 0) {
                                    extras.putString(
                                        "INTENT_COLOR_MODE",
                                        "" + myChaynsPushData.getColorMode()
                                    )
                                }
                                extras.putString("INTENT_SITEID", myChaynsPushData.siteId)
                                extras.putBoolean("INTENT_LOGIN", true)
                                extras.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true)

                                if (myChaynsPushData.iconUrl != null) {
                                    try {

                                        // Downloads the icon on the calling thread. Any failure,
                                        // including a response that is not an InputStream, is
                                        // logged, and the "icon" key is left unset.
                                        val `is` = URL(myChaynsPushData.iconUrl).content as InputStream

                                        // `use` closes the stream after readBytes, which does not
                                        // close it itself.
                                        extras.putByteArray("icon", `is`.use { readBytes(it) })
                                    } catch (e: Exception) {
                                        Log.w(
                                            SlitteSplashScreenActivity.TAG,
                                            e,
                                            "Failed to read push icon stream"
                                        )
                                    }

                                } else {
                                    // Sets the key explicitly to null when no icon URL exists,
                                    // unlike the failure case, which leaves it absent.
                                    extras.putByteArray("icon", null)
                                }
                            }
                        }
                        // Assigned even when no site data was found; in that case the bundle holds
                        // only the defaults set above.
                        chaynsSite = extras
                    }
                }
            }
            // Reads the text typed into a notification's direct reply field, if any.
            val remoteInput = RemoteInput.getResultsFromIntent(intent)
            var replyKey: String? = null
            if (remoteInput != null && !remoteInput.isEmpty) {
                replyKey = remoteInput.getString("DIRECT_REPLY_KEY")
            }
            // -1 means no button was pressed; the same value is used as the fallback when the
            // extra holds no int.
            var buttonId = -1
            if (intent.hasExtra("buttonId")) {
                buttonId = intent.getIntExtra("buttonId", -1)
            }

            var actionTypeInt = -1
            if (intent.hasExtra("actionType")) {
                actionTypeInt = intent.getIntExtra("actionType", -1)
            }

            if (tp1 != null && !TextUtils.isEmpty(tp1.tappId) && (myChaynsPushData == null || myChaynsPushData.siteId == null)) {
                val jsonPushEventModel = JsonPushEventModel()
                jsonPushEventModel.push = model
                jsonPushEventModel.category = jsonPushCategoryModel
                jsonPushEventModel.actionId = buttonId
                jsonPushEventModel.value = replyKey
            } else if (myChaynsPushData != null && myChaynsPushData.siteId != null) {
                val jsonPushEventModel = JsonPushEventModel()
                jsonPushEventModel.push = model
                jsonPushEventModel.category = jsonPushCategoryModel
                jsonPushEventModel.actionId = buttonId
                jsonPushEventModel.value = replyKey
            }

            // A tp1 push with a positive actionType: 1 always opens the splash screen, and 3 opens
            // it only for an active button. Any other positive value returns null. Pushes without
            // tp1, or with actionType ≤ 0, fall through and always open it.
            if (tp1 != null && actionTypeInt > 0) {
                if (actionTypeInt == 1) {
                    return startSplashScreenActivity(intent.extras, chaynsSite, requestCode, flags)
                } else if (actionTypeInt == 3) {
                    // buttons of unknown categories count as active
                    var isActiveMode = true
                    // Without a category model, the default true above applies. A buttonId that
                    // matches no button also keeps true.
                    if (categoryModel != null) {
                        for (b in categoryModel.getButtons()!!) {
                            if (b.getId() == buttonId) {
                                isActiveMode = b.isActiveMode
                                break
                            }
                        }
                    }

                    if (isActiveMode) {
                        if (!TextUtils.isEmpty(replyKey)) {
                            // Put on the intent before its extras are copied, so the reply reaches
                            // the splash screen.
                            intent.putExtra("DIRECT_REPLY_KEY", replyKey)
                        }
                        return startSplashScreenActivity(intent.extras, chaynsSite, requestCode, flags)
                    }
                }
                return null
            }

            return startSplashScreenActivity(intent.extras, chaynsSite, requestCode, flags)
        }

        /**
         * Null intents are ignored. Parsing mirrors getPendingIntent, but no PendingIntent is
         * built. A grouped message is added only when tp1 has a non-empty tappId.
         */
        fun executePush(intent: Intent?) {
            if (intent == null) return

            var model: JsonPushKeyModel? = null
            var tp1: JsonPushTp1Model? = null
            var jsonPushCategoryModel: JsonPushCategory? = null

            if (intent.hasExtra("jsonPush")) {
                val gson = Gson()
                model =
                    gson.fromJson(intent.getStringExtra("jsonPush"), JsonPushKeyModel::class.java)

                tp1 = model.tp1
                val aps = model.aps
                val buttons: Array<JsonPushAModel>?
                val text = model.t
                if (text != null) {
                    intent.putExtra("INTENT_EXTRA_PUSH_ACTION", text)
                }
                if (tp1 != null) {
                    buttons = tp1.actions
                    intent.putExtra("INTENT_EXTRA_URL_EXTERN", tp1.url)
                } else {
                    buttons = null
                }

                val pushCatId = aps?.category
                if (!TextUtils.isEmpty(pushCatId) && buttons != null) {
                    SettingsManager.getINSTANCE(SlitteApp.appContext)
                        .getPushCategory(pushCatId)
                    // Needs the same conditions as in getPendingIntent; otherwise the event's
                    // category stays null.
                    jsonPushCategoryModel =
                        SettingsManager.getINSTANCE(SlitteApp.appContext)
                            .getJsonPushCategory(pushCatId)
                }
            }

            var buttonId = -1
            if (intent.hasExtra("buttonId")) {
                buttonId = intent.getIntExtra("buttonId", -1)
            }

            val remoteInput = RemoteInput.getResultsFromIntent(intent)
            var replyKey: String? = null
            if (remoteInput != null && !remoteInput.isEmpty) {
                replyKey = remoteInput.getString("DIRECT_REPLY_KEY")
            }

            if (tp1 != null && !TextUtils.isEmpty(tp1.tappId)) {
                val jsonPushEventModel = JsonPushEventModel()
                jsonPushEventModel.push = model
                jsonPushEventModel.category = jsonPushCategoryModel
                jsonPushEventModel.actionId = buttonId
                jsonPushEventModel.value = replyKey
                // Groups the event under its tapp id; the assertion holds because isEmpty rejected
                // a null tappId.
                C2DMMessageManager.instance.addGroupedPushMessage(jsonPushEventModel, tp1.tappId!!)
            }

            // Runs for every non-null intent, even one without a "jsonPush" extra.
            C2DMMessageManager.instance.clearNotificationCounter()
        }

        /**
         * Serializes the event with Gson and posts it as a JSON body to postUrl.
         * SlitteApp.appContext must be non-null, or the assertion throws.
         */
        private fun executePushLambda0(postUrl: String?, jsonPushEventModel: JsonPushEventModel, subscriber: ObservableEmitter<*>) {
            val json = Gson().toJson(jsonPushEventModel)
            NetworkHelper.POST(postUrl, json, SlitteApp.appContext!!)
        }

        /**
         * Returns null when the model, tp1 or the actions array is missing, or when no action
         * matches. With actions whose buttonIds are 1 and 2, buttonId 2 gives the second action's
         * url.
         */
        private fun getPostUrl(keyModel: JsonPushKeyModel?, buttonId: Int): String? {
            if (keyModel == null)
                return null

            if (keyModel.tp1 == null)
                return null

            if (keyModel.tp1!!.actions == null)
                return null

            val aActions: Array<JsonPushAModel> = keyModel.tp1!!.actions!!

            // The `return` inside the inline forEach leaves getPostUrl itself, so the first
            // matching action wins.
            aActions
                .filter { it.buttonId == buttonId }
                .forEach { return it.url }

            return null
        }

        @Throws(IOException::class)
        fun readBytes(inputStream: InputStream): ByteArray {
            val byteBuffer = ByteArrayOutputStream()
            val bufferSize = 1024
            val buffer = ByteArray(bufferSize)
            var len: Int
            // `also` assigns len before the -1 check. Writing only len bytes keeps a short final
            // chunk from being padded with stale buffer data.
            while (inputStream.read(buffer).also { len = it } != -1) {
                byteBuffer.write(buffer, 0, len)
            }
            return byteBuffer.toByteArray()
        }

        /**
         * extras must be non-null; the assertion throws when the source intent carried no extras.
         */
        private fun startSplashScreenActivity(extras: Bundle?, chaynsSite: Bundle?, requestCode: Int, flags: Int): PendingIntent {
            val launcherIntent =
                Intent(SlitteApp.appContext, SlitteSplashScreenActivity::class.java)
            launcherIntent.putExtras(extras!!)
            launcherIntent.putExtra(extraFrom, true)

            // An email bundle wins over chaynsSite, and it is cleared so that it is attached only
            // once.
            if (emailBundle != null) {
                launcherIntent.putExtra("emailBundle", emailBundle)
                emailBundle = null
            } else {
                if (chaynsSite != null) {
                    launcherIntent.putExtra("chaynsSite", chaynsSite)
                }
            }

            // PendingIntents are matched by action, component and requestCode, not by extras. With
            // a fixed action, the caller's requestCode and flags decide whether an existing
            // PendingIntent is reused or updated.
            launcherIntent.action = "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION"
            // Needed because the activity is started from the application context rather than from
            // an activity.
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            return PendingIntent.getActivity(
                SlitteApp.appContext,
                requestCode,
                launcherIntent,
                flags
            )
        }
    }

}
