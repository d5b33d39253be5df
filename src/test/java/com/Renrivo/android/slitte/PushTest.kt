/*
 * Feeds data messages to ChaynsFirebaseMessagingService, then checks the shadowed
 * NotificationManager, broadcasts, C2DMMessageManager's stored pushes and counter, and started
 * intents. push returns the uid's hashCode, the id the tests use to look up each notification.
 * settings saves push categories or types through SettingsManager before a push, so buttons and
 * the preference list can be built from them. Button and reply tests run PushProcessorService by
 * hand with the intent the action carries, then check what it dismissed, started or sent.
 */
package com.Renrivo.android.slitte

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.Renrivo.android.c2dm.C2DMMessageManager
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents
import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.MyChaynsPushManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService
import com.Renrivo.android.slitte.service.PushProcessorService
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.util.TextStrings
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.Renrivo.stubserver.StubServer
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Push messages, taps and button actions, the push settings screen. */
@RunWith(StartupTestRunner::class)
class PushTest : StandInServerTest() {

    /**
     * A getter, so every use reads the current application.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** A data message as Firebase hands it to the service; returns the id its notification gets. */
    private fun push(payload: String, uid: String): Int {
        // The service is set up through Robolectric's lifecycle and receives a message whose only
        // data entry is payload. Idling then runs posted work before any notification is read.
        Robolectric.setupService(ChaynsFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage.Builder("site@fcm.example").addData("payload", payload).build())
        ShadowLooper.idleMainLooper()
        // If the app used another notification id, getNotification would return null and the tests
        // would fail there.
        return uid.hashCode()
    }

    /**
     * The JSON becomes the data of a successful response and is parsed with Gson, as a server
     * answer would be.
     */
    private fun settings(json: String) = SettingsManager.getINSTANCE(app)
        .saveDeviceSettingsResponse(Gson().fromJson("""{"success":true,"data":$json}""", DeviceSettingsResponse::class.java))

