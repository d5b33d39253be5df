package com.Renrivo.android.slitte.web

import com.Renrivo.android.slitte.StartupTestRunner
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import android.view.View
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.WebActivity
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.navigation.NormalNavigationManager
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

/**
 * Jobs 16, 17 and 32 at the level of the web screens: a tapp page in its own screen (WebActivity,
 * the host of exclusive tapps), a site view opened by the navigation manager and a web dialog.
 * (The main screen's path, SlitteActivity -> setFragmentNew / createChaynsSiteView, lands on the
 * same fragments.)
 */
@RunWith(StartupTestRunner::class)
class WebViewsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val token = userToken()

    /** A user token as the login page hands it over, valid for an hour. */
    private fun userToken(): String {
        val exp = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date(System.currentTimeMillis() + 3600_000L))
        fun part(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        return part("{\"alg\":\"none\"}") + "." + part("{\"type\":1,\"exp\":\"$exp\",\"PersonID\":\"ABC-12345\",\"TobitUserID\":42}") + ".sig"
    }

    @Before
    fun logIn() {
        LoginManager.getInstance(app).openTobitSession(token)
    }

    private fun openTappPage(): WebActivity {
        val intent = Intent(app, WebActivity::class.java).putExtra("INTENT_EXTRA_URL_EXTERN", TAPP_URL)
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun tappWebView(activity: WebActivity): ChaynsWebView =
        activity.supportFragmentManager.fragments.filterIsInstance<NewURLFragment>().single().webView!!

    @Test
    fun tappPageLoadsTheTabUrlWithTheLoginIntoTheBridgedWebView() {
        val webView = tappWebView(openTappPage())
        val shadow = shadowOf(webView)

        assertEquals(TAPP_URL, shadow.lastLoadedUrl)
        assertEquals("Bearer $token", shadow.lastAdditionalHttpHeaders["Authorization"])
        assertEquals("7214", shadow.lastAdditionalHttpHeaders["X-mychanys"])
        assertNotNull(shadow.getJavascriptInterface("chaynsApp"))
        assertTrue(webView.webViewClient is ChaynsWebViewClient)
    }

    @Test
    fun telAndAppSchemeLinksLeaveThePage() {
        val activity = openTappPage()
        val webView = tappWebView(activity)
        val client = webView.webViewClient

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+4925619900"))
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+4925619900", dial.dataString)

        // the app's own scheme never loads in the page; without a main screen nothing else opens
        assertTrue(client.shouldOverrideUrlLoading(webView, "chayns-" + SlitteApp.getSiteID() + "://selecttapp?tappId=1"))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(TAPP_URL, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun siteViewOpensTheLocationFragmentWithTheSiteUrl() {
        val activity = openTappPage()
        val navigation = NormalNavigationManager.getINSTANCE()
        navigation.init(activity, R.id.llFragmentContainer, null)

        navigation.openChaynsLocation(Bundle().apply {
            putString("INTENT_EXTRA_URL_EXTERN", SITE_URL)
            putString("INTENT_SITEID", "12345-67890")
        }, true)
        shadowOf(Looper.getMainLooper()).idle()

        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ChaynsLocationFragment>().single()
        val shadow = shadowOf(fragment.webView!!)
        assertEquals(SITE_URL, shadow.lastLoadedUrl)
        assertEquals("7214", shadow.lastAdditionalHttpHeaders["X-mychanys"])
        assertNotNull(shadow.getJavascriptInterface("chaynsAppLocation"))
        assertEquals("12345-67890", fragment.webView!!.siteId)
    }

    @Test
    fun webDialogOpensAndClosesWithItsResult() {
        // the servers are this machine, where nothing answers: the dialog opens as it does offline
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty(ServerURL.SERVER_PROPERTY, "127.0.0.1:$closedPort")
        try {
            openAndCloseWebDialog()
        } finally {
            System.clearProperty(ServerURL.SERVER_PROPERTY)
        }
    }

    private fun openAndCloseWebDialog() {
        val activity = openTappPage()
        val wrapper = WebDialogWrapper.getInstance()!!
        var result: JsonObject? = null
        wrapper.createWebDialog(activity, Callback { result = it }, false, false, false, null, mapOf("callType" to 178), null, null)

        // the dialog's page is set up once the check of its script failed
        val dialog = WebDialogWrapper::class.java.getDeclaredField("webDialog").apply { isAccessible = true }.get(wrapper) as WebDialog
        val dialogView = waitFor { dialog.webViewDialog }
        shadowOf(dialogView).webViewClient.onPageFinished(dialogView, shadowOf(dialogView).lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(wrapper.isWebDialogShown)
        assertNotNull(shadowOf(dialogView).getJavascriptInterface("chaynsMessage"))
        assertNotNull(shadowOf(dialogView).getJavascriptInterface("LoadChecker"))

        wrapper.dismissAll(mapOf("buttonType" to 1), false)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(wrapper.isWebDialogShown)
        assertEquals(View.INVISIBLE, dialogView.visibility)
        assertEquals(1, result!!.get("buttonType").asInt)
    }

    private fun <T> waitFor(get: () -> T?): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    companion object {
        private const val TAPP_URL = "https://tapp.example/page"
        private const val SITE_URL = "https://site.example/"
    }
}
