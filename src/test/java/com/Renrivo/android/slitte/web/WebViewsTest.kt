package com.Renrivo.android.slitte.web

import com.Renrivo.android.slitte.AppLauncher
import com.Renrivo.android.slitte.StandInServerTest
import com.Renrivo.android.slitte.StartupTestRunner
import com.Renrivo.android.slitte.waitFor
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.chayns.calls.ChaynsCallInterface
import com.Renrivo.android.slitte.ExclusiveActivity
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.utils.Preferences
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket

/**
 * From the start command: the main screen's site view, a tapp page (an exclusive
 * tapp, which the main screen opens in its own screen on NewURLFragment) and a web dialog.
 */
@RunWith(StartupTestRunner::class)
class WebViewsTest : StandInServerTest() {
    private val app = RuntimeEnvironment.getApplication()

    /** The main screen after the login link, once its site view is there. */
    private fun loggedIn(): SlitteActivity {
        AppLauncher.start(AppLauncher.mainIntent())
        val main = AppLauncher.start(AppLauncher.loginLink(server.loginToken("PER-SON01"))) as SlitteActivity
        waitFor { main.navigationManager.chaynsLocationFragment?.webView }
        return main
    }

    private fun bridge(main: SlitteActivity) = shadowOf(main.navigationManager.chaynsLocationFragment!!.webView!!)
        .getJavascriptInterface(ChaynsCallInterface.JS_INTERFACE_CHAYNS_APP_LOCATION) as ChaynsCallInterface

    /** With the advanced side menu on, the site page has the tapps fetched; a link selects the exclusive one. */
    private fun openExclusiveTapp(): ExclusiveActivity {
        Preferences.setPreference(app, "PREF_ENABLE_ADVANCED_SIDE_MENU", true)
        val main = loggedIn()
        bridge(main).jsonCall("""{"action":32,"value":{"type":7}}""")
        waitFor { AppLauncher.runStartedServices(app.packageName); TabManager.getINSTANCE().getTapp(3005) }
        return AppLauncher.start(Intent(Intent.ACTION_VIEW, Uri.parse("chayns-${SlitteApp.getSiteID()}://selecttapp?tappId=3005"))) as ExclusiveActivity
    }

    private fun tappWebView(activity: ExclusiveActivity): ChaynsWebView =
        activity.supportFragmentManager.fragments.filterIsInstance<NewURLFragment>().single().webView!!

    @Test
    fun selectedExclusiveTappLoadsItsUrlWithTheLoginIntoTheBridgedWebView() {
        val webView = tappWebView(openExclusiveTapp())
        val shadow = shadowOf(webView)

        assertEquals(TAPP_URL, shadow.lastLoadedUrl)
        assertNotNull(LoginManager.getInstance().getCurrentToken())
        assertEquals("Bearer " + LoginManager.getInstance().getCurrentToken(), shadow.lastAdditionalHttpHeaders["Authorization"])
        assertEquals("7214", shadow.lastAdditionalHttpHeaders["X-mychanys"])
        assertNotNull(shadow.getJavascriptInterface("chaynsApp"))
        assertTrue(webView.webViewClient is ChaynsWebViewClient)
    }

    @Test
    fun telAndAppSchemeLinksLeaveThePage() {
        val activity = openExclusiveTapp()
        val webView = tappWebView(activity)
        val client = webView.webViewClient

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+4925619900"))
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+4925619900", dial.dataString)

        // the app's own scheme never loads in the page: the main screen selects the tapp
        assertTrue(client.shouldOverrideUrlLoading(webView, "chayns-" + SlitteApp.getSiteID() + "://selecttapp?tappId=2002"))
        waitFor { TabManager.getINSTANCE().currentTappId.takeIf { it == 2002 } }
        assertEquals(TAPP_URL, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun mainScreenOpensTheSiteViewInTheLocationFragment() {
        val main = loggedIn()
        val fragment = main.navigationManager.chaynsLocationFragment!!
        val shadow = shadowOf(fragment.webView!!)

        assertTrue(fragment in main.supportFragmentManager.fragments)
        // the site page's address as the stand-in, which the setting points at, resolves it
        waitFor { shadow.lastLoadedUrl?.takeIf { it == ServerURL.rest("https://app-site.example/" + SlitteApp.getSiteID()) } }
        assertEquals("7214", shadow.lastAdditionalHttpHeaders["X-mychanys"])
        assertNotNull(shadow.getJavascriptInterface("chaynsAppLocation"))
        assertEquals(SlitteApp.getSiteID(), fragment.webView!!.siteId)
    }

    @Test
    fun webDialogOpensAndCloses() {
        // the servers are this machine, where nothing answers: the dialog opens as it does offline
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty(ServerURL.SERVER_PROPERTY, "127.0.0.1:$closedPort")
        try {
            openAndCloseWebDialog()
        } finally {
            System.setProperty(ServerURL.SERVER_PROPERTY, server.address())
        }
    }

    /** The site page opens a link in the in-app browser on a device that has none: a web dialog says so. */
    private fun openAndCloseWebDialog() {
        val main = AppLauncher.startLoggedIn()
        waitFor { main.navigationManager.chaynsLocationFragment?.webView }
        shadowOf(app).checkActivities(true)
        bridge(main).jsonCall("""{"action":9,"value":{"url":"https://other.example/page"}}""")

        // the dialog's page is set up once the check of its script failed
        val wrapper = WebDialogWrapper.getInstance()!!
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
    }

    companion object {
        private const val TAPP_URL = "https://first.example/booking"

        /** The stand-in site with an extended menu, whose tapps include one shown exclusively. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            val sites = JsonParser.parseString(File("stubs/com/Renrivo/stubserver/sites.json").readText()).asJsonObject
            val site = sites["sites"].asJsonArray[0].asJsonObject
            site["navigationItems"].asJsonArray.add(JsonParser.parseString(
                """{"id":2009,"identifier":"more","type":"NAVIGATION_ITEM_TYPE_EXTENDED_MENU","showNames":{"en":"More"}}"""))
            site["tapps"].asJsonArray.add(JsonParser.parseString(
                """{"id":3005,"type":2,"sortId":5,"showName":"Booking","url":"$TAPP_URL","layoutOptions":{"viewMode":"EXCLUSIVE"}}"""))
            start(File.createTempFile("sites", ".json").apply { writeText(sites.toString()); deleteOnExit() })
        }
    }
}