    @Test
    fun dataMessagePostsNotificationOnItsChannelAndSetsBadge() {
        // aps.badge 3 must come out as the badge broadcast's count.
        val id = push("""{"T":"ShowTapp;News","title":"Hello","aps":{"alert":"A new post","badge":3},"tp1":{"uid":"p1","t":"3002"}}""", "p1")

        val notification = notifications.getNotification(id)
        assertEquals("channel_id1", notification.channelId)
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .any { it.action == "android.intent.action.BADGE_COUNT_UPDATE" && it.getIntExtra("badge_count", -1) == 3 })
    }

    @Test
    fun tappPushWithoutApsIsStillTaken() {
        // The push is found among the stored notifications by the hashed id; single fails if it is
        // missing or stored twice.
        val id = push("""{"T":"ShowTapp;News","title":"Hi","tp1":{"uid":"p9","t":"3002"}}""", "p9")

        // without aps there is no alert to show, but the push is handled and kept for the app
        assertEquals("Hi", C2DMMessageManager.instance.allNotifications.single { it.pushId == id }.title)
    }

    @Test
    fun summaryCountsThePushesButNotItself() {
        push("""{"T":"ShowTapp;News","aps":{"alert":"One"},"tp1":{"uid":"p5"}}""", "p5")
        push("""{"T":"ShowTapp;News","aps":{"alert":"Two"},"tp1":{"uid":"p6"}}""", "p6")

        // After two pushes the summary text must equal the title for a count of 2, so the summary
        // does not count itself.
        assertEquals(TextStrings.Notifications.getSummaryTitle(2),
            notifications.getNotification(6515).extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString())
    }

    @Test
    fun tapOpensTheAppThroughTheSplashWhichHandsThePushOn() {
        val id = push("""{"T":"ShowTapp;News","title":"Hello","aps":{"alert":"A new post"},"tp1":{"uid":"p2","t":"3002"}}""", "p2")
        assertEquals(1, C2DMMessageManager.instance.notificationCounter)

        // Starting the saved content intent acts like the system handling a tap.
        val tap = shadowOf(notifications.getNotification(id).contentIntent).savedIntent
        assertTrue(AppLauncher.start(tap) is SlitteActivity)
        // PushManager.executePush took the push: the counter of unread pushes is cleared
        assertEquals(0, C2DMMessageManager.instance.notificationCounter)
    }

    @Test
    fun backgroundButtonDismissesThePushWithoutOpeningTheApp() {
        // Category later defines button 7, and the push's tp1.a gives button 7 action type 2, the
        // one tested to stay in the background.
        settings("""{"pushCategories":[{"key":"later","buttons":[{"id":7,"title":"Later"}]}]}""")
        val id = push("""{"T":"ShowTapp;News","aps":{"alert":"Remind me","category":"later"},"tp1":{"uid":"p3","a":[{"id":7,"a":2}]}}""", "p3")
        val button = notifications.getNotification(id).actions.single { it.title.toString() == "Later" }

        // Runs the service synchronously with the button's saved intent.
        Robolectric.buildIntentService(PushProcessorService::class.java, shadowOf(button.actionIntent).savedIntent)
            .create().handleIntent()

        // The notification must be gone, and no activity may have been started.
        assertNull(notifications.getNotification(id))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun replyTypedIntoThePushReachesItsActionWithTheText() {
        // The category's textInput label becomes the action's title, "Answer".
        settings("""{"pushCategories":[{"key":"reply","textInput":"Answer","buttons":[{"id":1,"title":"Send","activeMode":true}]}]}""")
        val id = push("""{"T":"ShowTapp;Chat","aps":{"alert":"How are you?","category":"reply"},"tp1":{"uid":"p4","a":[{"id":1,"a":3}]}}""", "p4")

        val reply = notifications.getNotification(id).actions.single()
        assertEquals("Answer", reply.title.toString())
        // the system adds the typed text to the action's intent
        val typed = Intent()
        // addResultsToIntent stores the typed text under the remote input's result key, where the
        // action reads it.
        android.app.RemoteInput.addResultsToIntent(reply.remoteInputs, typed, Bundle().apply { putString(reply.remoteInputs.single().resultKey, "Fine, thanks") })
        reply.actionIntent.send(app, 0, typed)
        // generateSequence drains started services until null, and last picks the newest one aimed
        // at PushProcessorService.
        val sent = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .last { it.component?.className == PushProcessorService::class.java.name }
        Robolectric.buildIntentService(PushProcessorService::class.java, sent).create().handleIntent()

        // action type 3 in active mode opens the app with the reply
        val opened = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.last()
        assertEquals("Fine, thanks", opened.getStringExtra("DIRECT_REPLY_KEY"))
    }

    @Test
    fun mailPushShowsAndItsMarkAsReadReachesTheMailServer() {
        // Opens the session directly with a token valid for one hour instead of going through a
        // login link.
        LoginManager.getInstance(app).openTobitSession(StubServer.token("PER-SON01", 1, Instant.now().plusSeconds(3600)))
        AppLauncher.start(AppLauncher.mainIntent())
        // the navigation answer names the user's mail servers
        waitFor(clock = false) { SlitteApp.getDefaultDavidServerUrls("77890-12345") }

        // The message is built from a raw Bundle with a topic ending in _mail, a mail id, a site
        // and a person, not from a payload entry.
        Robolectric.setupService(ChaynsFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", "/topics/PER-SON01_mail"); putString("id", "mail-1"); putString("siteId", "77890-12345"); putString("personId", "PER-SON01")
        }))
        val mail = waitFor(clock = false) { notifications.allNotifications.firstOrNull { it.extras.getString("NOTIFICATION_EMAIL_ID") == "mail-1" } }
        assertEquals("Opening hours", mail.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        // Picks the only action whose saved intent is mark-as-read.
        val markAsRead = mail.actions.map { shadowOf(it.actionIntent).savedIntent }.single { it.action == "INTENT_ACTION_EMAIL_MARK_AS_READ" }
        Robolectric.buildIntentService(PushProcessorService::class.java, markAsRead).create().handleIntent()
        // takeIf turns false into null, so the wait goes on until the mail notification is
        // removed.
        waitFor(clock = false) { notifications.allNotifications.none { it.extras.getString("NOTIFICATION_EMAIL_ID") == "mail-1" }.takeIf { it } }
        // The server's copy of the mail must now be marked read.
        assertTrue(server.mail("77890-12345", "mail-1")!!["isRead"].asBoolean)
    }

    @Test
    fun pushSettingsScreenListsTypesAndSitesAndSendsTheChanges() {
        settings("""{"pushTypes":[{"id":1,"name":"News","summary":"From the site"}],"pushSettings":[{"id":1,"display":true,"sound":true}]}""")
        // Two sites are set straight on the manager singleton, so the screen lists them without a
        // request.
        MyChaynsPushManager.getINSTANCE().myChaynsPushContents = Gson().fromJson(
            """[{"siteId":"00000-00000","locationId":0,"name":"First Site","enabled":true},
                {"siteId":"00000-00001","locationId":1,"name":"Second Site","enabled":true}]""",
            object : TypeToken<ArrayList<MyChaynsPushContents>>() {}.type
        )

        val screen = Robolectric.buildActivity(NewPushPreferenceActivity::class.java).setup()
        val activity = screen.get()
        assertEquals(2, activity.findViewById<ListView>(R.id.lvPushPreferences).adapter.count) // all pushes + News
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rlPushSites).visibility)
        val sites = activity.findViewById<RecyclerView>(R.id.lvSitesPreferences)
        // Measuring and laying out the RecyclerView makes it create view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        sites.measure(0, 0)
        sites.layout(0, 0, 1080, 1920)
        val second = sites.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Second Site", second.findViewById<TextView>(R.id.tvtitle).text.toString())

        second.performClick()
        // The click is expected to switch off site index 1. After pause and stop, a service start
        // must carry the push-sites extra.
        screen.pause().stop()

        assertEquals(false, MyChaynsPushManager.getINSTANCE().myChaynsPushContents!![1].isEnabled)
        // Drains every started service intent so that any of them can carry the extra.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }.toList()
        assertNotNull(started.firstOrNull { it.hasExtra(SlitteDataService.SLITTE_MYCHAYNS_PUSH) })
    }
}
