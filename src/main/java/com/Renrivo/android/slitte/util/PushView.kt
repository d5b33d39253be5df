/*
 * Builds and posts the app's push notifications: email notifications with mark-as-read, delete and
 * agree buttons, general pushes with optional category buttons or a direct reply field, and one
 * group summary that counts the others. Both public notify functions fill portrait and landscape
 * RemoteViews and pass every setting to createNotification. They then post the result through the
 * given NotificationManager, bump the counter in C2DMMessageManager and call updateSummary. The
 * channel id stored under the "SELECTED_CHANNEL_ID" preference is shared state: the email path
 * writes it, and the general path and the summary read it. Button taps go back through
 * PushProcessorService intents, and dismissals go through
 * ClearNotificationCounterBroadcastReceiver.
 */
package com.Renrivo.android.slitte.util

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.service.notification.StatusBarNotification
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.format.Time
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.text.HtmlCompat

import coil.Coil
import coil.request.ImageRequest
import coil.target.Target

import com.Renrivo.android.c2dm.C2DMMessageManager
import com.Renrivo.android.chayns.calls.data.push.JsonPushTp1Model
import com.Renrivo.android.c2dm.ClearNotificationCounterBroadcastReceiver
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.SlitteURLHelper
import com.Renrivo.android.helpers.getPendingIntentFlag
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.SlitteSplashScreenActivity
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel
import com.Renrivo.android.slitte.manager.NotificationChannelManager
import com.Renrivo.android.slitte.manager.PushManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.service.PushProcessorService
import com.Renrivo.android.slitte.utils.Preferences
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import java.util.ArrayList
import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * Holds no state of its own; every function works only on the Context, the system notification
 * manager, the preferences and the arguments it is given.
 */
object PushView {

    /**
     * Group shared by email pushes, non-ongoing general pushes and the summary; updateSummary
     * counts only notifications whose system group key ends with this text.
     */
    const val NOTIFICATION_GROUP_KEY = "chayns®Notification"
    /**
     * Separate group for ongoing pushes. Its text ends in "Ongoing" and not in the text of
     * NOTIFICATION_GROUP_KEY, so updateSummary leaves these notifications out of its count.
     */
    const val NOTIFICATION_GROUP_KEY_ONGOING = "chayns®NotificationOngoing"
    /**
     * These keys name the extras written into intents and into the notification bundle; code that
     * reads them back must use the same strings.
     */
    const val NOTIFICATION_ID = "NOTIFICATION_ID"
    const val NOTIFICATION_PERSON_ID = "NOTIFICATION_PERSON_ID"
    const val INTENT_ACTION_OPEN_EMAIL = "INTENT_ACTION_OPEN_EMAIL"
    const val INTENT_ACTION_SUBJECT = "INTENT_ACTION_SUBJECT"
    const val INTENT_ACTION_EMAIL_MARK_AS_READ = "INTENT_ACTION_EMAIL_MARK_AS_READ"
    const val INTENT_ACTION_EMAIL_DELETE = "INTENT_ACTION_EMAIL_DELETE"
    const val INTENT_ACTION_EMAIL_AGREE = "INTENT_ACTION_EMAIL_AGREE"
    const val NOTIFICATION_EMAIL_ID = "NOTIFICATION_EMAIL_ID"
    const val NOTIFICATION_FOLDER_ID = "NOTIFICATION_FOLDER_ID"
    const val NOTIFICATION_SERVER_SITEID = "NOTIFICATION_SERVER_SITEID"
    /**
     * Result key of the RemoteInput on the direct reply action; the typed reply is delivered with
     * the intent under this key.
     */
    const val DIRECT_REPLY_KEY = "DIRECT_REPLY_KEY"

