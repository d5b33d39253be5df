package com.Renrivo.android.slitte

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory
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

/** Job 8: a file shared to the app reaches the page of the tapp that asks for shared attachments. */
@RunWith(StartupTestRunner::class)
class ShareTargetTest {

    @Test
    fun sharedFileReachesThePage() {
        val app = RuntimeEnvironment.getApplication()
        AppLauncher.startLoggedIn()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        while (shadowOf(app).nextStartedActivity != null) Unit

        val file = File(app.filesDir, "note.txt").apply { writeText("shared text") }
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
            .setComponent(ComponentName(app, app.getString(R.string.share_extension_default_name)))
        Robolectric.buildActivity(ShareActivity::class.java, share).setup()
        val forwarded = shadowOf(app).nextStartedActivity
        assertEquals(SlitteActivity::class.java.name, forwarded.component?.className)
        Robolectric.buildActivity(SlitteActivity::class.java, forwarded).setup()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)

        // the shown page's call 279 (registerShareAttachments) gets the file: the site view, which shows the tapps
        val main = SlitteActivity.instance!!
        assertTrue(main.isChaynsSiteViewVisible)
        val page = main.navigationManager.chaynsLocationFragment!!.webView!!.chaynsWebView
        var received: String? = null
        ChaynsDataFactory(page).registerShareAttachments { received = it }
        assertTrue(received.orEmpty(), received.orEmpty().contains(Base64.encodeToString("shared text".toByteArray(), Base64.NO_WRAP)))
    }
}
