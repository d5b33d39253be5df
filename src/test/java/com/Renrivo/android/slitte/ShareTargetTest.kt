/*
 * Shares a text file and a text to the app and checks that both reach the page through its
 * JavaScript interface. The path runs from a logged-in start, through ShareActivity, which
 * forwards to SlitteActivity, and on to the site view's web view. There call 279 is issued by hand
 * as JSON. The answer is read back from the last JavaScript the web view evaluated, which calls
 * the callback named in the call.
 */
package com.Renrivo.android.slitte

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.Renrivo.android.chayns.calls.ChaynsCallInterface
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** A file and text shared to the app reach the page of the tapp that asks for shared attachments (call 279). */
@RunWith(StartupTestRunner::class)
class ShareTargetTest {

    @Test
    fun sharedFileReachesThePage() {
        val app = RuntimeEnvironment.getApplication()
        AppLauncher.startLoggedIn()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Empties the queue of started activities, so that the nextStartedActivity read below is
        // the one ShareActivity starts and not one left from startup.
        while (shadowOf(app).nextStartedActivity != null) Unit

        val file = File(app.filesDir, "note.txt").apply { writeText("shared text") }
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).putExtra(Intent.EXTRA_TEXT, "see the note")
            .setComponent(ComponentName(app, app.getString(R.string.share_extension_default_name)))
        Robolectric.buildActivity(ShareActivity::class.java, share).setup()
        val forwarded = shadowOf(app).nextStartedActivity
        assertEquals(SlitteActivity::class.java.name, forwarded.component?.className)
        // Robolectric does not launch activities from started intents, so the forwarded intent is
        // built into an activity by hand.
        Robolectric.buildActivity(SlitteActivity::class.java, forwarded).setup()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)

        // the shown page's call 279 (registerShareAttachments) gets the file and the text: the site view, which shows the tapps
        val main = SlitteActivity.instance!!
        assertTrue(main.isChaynsSiteViewVisible)
        val webView = main.navigationManager.chaynsLocationFragment!!.webView!!
        (shadowOf(webView).getJavascriptInterface(ChaynsCallInterface.JS_INTERFACE_CHAYNS_APP_LOCATION) as ChaynsCallInterface)
            .jsonCall("""{"action":279,"value":{"callback":"window.shared"}}""")
        ShadowLooper.idleMainLooper()
        val script = shadowOf(webView).lastEvaluatedJavascript
        // The JSON argument is cut out between "window.shared(" and "); }", so this fails if the
        // evaluated script wraps the callback any other way.
        val attachments = JsonParser.parseString(script.substringAfter("window.shared(").substringBefore("); }")).asJsonObject["retVal"].asJsonObject["attachments"].asJsonArray
        // The file comes first, as a base64 data URL of its bytes under its MIME type, for example
        // "data:text/plain;base64," followed by the encoded "shared text"; the shared text is the
        // second attachment.
        assertEquals("data:text/plain;base64," + Base64.encodeToString("shared text".toByteArray(), Base64.NO_WRAP), attachments[0].asJsonObject["attachmentImageUrl"].asString)
        assertEquals("see the note", attachments[1].asJsonObject["attachmentText"].asString)
    }
}