    /**
     * Posts one email notification. It builds the open, mark-as-read, delete and agree intents and
     * fills four custom layouts (collapsed and expanded, each in portrait and landscape) with the
     * bold subject and the HTML preview. It then picks the sender image: the given bitmap, the
     * domain's favicon loaded through Coil, or a letter badge. Each path posts through a Handler
     * after 100 ms when canceled is true and at once otherwise, and then runs the same follow-up
     * steps.
     */
    fun notifyEmailPush(
        context: Context,
        notificationManager: NotificationManager,
        mailId: String?,
        mailFolderId: String?,
        personId: String?,
        currentNotificationId: Int,
        serverSiteId: String?,
        subject: String?,
        hasComments: Boolean,
        allowComments: Boolean,
        mBodyPreview: String?,
        previewBitmap: Bitmap?,
        domain: String?,
        from: String?,
        channelId: String,
        emailPriority: Int,
        canceled: Boolean,
        uri: Uri?
    ) {
        // A null subject becomes empty, because String.format would otherwise print the word null
        // into the title.
        val tempSubject = subject ?: ""

        // Wrapping in strong makes Html.fromHtml return bold text; any HTML inside the subject is
        // parsed as well.
        val formattedHtml =
            String.format(Locale.getDefault(), "<strong>%s</strong>", tempSubject)

        val spannedSubject: Spanned = Html.fromHtml(
            formattedHtml,
            Html.FROM_HTML_MODE_COMPACT
        )

        val messageSubjectText = SpannableString(spannedSubject)

        // The tap intent carries the mail, folder, site and person ids plus the notification id,
        // and INTENT_ACTION_OPEN_EMAIL as its action.
        val openEmailIntent = Intent(context, SlitteSplashScreenActivity::class.java)
        openEmailIntent.putExtra(NOTIFICATION_EMAIL_ID, mailId)
        openEmailIntent.putExtra(NOTIFICATION_FOLDER_ID, mailFolderId)
        openEmailIntent.putExtra(NOTIFICATION_SERVER_SITEID, serverSiteId)
        openEmailIntent.putExtra(NOTIFICATION_PERSON_ID, personId)
        openEmailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        openEmailIntent.putExtra(
            "INTENT_EXTRA_NOTIFICATION_ID",
            currentNotificationId
        )
        openEmailIntent.action = INTENT_ACTION_OPEN_EMAIL

        // The request code is the current time cut to Int. toInt keeps only the low 32 bits, so
        // the code can be negative, and pushes posted in different milliseconds get different
        // codes.
        val openEmailPendingIntent = PushManager.getPendingIntent(
            openEmailIntent,
            System.currentTimeMillis().toInt(),
            getPendingIntentFlag(0, false)
        )

        // createNotification wraps this in a broadcast PendingIntent that fires when the user
        // dismisses the notification; it carries the id under the same extra key as the open
        // intent.
        val notificationDeleteIntent =
            Intent(context, ClearNotificationCounterBroadcastReceiver::class.java)
        notificationDeleteIntent.putExtra(
            "INTENT_EXTRA_NOTIFICATION_ID",
            currentNotificationId
        )

        // Set as the notification's extras, so the posted notification itself carries its mail id,
        // site id, notification id and person id.
        val emailIdBundle = Bundle()
        emailIdBundle.putString(NOTIFICATION_EMAIL_ID, mailId)
        emailIdBundle.putString(NOTIFICATION_SERVER_SITEID, serverSiteId)
        emailIdBundle.putInt(NOTIFICATION_ID, currentNotificationId)
        emailIdBundle.putString(NOTIFICATION_PERSON_ID, personId)

        // The service intents never carry an empty subject: an empty or null subject falls back to
        // the localized no-subject text, while the shown title stays empty.
        val tempSubjectString =
            if (tempSubject.isNotEmpty()) tempSubject else TextStrings.Notifications.Email.getNoSubject()

        // Each of the three service intents differs only in its action and carries the same four
        // extras, so PushProcessorService tells them apart by action.
        val markAsReadPushIntent = Intent(context, PushProcessorService::class.java)
        markAsReadPushIntent.action = INTENT_ACTION_EMAIL_MARK_AS_READ
        markAsReadPushIntent.putExtra(NOTIFICATION_EMAIL_ID, mailId)
        markAsReadPushIntent.putExtra(INTENT_ACTION_SUBJECT, tempSubjectString)
        markAsReadPushIntent.putExtra(NOTIFICATION_SERVER_SITEID, serverSiteId)
        markAsReadPushIntent.putExtra(NOTIFICATION_ID, currentNotificationId)

        // Reading the time once and adding 1, 2 and 3 gives the three service PendingIntents
        // distinct request codes; for example 1000 yields 1001, 1002 and 1003.
        val currentTime = System.currentTimeMillis().toInt()

        // With FLAG_UPDATE_CURRENT, a still-existing PendingIntent that matches this one gets its
        // extras replaced by this push's values.
        val markAsReadPendingIntent = PendingIntent.getService(
            context,
            currentTime + 1,
            markAsReadPushIntent,
            getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT, false)
        )

        val deleteEmailPushIntent = Intent(context, PushProcessorService::class.java)
        deleteEmailPushIntent.action =
            INTENT_ACTION_EMAIL_DELETE
        deleteEmailPushIntent.putExtra(NOTIFICATION_EMAIL_ID, mailId)
        deleteEmailPushIntent.putExtra(INTENT_ACTION_SUBJECT, tempSubjectString)
        deleteEmailPushIntent.putExtra(NOTIFICATION_SERVER_SITEID, serverSiteId)
        deleteEmailPushIntent.putExtra(NOTIFICATION_ID, currentNotificationId)

        val deleteEmailPendingIntent = PendingIntent.getService(
            context,
            currentTime + 2,
            deleteEmailPushIntent,
            getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT, false)
        )

        val agreeEmailPushIntent = Intent(context, PushProcessorService::class.java)
        agreeEmailPushIntent.action =
            INTENT_ACTION_EMAIL_AGREE
        agreeEmailPushIntent.putExtra(NOTIFICATION_EMAIL_ID, mailId)
        agreeEmailPushIntent.putExtra(INTENT_ACTION_SUBJECT, tempSubjectString)
        agreeEmailPushIntent.putExtra(NOTIFICATION_SERVER_SITEID, serverSiteId)
        agreeEmailPushIntent.putExtra(NOTIFICATION_ID, currentNotificationId)

        val agreeEmailPendingIntent = PendingIntent.getService(
            context,
            currentTime + 3,
            agreeEmailPushIntent,
            getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT, false)
        )

        // Buttons appear in list order: Agree only when the mail has or allows comments, then Mark
        // as read, then Delete. A mail without comments therefore shows two buttons.
        val arrayListOfActions: ArrayList<NotificationCompat.Action> =
            ArrayList()
        if (hasComments || allowComments) {
            arrayListOfActions.add(
                NotificationCompat.Action.Builder(
                    null,
                    TextStrings.Notifications.Email.Actions.getAgree(),
                    agreeEmailPendingIntent
                ).build()
            )
        }
        arrayListOfActions.add(
            NotificationCompat.Action.Builder(
                null,
                TextStrings.Notifications.Email.Actions.getMarkAsRead(),
                markAsReadPendingIntent
            ).build()
        )
        // The Delete label is HTML with a font color taken from notification_action_red, so the
        // button text becomes a colored Spanned.
        arrayListOfActions.add(
            NotificationCompat.Action.Builder(
                null,
                HtmlCompat.fromHtml(
                    "<font color=\"${
                        ContextCompat.getColor(
                            context,
                            R.color.notification_action_red
                        )
                    }\">${TextStrings.Notifications.Email.Actions.getDelete()}</font>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                ),
                deleteEmailPendingIntent
            ).build()
        )

        val activeNotificationsCount = notificationManager.activeNotifications.size
        // A null preview becomes empty, so the message rows get empty text instead of the word
        // null.
        val notificationHtml = mBodyPreview ?: ""

        // Collapsed layouts embed the group-message row and expanded layouts embed the full
        // message row; both rows show the same parsed preview.
        val newGroupedMessageRemoteViewLand =
            RemoteViews(context.packageName, R.layout.notification_group_message)
        newGroupedMessageRemoteViewLand.setTextViewText(
            R.id.message_text, HtmlCompat.fromHtml(
                String.format(Locale.getDefault(), "%s", notificationHtml),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        )

        // The collapsed portrait and landscape layouts share one message row and get the subject
        // as their title.
        val collapsedRemoteViewPort =
            RemoteViews(context.packageName, R.layout.notification_collapsed_portrait)
        collapsedRemoteViewPort.addView(
            R.id.notification_group_messages_container,
            newGroupedMessageRemoteViewLand
        )
        collapsedRemoteViewPort.setTextViewText(
            R.id.message_title,
            messageSubjectText.toString()
        )

        val collapsedRemoteViewLand =
            RemoteViews(context.packageName, R.layout.notification_collapsed_landscape)
        collapsedRemoteViewLand.addView(
            R.id.notification_group_messages_container,
            newGroupedMessageRemoteViewLand
        )
        collapsedRemoteViewLand.setTextViewText(
            R.id.message_title,
            messageSubjectText.toString()
        )

        val newMessageRemoteViewLand =
            RemoteViews(context.packageName, R.layout.notification_message)
        newMessageRemoteViewLand.setTextViewText(
            R.id.message_text, HtmlCompat.fromHtml(
                String.format(Locale.getDefault(), "%s", notificationHtml),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        )

        // The expanded layouts follow the same pattern with the full message row.
        val newRemoteViewPort =
            RemoteViews(context.packageName, R.layout.notification_expanded_portrait)
        newRemoteViewPort.addView(
            R.id.notification_group_messages_container,
            newMessageRemoteViewLand
        )
        newRemoteViewPort.setTextViewText(R.id.message_title, messageSubjectText.toString())

        val newRemoteViewLand = RemoteViews(context.packageName, R.layout.notification_expanded_landscape)
        newRemoteViewLand.addView(
            R.id.notification_group_messages_container,
            newMessageRemoteViewLand
        )
        newRemoteViewLand.setTextViewText(R.id.message_title, messageSubjectText.toString())

        val decoratedCustomViewStyle = NotificationCompat.DecoratedCustomViewStyle()

        // When a preview bitmap is given, or there is no domain to look up, the notification is
        // posted right away; a null bitmap then yields the letter badge. Otherwise the favicon is
        // fetched first, and posting waits for the load result.
        if (previewBitmap != null || domain == null) {
            setRemoteViewImage(collapsedRemoteViewPort, from, previewBitmap)
            setRemoteViewImage(collapsedRemoteViewLand, from, previewBitmap)
            setRemoteViewImage(newRemoteViewPort, from, previewBitmap)
            setRemoteViewImage(newRemoteViewLand, from, previewBitmap)
            // RemoteViews(landscape, portrait) lets the system pick the layout by the current
            // orientation; the image is set on all four layouts before they are combined.
            val expandedRemoteView = RemoteViews(newRemoteViewLand, newRemoteViewPort)
            val collapsedRemoteView = RemoteViews(collapsedRemoteViewLand, collapsedRemoteViewPort)
            // Email pushes pass emailPriority as an explicit priority, so the false high-priority
            // flag is ignored. They use DecoratedCustomViewStyle around the custom views and have
            // no reply action, vibration, timeout or ongoing flag.
            val notification = createNotification(
                context,
                channelId,
                openEmailPendingIntent,
                notificationDeleteIntent,
                emailIdBundle,
                currentNotificationId,
                null,
                arrayListOfActions,
                mBodyPreview,
                messageSubjectText.toString(),
                null,
                false,
                emailPriority,
                decoratedCustomViewStyle,
                previewBitmap,
                expandedRemoteView,
                collapsedRemoteView,
                null,
                uri,
                false,
                NOTIFICATION_GROUP_KEY,
                null,
                false
            )
            // The Handler runs on the calling thread's looper, or on the main looper when that
            // thread has none. The channel is stored before updateSummary so that the summary
            // reads this push's channel.
            Handler(Looper.myLooper() ?: Looper.getMainLooper()).postDelayed({
                notificationManager.notify(currentNotificationId, notification)
                C2DMMessageManager.instance.addNotificationCounter()
                Preferences.setPreference(context, "SELECTED_CHANNEL_ID", channelId)
                updateSummary(context)
            }, if (canceled) 100 else 0)
        } else {
            // SlitteURLHelper replaces the ##domain## placeholder to form the favicon address.
            // Posting happens only inside onError or onSuccess, after the load ends.
            Coil.imageLoader(context).enqueue(
                ImageRequest.Builder(context)
                    .data(
                        SlitteURLHelper.checkAndCorrectUrl(
                            "https://##domain##/favicon.ico",
                            null,
                            arrayOf(Pair("##domain##", domain))
                        )
                    )
                    .target(object : Target {
                        // Nothing is shown while the favicon loads.
                        override fun onStart(placeholder: Drawable?) {
                        }

                        // If the load fails, the four layouts get the letter badge built from the
                        // first letter of from, and the notification gets no large icon.
                        override fun onError(error: Drawable?) {
                            setRemoteViewImage(collapsedRemoteViewPort, from, null)
                            setRemoteViewImage(collapsedRemoteViewLand, from, null)
                            setRemoteViewImage(newRemoteViewPort, from, null)
                            setRemoteViewImage(newRemoteViewLand, from, null)
                            val expandedRemoteView = RemoteViews(newRemoteViewLand, newRemoteViewPort)
                            val collapsedRemoteView = RemoteViews(collapsedRemoteViewLand, collapsedRemoteViewPort)
                            val notification = createNotification(
                                context,
                                channelId,
                                openEmailPendingIntent,
                                notificationDeleteIntent,
                                emailIdBundle,
                                currentNotificationId,
                                null,
                                arrayListOfActions,
                                mBodyPreview,
                                messageSubjectText.toString(),
                                null,
                                false,
                                emailPriority,
                                decoratedCustomViewStyle,
                                null,
                                expandedRemoteView,
                                collapsedRemoteView,
                                null,
                                uri,
                                false,
                                NOTIFICATION_GROUP_KEY,
                                null,
                                false
                            )
                            Handler(Looper.myLooper() ?: Looper.getMainLooper()).postDelayed({
                                notificationManager.notify(currentNotificationId, notification)
                                C2DMMessageManager.instance.addNotificationCounter()
                                Preferences.setPreference(
                                    context,
                                    "SELECTED_CHANNEL_ID",
                                    channelId
                                )
                                updateSummary(context)
                            }, if (canceled) 100 else 0)

                        }

                        // The favicon is turned into a bitmap for the four custom layouts. The
                        // previewBitmap passed as the large icon is always null here, because this
                        // branch runs only when previewBitmap is null.
                        override fun onSuccess(result: Drawable) {
                            val bitmapIcon = result.toBitmap()
                            setRemoteViewImage(collapsedRemoteViewPort, from, bitmapIcon)
                            setRemoteViewImage(collapsedRemoteViewLand, from, bitmapIcon)
                            setRemoteViewImage(newRemoteViewPort, from, bitmapIcon)
                            setRemoteViewImage(newRemoteViewLand, from, bitmapIcon)
                            val expandedRemoteView = RemoteViews(newRemoteViewLand, newRemoteViewPort)
                            val collapsedRemoteView = RemoteViews(collapsedRemoteViewLand, collapsedRemoteViewPort)
                            val notification = createNotification(
                                context,
                                channelId,
                                openEmailPendingIntent,
                                notificationDeleteIntent,
                                emailIdBundle,
                                currentNotificationId,
                                null,
                                arrayListOfActions,
                                mBodyPreview,
                                messageSubjectText.toString(),
                                null,
                                false,
                                emailPriority,
                                decoratedCustomViewStyle,
                                previewBitmap,
                                expandedRemoteView,
                                collapsedRemoteView,
                                null,
                                uri,
                                false,
                                NOTIFICATION_GROUP_KEY,
                                null,
                                false
                            )
                            // The same follow-up steps as the direct path: notify, counter, stored
                            // channel, summary.
                            Handler(Looper.myLooper() ?: Looper.getMainLooper()).postDelayed({
                                notificationManager.notify(currentNotificationId, notification)
                                C2DMMessageManager.instance.addNotificationCounter()
                                Preferences.setPreference(
                                    context,
                                    "SELECTED_CHANNEL_ID",
                                    channelId
                                )
                                updateSummary(context)
                            }, if (canceled) 100 else 0)
                        }
                    })
                    .build()
            )
        }
    }

    /**
     * Posts a general push under the id pushId. Without bigPicture it builds the same four custom
     * layouts as the email path and uses DecoratedCustomViewStyle; with bigPicture it uses the
     * given _style and no custom layouts. Sound and vibration are set only when
     * _bPlaySoundAndVibrate is true. tp1 data can add the tap action type, a direct reply action
     * or one button per category button. Ongoing and timeout rules follow, and the channel comes
     * from the stored preference.
     */
    fun notifyChaynsPush(
        context: Context,
        notificationManager: NotificationManager,
        _jsonPushMessage: JsonPushKeyModel,
        strMessage: String?,
        strTitle: String? = "",
        bitmap: Bitmap?,
        notificationIntent: Intent,
        _style: NotificationCompat.Style?,
        tp1: JsonPushTp1Model?,
        addVibrate: Boolean,
        addSound: Boolean,
        bigPicture: Boolean,
        _bPlaySoundAndVibrate: Boolean,
        _strType: String?,
        _tappName: String?,
        alertOnlyOnce: Boolean?,
        _fIsHighPrio: Boolean
    ) {

        // message is a var because, without bigPicture, it is rewritten with <br /> before the
        // expanded row. That rewritten text is also what createNotification receives as content
        // text.
        var message = strMessage ?: ""
        val title = strTitle ?: ""
        var style: NotificationCompat.Style?

        var bigRemoteViewCustom: RemoteViews? = null
        var smallRemoteViewCustom: RemoteViews? = null

        if (!bigPicture) {
            val newGroupedMessageRemoteViewLand =
                RemoteViews(context.packageName, R.layout.notification_group_message)
            newGroupedMessageRemoteViewLand.setTextViewText(
                R.id.message_text,
                HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
            )

            val collapsedRemoteViewPort =
                RemoteViews(context.packageName, R.layout.notification_collapsed_portrait)
            collapsedRemoteViewPort.addView(
                R.id.notification_group_messages_container,
                newGroupedMessageRemoteViewLand
            )
            // The title doubles as the sender here, so without a bitmap the badge shows the
            // title's first letter.
            setRemoteViewImage(collapsedRemoteViewPort, title, bitmap)
            collapsedRemoteViewPort.setTextViewText(R.id.message_title, title)

            val collapsedRemoteViewLand =
                RemoteViews(context.packageName, R.layout.notification_collapsed_landscape)
            collapsedRemoteViewLand.addView(
                R.id.notification_group_messages_container,
                newGroupedMessageRemoteViewLand
            )
            setRemoteViewImage(collapsedRemoteViewLand, title, bitmap)
            collapsedRemoteViewLand.setTextViewText(R.id.message_title, title)

            // Newlines become <br /> only for the expanded row. The collapsed row got the earlier
            // text, and HTML parsing treats plain newlines in it as spaces.
            message = strMessage?.replace("\n", "<br />") ?: ""
            val newMessageRemoteViewLand =
                RemoteViews(context.packageName, R.layout.notification_message)
            newMessageRemoteViewLand.setTextViewText(
                R.id.message_text,
                HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
            )

            val newRemoteViewPort =
                RemoteViews(context.packageName, R.layout.notification_expanded_portrait)
            newRemoteViewPort.addView(
                R.id.notification_group_messages_container,
                newMessageRemoteViewLand
            )
            setRemoteViewImage(newRemoteViewPort, title, bitmap)
            newRemoteViewPort.setTextViewText(R.id.message_title, title)

            val newRemoteViewLand = RemoteViews(context.packageName, R.layout.notification_expanded_landscape)
            newRemoteViewLand.addView(
                R.id.notification_group_messages_container,
                newMessageRemoteViewLand
            )
            setRemoteViewImage(newRemoteViewLand, title, bitmap)
            newRemoteViewLand.setTextViewText(R.id.message_title, title)

            // The expanded and collapsed views are each built from a landscape and a portrait
            // layout, as in the email path.
            bigRemoteViewCustom = RemoteViews(newRemoteViewLand, newRemoteViewPort)
            smallRemoteViewCustom = RemoteViews(collapsedRemoteViewLand, collapsedRemoteViewPort)
            style = NotificationCompat.DecoratedCustomViewStyle()
        } else {
            // _style may be null, and createNotification then sets no style at all.
            style = _style
        }

        val pVibrationPattern: LongArray?
        val sound: Uri?

        if (_bPlaySoundAndVibrate) {
            if (addVibrate) {
                // The pattern means no initial delay, then vibrate for 100 ms.
                pVibrationPattern = longArrayOf(0, 100)
            } else {
                pVibrationPattern = null
            }

            if (addSound) {
                // getSound turns the aps sound name into a resource URI; a null or empty name
                // gives no sound.
                sound = getSound(context, _jsonPushMessage.aps?.sound)
            } else {
                sound = null
            }
        } else {
            pVibrationPattern = null
            sound = null
        }

        // Pushes of this type, matched ignoring case, end here and post nothing; a null type does
        // not match.
        if (_strType.equals("IntercomNoti", true)) {
            return
        }

        val actions: ArrayList<NotificationCompat.Action> =
            ArrayList()
        var replyAction: NotificationCompat.Action? = null

        // All tp1 handling only adds extras and actions; without tp1 the push has no buttons and
        // no reply.
        tp1?.let { data ->

            val tappId = data.tappId ?: ""
            // tappId is added to the tap intent only when it is non-empty.
            if (!TextUtils.isEmpty(tappId)) {
                notificationIntent.putExtra("tappId", tappId)
            }

            // Buttons are built only when tp1 lists actions and the aps category is non-empty.
            if (data.actions != null) {
                if (!TextUtils.isEmpty(_jsonPushMessage.aps?.category)) {
                    // The first action with buttonId -1 describes what a tap on the notification
                    // does; its actionType goes into the tap intent.
                    for (action in data.actions ?: emptyArray()) {
                        if (action.buttonId == -1) {
                            notificationIntent.putExtra("actionType", action.actionType)
                            break
                        }
                    }

                    // The category is known to be non-empty here from the check above. A missing
                    // category or a null button list leaves the push without buttons.
                    val pushCategory =
                        SettingsManager.getINSTANCE(SlitteApp.appContext)
                            .getPushCategory(_jsonPushMessage.aps?.category!!)
                    pushCategory?.buttons?.let { pushCategoryButtons ->
                        if (!TextUtils.isEmpty(pushCategory.textInput)) {
                            val remoteInput =
                                RemoteInput.Builder(DIRECT_REPLY_KEY)
                                    .setLabel(pushCategory.textInput)
                                    .build()
                            var dataButtonId =
                                pushCategory.buttons[0].id

                            val returnPushIntent =
                                Intent(context, PushProcessorService::class.java)
                            var returnActionType = -1
                            // The first tp1 action whose buttonId matches supplies the actionType;
                            // -1 remains when none matches.
                            for (jsonPushTp1Model in data.actions ?: emptyArray()) {
                                if (jsonPushTp1Model.buttonId == dataButtonId) {
                                    returnActionType =
                                        jsonPushTp1Model.actionType
                                    break
                                }
                            }
                            // The service receives the message, type, tapp name, button id, action
                            // type and the whole push serialized by Gson.
                            returnPushIntent.putExtra("text", message)
                            returnPushIntent.putExtra("type", _strType)
                            returnPushIntent.putExtra("tappname", _tappName)
                            returnPushIntent.putExtra("buttonId", dataButtonId)
                            returnPushIntent.putExtra("actionType", returnActionType)
                            returnPushIntent.putExtra(
                                "jsonPush",
                                Gson().toJson(_jsonPushMessage)
                            )
                            val returnPendingIntent = PendingIntent.getService(
                                context,
                                System.currentTimeMillis().toInt(),
                                returnPushIntent,
                                // mutable, so the system can add the RemoteInput's text
                                getPendingIntentFlag(0, true)
                            )
                            replyAction = NotificationCompat.Action.Builder(
                                -1,
                                pushCategory.textInput,
                                returnPendingIntent
                            )
                                .addRemoteInput(remoteInput)
                                .build()

                            return@let
                        }

                        // Adding buttonIndex keeps the request codes apart for buttons built in
                        // the same millisecond; for example, time 5000 gives 5000, 5001 and 5002.
                        var buttonIndex = 0
                        // Each category button becomes one action, in the category's order.
                        for (button in pushCategoryButtons) {
                            val dataButtonId = button.id

                            val pushIntent =
                                Intent(context, PushProcessorService::class.java)
                            var actionType = -1
                            for (jsonPushTp1Model in data.actions ?: emptyArray()) {
                                if (jsonPushTp1Model.buttonId == dataButtonId) {
                                    actionType = jsonPushTp1Model.actionType
                                    break
                                }
                            }
                            pushIntent.putExtra("text", message)
                            pushIntent.putExtra("type", _strType)
                            pushIntent.putExtra("tappname", _tappName)
                            pushIntent.putExtra("buttonId", dataButtonId)
                            pushIntent.putExtra("actionType", actionType)
                            pushIntent.putExtra(
                                "jsonPush",
                                Gson().toJson(_jsonPushMessage)
                            )

                            val pendingIntent = PendingIntent.getService(
                                context,
                                System.currentTimeMillis().toInt() + buttonIndex++,
                                pushIntent,
                                getPendingIntentFlag(0, false)
                            )

                            actions.add(
                                NotificationCompat.Action(
                                    -1,
                                    button.title,
                                    pendingIntent
                                )
                            )
                        }
                    }
                }
            }

        }

        // The tap PendingIntent wraps notificationIntent, which by now may carry tappId and
        // actionType.
        val pendingIntent = PushManager.getPendingIntent(
            notificationIntent,
            System.currentTimeMillis().toInt(),
            getPendingIntentFlag(0, false)
        )


        // Dismissing the notification sends the push id to the counter receiver.
        val notificationDeleteIntent =
            Intent(context, ClearNotificationCounterBroadcastReceiver::class.java)
        notificationDeleteIntent.putExtra(
            "INTENT_EXTRA_NOTIFICATION_ID",
            _jsonPushMessage.pushId
        )
        // Ongoing needs a positive timeout and is capped at 7 days; otherwise it is turned off.
        // Non-ongoing pushes time out after 5 days. Example: ongoing with 10 days (864,000,000 ms)
        // becomes 604,800,000 ms; ongoing with 0 becomes a normal push with no timeout.
        var fOngoing = _jsonPushMessage.tp1?.ongoing ?: false
        var timeoutAfter: Long? = _jsonPushMessage.tp1?.timeOutAfter

        if (fOngoing) {
            if (timeoutAfter == null || timeoutAfter <= 0L) {
                fOngoing = false
                timeoutAfter = null
            } else if (timeoutAfter > 7 * 86_400_000L) {
                timeoutAfter = 7 * 86_400_000L
            }
        } else {
            timeoutAfter = 5 * 86_400_000L
        }

        // The channel is the one last stored by an email push, or "channel_id1" when none was
        // stored.
        val channelId =
            Preferences.getPreference(
                context,
                "SELECTED_CHANNEL_ID",
                "channel_id1"
            ) ?: "channel_id1"

        // A null alertOnlyOnce keeps createNotification's default of alerting once. A null
        // explicit priority lets _fIsHighPrio decide. The group follows the final ongoing flag.
        val notification = createNotification(
            context,
            channelId,
            pendingIntent,
            notificationDeleteIntent,
            null,
            _jsonPushMessage.pushId,
            replyAction,
            actions,
            message,
            title,
            alertOnlyOnce,
            _fIsHighPrio,
            null,
            style,
            bitmap,
            bigRemoteViewCustom,
            smallRemoteViewCustom,
            pVibrationPattern,
            sound,
            false,
            if (fOngoing) NOTIFICATION_GROUP_KEY_ONGOING else NOTIFICATION_GROUP_KEY,
            timeoutAfter,
            fOngoing
        )

        // Posting with pushId means a later push with the same id replaces this one.
        notificationManager.notify(_jsonPushMessage.pushId, notification)

        C2DMMessageManager.instance.addNotificationCounter()

        // Ongoing pushes sit in their own group, which updateSummary does not count, so the
        // summary is refreshed only for normal pushes.
        if (!fOngoing) {
            updateSummary(context)
        }
    }

    /**
     * Fills the image slot of one layout. A bitmap is shown as is. Without a bitmap, a colored
     * badge shows the sender's first letter. If no letter can be taken, the app icon is shown
     * instead.
     */
    private fun setRemoteViewImage(
        remoteView: RemoteViews,
        sender: String?,
        previewBitmap: Bitmap?
    ) {
        previewBitmap?.let {
            remoteView.setViewVisibility(R.id.notification_message_image, View.VISIBLE)
            remoteView.setViewVisibility(R.id.notification_message_image_fallback, View.GONE)
            remoteView.setImageViewBitmap(
                R.id.notification_message_image,
                previewBitmap
            )
        } ?: run {
            var firstLetter = ""
            try {
                if (sender.isNullOrEmpty()) {
                    Log.w(
                        PushView::class.java.simpleName, "Failed to get first letter, no sender"
                            , LogData().add("sender", sender)
                    )
                } else {
                    // Example: sender " bob" is trimmed to "bob", uppercased to "BOB", and cut to
                    // "B".
                    firstLetter = sender.trim().uppercase(Locale.ROOT).trim().substring(0, 1)
                }
            } catch (c: Exception) {
                c.printStackTrace()
                Log.w(
                    PushView::class.java.simpleName,
                    c,
                    "Failed to get first letter"
                    , LogData().add("sender", sender),
                )
            }

            // Each letter A to Z has its own badge color; any other first character, such as a
            // digit or an accented letter, gets rgb(0, 184, 212).
            val color = when (firstLetter) {
                "A" -> Color.rgb(232, 78, 64)
                "B" -> Color.rgb(236, 64, 122)
                "C" -> Color.rgb(171, 71, 188)
                "D" -> Color.rgb(126, 87, 194)
                "E" -> Color.rgb(5, 198, 188)
                "F" -> Color.rgb(115, 143, 254)
                "G" -> Color.rgb(41, 182, 246)
                "H" -> Color.rgb(38, 198, 218)
                "I" -> Color.rgb(38, 166, 154)
                "J" -> Color.rgb(43, 175, 43)
                "K" -> Color.rgb(124, 179, 66)
                "L" -> Color.rgb(175, 180, 43)
                "M" -> Color.rgb(251, 192, 45)
                "N" -> Color.rgb(255, 179, 0)
                "O" -> Color.rgb(251, 140, 0)
                "P" -> Color.rgb(255, 112, 67)
                "Q" -> Color.rgb(141, 110, 99)
                "R" -> Color.rgb(158, 158, 158)
                "S" -> Color.rgb(120, 144, 156)
                "T" -> Color.rgb(186, 104, 200)
                "U" -> Color.rgb(77, 115, 255)
                "V" -> Color.rgb(0, 176, 255)
                "W" -> Color.rgb(18, 199, 0)
                "X" -> Color.rgb(255, 171, 64)
                "Y" -> Color.rgb(161, 136, 127)
                "Z" -> Color.rgb(144, 164, 174)
                else -> Color.rgb(0, 184, 212)
            }

            val redValue = Color.red(color)
            val greenValue = Color.green(color)
            val blueValue = Color.blue(color)

            // Contrast is one minus the weighted brightness. For "A", rgb(232, 78, 64): 69.37 +
            // 45.79 + 7.30 = 122.45, divided by 255 gives 0.48, so the contrast is 0.52 and the
            // text is white. For "M", rgb(251, 192, 45), the contrast is 0.24, so the text is
            // black.
            val contrast = 1 - ((redValue * 0.299 + greenValue * 0.587 + blueValue * 0.114) / 255)

            val textColor =
                if (contrast < 0.5) Color.BLACK else Color.WHITE

            // An empty letter covers both a missing sender and a failed extraction.
            if (firstLetter.isEmpty()) {
                remoteView.setViewVisibility(R.id.notification_message_image, View.VISIBLE)
                remoteView.setViewVisibility(R.id.notification_message_image_fallback, View.GONE)
                remoteView.setImageViewResource(
                    R.id.notification_message_image,
                    R.drawable.app_icon
                )
            } else {
                remoteView.setViewVisibility(R.id.notification_message_image, View.GONE)
                remoteView.setViewVisibility(R.id.notification_message_image_fallback, View.VISIBLE)
                remoteView.setTextViewText(
                    R.id.notification_message_image_fallback, HtmlCompat.fromHtml(
                        String.format(Locale.getDefault(), "%s", firstLetter),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                )
                remoteView.setTextColor(R.id.notification_message_image_fallback, textColor)
                // The badge background is set through setInt because RemoteViews can call only
                // methods taking simple values.
                remoteView.setInt(
                    R.id.notification_message_image_fallback,
                    "setBackgroundColor",
                    color
                )
            }
        }
    }

    /**
     * Maps every argument onto one NotificationCompat.Builder. Each nullable argument left null
     * skips its setter, so callers switch features on by passing values.
     */
    private fun createNotification(
        context: Context,
        channel: String,
        contentIntent: PendingIntent?,
        deleteIntent: Intent,
        extras: Bundle?,
        pushId: Int,
        replyAction: NotificationCompat.Action?,
        buttonActions: ArrayList<NotificationCompat.Action>?,
        message: String?,
        title: String?,
        fAlertOnce: Boolean?,
        fIsHighPrio: Boolean,
        iPriority: Int?,
        style: NotificationCompat.Style?,
        bitmap: Bitmap?,
        bigRemoteView: RemoteViews?,
        smallRemoteView: RemoteViews?,
        pVibrationPattern: LongArray?,
        sound: Uri?,
        isSummary: Boolean,
        groupKey: String?,
        timeoutAfter: Long?,
        ongoing: Boolean
    ): Notification {

        // The notification's shown time is the current time in milliseconds.
        val time = Time()
        time.setToNow()

        val weatherNoticeTime = time.toMillis(true)

        val notification = NotificationCompat.Builder(context, channel)


        // The resource integer icontransparence chooses between two small-icon drawables.
        if (context.resources.getInteger(R.integer.icontransparence) == 1) {
            notification.setSmallIcon(R.drawable.push)
        } else {
            notification.setSmallIcon(R.drawable.push_chayns)
        }
        // The LED uses the color from ColorManager, on for 500 ms and off for 5000 ms.
        notification.setLights(
            ColorManager.getINSTANCE().getColor(1.0f),
            500,
            5000
        )
        notification.setGroupSummary(isSummary)
        notification.setGroup(groupKey)
        // Ongoing notifications are not auto-cancelled on tap, and a summary is never ongoing.
        notification.setAutoCancel(!ongoing)
        notification.setWhen(weatherNoticeTime)
        timeoutAfter?.let { notification.setTimeoutAfter(timeoutAfter) }
        notification.setOngoing(ongoing && !isSummary)

        // The pushId request code gives each notification its own delete PendingIntent, so one
        // notification's delete extras do not reach another.
        notification.setDeleteIntent(
            PendingIntent.getBroadcast(
                context,
                pushId,
                deleteIntent,
                getPendingIntentFlag(0, false)
            )
        )
        notification.setSound(sound)

        // Alert-once defaults to true here and is overridden below only when fAlertOnce is
        // non-null.
        notification.setOnlyAlertOnce(true)
        notification.color = ColorManager.getINSTANCE().getColor(1.0f)

        // The message is parsed as HTML for both the content text and the ticker.
        message?.let {
            notification.setContentText(HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY))
            notification.setTicker(HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY))
        }

        contentIntent?.let { notification.setContentIntent(contentIntent) }

        extras?.let { notification.setExtras(extras) }

        bigRemoteView?.let { notification.setCustomBigContentView(bigRemoteView) }

        smallRemoteView?.let { notification.setCustomContentView(smallRemoteView) }

        style?.let { notification.setStyle(style) }

        // The reply action is added before the buttons, so it comes first.
        replyAction?.let { notification.addAction(replyAction) }

        title?.let { notification.setContentTitle(title) }

        fAlertOnce?.let { notification.setOnlyAlertOnce(it) }

        // An explicit priority wins. Without one, high priority is set only when fIsHighPrio is
        // true; otherwise the builder keeps its default.
        iPriority?.let {
            notification.priority = it
        } ?: run {
            if (fIsHighPrio) {
                notification.priority = NotificationCompat.PRIORITY_HIGH
            }
        }

        pVibrationPattern?.let { notification.setVibrate(pVibrationPattern) }

        // Button actions are added again from their icon, title and intent only.
        buttonActions?.let {
            for (action in it) {
                notification.addAction(action.icon, action.title, action.actionIntent)
            }
        }

        return notification.build()
    }

    /**
     * Keeps one summary notification in the main group in step with the counted notifications. It
     * cancels the summary when none are left. Otherwise it reposts the summary with a count text
     * and with the tap intent of the newest counted notification.
     */
    @JvmStatic
    fun updateSummary(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // notifications without a group key count as well; the summary itself (id 6515) does not
        val currentNotifications = notificationManager.activeNotifications
            ?.filter { notif ->
                (notif.groupKey?.run {
                    // A null or empty group key counts, and so does a system-built group key
                    // ending with NOTIFICATION_GROUP_KEY; keys ending in the ongoing group's text
                    // do not.
                    isEmpty() || endsWith(NOTIFICATION_GROUP_KEY)
                } ?: true) && notif.id != 6515
            }

        var notification: StatusBarNotification? = null

        // With nothing left to count, the summary under id 6515 is removed.
        if (currentNotifications.isNullOrEmpty()) {
            notificationManager.cancel(6515)
        } else {
            val notificationId = 6515

            // The summary text comes from the count of matching notifications.
            val summaryText = TextStrings.Notifications.getSummaryTitle(currentNotifications.size)

            val messageStyle = if (currentNotifications.isNotEmpty()) NotificationCompat.InboxStyle().setSummaryText(summaryText) else null

            val oldChannelId = Preferences.getPreference(
                context,
                "SELECTED_CHANNEL_ID",
                "channel_id1"
            ) ?: "channel_id1"

            val currentNotificationChannel = notificationManager.getNotificationChannel(oldChannelId)

            val notificationChannelManager = NotificationChannelManager.getInstance()

            // The summary is posted only if the stored channel exists and
            // NotificationChannelManager reports it enabled; otherwise nothing is posted or
            // cancelled.
            if (currentNotificationChannel != null
                && notificationChannelManager.isNotificationChannelEnabled(
                    currentNotificationChannel.group,
                    currentNotificationChannel.id
                )
            ) {
                // The newest notification by post time wins; on a tie, the earlier one in list
                // order is kept.
                currentNotifications
                    .forEach {
                        val latest = notification
                        if (latest == null || it.postTime > latest.postTime) {
                            notification = it
                        }
                    }

                // Tapping the summary opens whatever the newest counted notification opens.
                val contentIntent = notification?.notification?.contentIntent

                val notificationDeleteIntent =
                    Intent(context, ClearNotificationCounterBroadcastReceiver::class.java)

                val bigView: RemoteViews? = null
                val smallView: RemoteViews? = null

                // The summary has no text, title, buttons or custom views, only the inbox style,
                // and it is flagged as the group summary.
                val summary = createNotification(
                    context,
                    oldChannelId,
                    contentIntent,
                    notificationDeleteIntent,
                    null,
                    notificationId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    null,
                    messageStyle,
                    null,
                    bigView,
                    smallView,
                    null,
                    null,
                    true,
                    NOTIFICATION_GROUP_KEY,
                    null,
                    false
                )
                // Posting under the same id replaces the previous summary.
                notificationManager.notify(notificationId, summary)
            }
        }
    }

    /**
     * Maps an aps sound name to a raw resource URI. A non-empty name that matches none of the
     * known names falls back to R.raw.new_notification.
     */
    private fun getSound(context: Context, sound: String?): Uri? {
        var dataSound: Uri? = null
        var soundFile = R.raw.new_notification

        if (!TextUtils.isEmpty(sound)) {
            // Names are compared ignoring case, so "X.CAF" also selects R.raw.tor.
            if (sound.equals("x.caf", true)) {
                soundFile = R.raw.tor
            } else if (sound.equals("y.caf", true)) {
                soundFile = R.raw.gegentor
            } else if (sound.equals("z.caf", true)) {
                soundFile = R.raw.pfiff
            } else if (sound.equals("i.caf", true) || sound.equals("intercom.caf", true)) {
                soundFile = R.raw.intercom
            } else if (sound.equals("b.caf", true) || sound.equals(
                    "buchung.caf",
                    true
                ) || sound.equals("booking.caf", true)
            ) {
                soundFile = R.raw.buchung
            }

            dataSound = Uri.parse("android.resource://" + context.packageName + "/" + soundFile)

        } else {
            // An empty or null name yields null, so the notification gets no custom sound.
            Log.v("PushView", "Kein Push Sound!")
        }

        return dataSound
    }
}
