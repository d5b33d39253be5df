/*
 * Drives one app path per test and checks its outcome. The paths are code links handed to the
 * camera preview's listener, page calls 9, 142 and 184 through the site view's JavaScript
 * interface, widget update broadcasts, a progress dialog and a password-reset link. Outcomes are
 * read from shadowed views and dialogs, SlitteApp and singleton state, or records the server keeps
 * (tracked codes, logs, invalidated tokens). waitFor, as used here, keeps polling until its block
 * yields a non-null value and returns that value. Most tests go through loggedIn first, because
 * bridge and dialogShown read the site view's web view.
 */
package com.Renrivo.android.slitte

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.chayns.calls.ChaynsCallInterface
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.web.WebDialog
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.Renrivo.android.slitte.widgets.appwidget.Widget1x1CertificateSquare
import com.Renrivo.android.slitte.widgets.appwidget.Widget2x1CertificateSquare
import com.Renrivo.android.slitte.widgets.appwidget.Widget3x1Certificate
import com.Renrivo.android.slitte.widgets.appwidget.Widget4x2Certificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/**
 * The jobs that reach their services through the server setting (among them calls 9, 142 and 184) run
 * on the stand-in, which answers from stubs/com/Renrivo/stubserver/sites.json.
 */
@RunWith(StartupTestRunner::class)
class OutsideServicesTest : StandInServerTest() {
    /**
     * The Robolectric application is the context for the widget manager, broadcasts and image
     * paths.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Waits only until the site fragment has a web view, not for tabs, since that view is all the
     * bridge and dialog helpers need.
     */
    private fun loggedIn(): SlitteActivity {
        AppLauncher.start(AppLauncher.mainIntent())
        val main = AppLauncher.start(AppLauncher.loginLink(server.loginToken("PER-SON01"))) as SlitteActivity
        waitFor { main.navigationManager.chaynsLocationFragment?.webView }
        return main
    }

    /**
     * Returns the object registered on the site view under the app-location interface name.
     * Calling jsonCall on it acts like the page's own script call.
     */
    private fun bridge(main: SlitteActivity) = shadowOf(main.navigationManager.chaynsLocationFragment!!.webView!!)
        .getJavascriptInterface(ChaynsCallInterface.JS_INTERFACE_CHAYNS_APP_LOCATION) as ChaynsCallInterface

    /** A dialog of the wrapper once its page is set up on [main]; its page is then loaded. Returns the script the page got. */
    private fun dialogShown(main: SlitteActivity, field: String): String {
        // Reads the wrapper singleton's private field by reflection, so field must name a
        // WebDialog field, here "webDialog" or "customWebDialog".
        val dialog = WebDialogWrapper::class.java.getDeclaredField(field).apply { isAccessible = true }.get(WebDialogWrapper.getInstance()) as WebDialog
        // Matching the context to this main screen skips a dialog view left over from another
        // activity.
        val view = waitFor { dialog.webViewDialog?.takeIf { it.context === main } }
        // Robolectric web views load nothing, so onPageFinished is called by hand with the last
        // loaded URL. The idle then runs whatever that posts before the shown flag is checked.
        shadowOf(view).webViewClient.onPageFinished(view, shadowOf(view).lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(WebDialogWrapper.getInstance()!!.isWebDialogShown)
        return shadowOf(view).lastEvaluatedJavascript
    }

    @Test
    fun scannedCodeLinkIsResolvedAndOpensItsDialog() {
        val main = loggedIn()
        // Calls the scanner callback directly with a short code link, as if the camera had read
        // it.
        main.cameraPreview.codeListener!!("https://chayns.cc/K7Q2P")
        // Escaped slashes in the JSON script are undone so the plain URL can be matched.
        assertTrue(dialogShown(main, "webDialog").replace("\\/", "/").contains("\"url\":\"https://first.example/checkin\""))
    }

    @Test
    fun scannedRequestCodeWithoutItsUrlShowsTheResolveError() {
        val main = loggedIn()
        // For this code the resolved answer lacks its URL, so a native dialog with the error text
        // is expected instead of a web dialog.
        main.cameraPreview.codeListener!!("https://chayns.cc/R6Q4N")
        val dialog = waitFor { ShadowDialog.getLatestDialog() as? NativeDialog }
        assertEquals("The code could not be resolved.", dialog.findViewById<TextView>(R.id.tv_native_dialog_text)!!.text.toString())
    }

    @Test
    fun progressStepQueuedDuringAnAnimationCallsItsCallerBackWhenTheBarIsFull() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = NativeDialog.Builder(host).showProgressBar().build()
        var finished = false
        // The second step is queued while the first still animates. Two seconds of idling lets
        // both finish, and only the second carries onFinish, so finished proves the queued step
        // ran to its end.
        dialog.updateProgressBar(host, 40)
        dialog.updateProgressBar(host, 60, onFinish = { finished = true })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(finished)
    }

    @Test
    fun pageDialogOpensOnceItsScriptIsChecked() {
        val main = loggedIn()
        // Call 184 carries dialog content and a callback name, and the dialog's page must receive
        // the text in its script.
        bridge(main).jsonCall("""{"action":184,"value":{"dialogContent":{"text":"Hello"},"callback":"window.cb"}}""")
        assertTrue(dialogShown(main, "customWebDialog").contains("\"text\":\"Hello\""))
    }

    @Test
    fun widgetShowsTheUsersGreenPass() {
        loggedIn()
        val manager = AppWidgetManager.getInstance(app)
        val widget = ComponentName(app, Widget3x1Certificate::class.java)
        // Binding id 7 to the 3x1 provider gives the update broadcast a known widget to fill.
        shadowOf(manager).bindAppWidgetId(7, widget)
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(widget).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(7)))
        // Each poll also runs started services, so the widget's data load can complete. The view
        // only counts once tvName is no longer blank.
        val view = waitFor { AppLauncher.runStartedServices(app.packageName); shadowOf(manager).getViewFor(7)?.takeIf { it.findViewById<TextView>(R.id.tvName).text.isNotBlank() } }
        assertEquals("Ada Example", view.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("17.05.1990", view.findViewById<TextView>(R.id.tvBirthday).text.toString())
        // the holder's picture comes from the stand-in
        assertTrue(File(FileManager.getImagePath(app, FileManager.eImageTypes.greenPassUserImage, "greenpass_userimage.jpg")).exists())
    }

    @Test
    fun updateOfOneCertificateWidgetKeepsTheOthersStored() {
        AppLauncher.start(AppLauncher.mainIntent())
        val manager = AppWidgetManager.getInstance(app)
        val providers = listOf(Widget1x1CertificateSquare(), Widget2x1CertificateSquare(), Widget3x1Certificate(), Widget4x2Certificate())
        // Provider i is bound to id 20 + i, so ids 20 to 23 map in list order.
        providers.forEachIndexed { index, provider -> shadowOf(manager).bindAppWidgetId(20 + index, ComponentName(app, provider.javaClass)) }
        // Robolectric hands a broadcast to every provider with its action, whatever the component: each provider gets the update alone, as from the system
        for ((index, provider) in (providers + providers.first()).withIndex()) {
            provider.onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(ComponentName(app, provider.javaClass)))
            // The expected set grows with each provider: index 0 gives {20} and index 2 gives {20,
            // 21, 22}. Index 4 repeats the first provider, and minOf caps the set at {20..23}, so
            // re-updating one widget must keep the other three stored.
            assertEquals((20..20 + minOf(index, 3)).toSet(), SlitteApp.appWidgetArray!!.map { it.id }.toSet())
        }
    }

    @Test
    fun scannedTrackedCodeIsRecordedForTheUser() {
        val main = loggedIn()
        main.cameraPreview.codeListener!!("https://chayns.cc/S1T3Q")
        // Takes the first code record the server kept after the scan, then checks the code, type 1
        // and the person.
        val record = waitFor { server.trackedCodes().firstOrNull() }
        assertEquals("S1T3Q", record["code"].asString)
        assertEquals(1, record["codeType"].asInt)
        assertEquals("PER-SON01", record["personId"].asString)
    }

    @Test
    fun siteViewTakesTheSitesColourAndASiteOpenedByAPageLogsInAsTheSiteAsks() {
        val main = loggedIn()
        // The site colour is waited on before any page call, so the site's settings are loaded
        // first.
        waitFor { main.chaynsSiteViewColor?.takeIf { it == "#005EB8" } }
        // Each pair is a site id and whether opening it must log in. The private lastBundle must
        // carry that site id before the private login flag is read, both by reflection.
        for ((siteId, login) in listOf("12345-67891" to true, "12345-67890" to false)) {
            bridge(main).jsonCall("""{"action":142,"value":{"siteId":"$siteId"}}""")
            waitFor { ReflectionHelpers.getField<Bundle?>(main, "lastBundle")?.takeIf { it.getString("INTENT_SITEID") == siteId } }
            assertEquals(login, ReflectionHelpers.getField<Boolean>(main, "login"))
        }
    }

    @Test
    fun logRecordsReachTheLogServer() {
        AppLauncher.start(AppLauncher.mainIntent())
        // No login is needed: launching alone must deliver a log record with this message to the
        // server.
        waitFor { server.logs().firstOrNull { it["message"]?.asString == "Init session logger" } }
    }

    @Test
    fun externalLinkOfTheAppsSiteOpensTheSiteInTheApp() {
        val main = loggedIn()
        val siteView = shadowOf(main.navigationManager.chaynsLocationFragment!!.webView!!)
        bridge(main).jsonCall("""{"action":9,"value":{"url":"https://first.example/shop"}}""")
        // The external URL on the app's site must become tapp 3003 of the current site, built
        // through ServerURL.rest. startsWith lets extra query parts follow.
        waitFor { siteView.lastLoadedUrl.takeIf { it.startsWith(ServerURL.rest("https://sites.example/" + SlitteApp.getSiteID() + "/tapp/index/3003")) } }
    }

    @Test
    fun passwordResetLinkInvalidatesTheSessionTokens() {
        loggedIn()
        val session = LoginManager.getInstance().tobitSession!!
        // Both tokens are taken before the reset link logs the user out, and they are compared as
        // a set, so order does not matter.
        val tokens = setOf(session.longToken, session.shortToken)
        // the splash logs the user out and ends the app a second later: the clock stays
        AppLauncher.start(Intent(Intent.ACTION_VIEW, Uri.parse("https://portal-site.example/reset?code=4711&restore=true&email=ada%40first.example")))
        // Sleeps for real time rather than idling the looper, up to 100 × 50 ms, and stops
        // sleeping once the sets match.
        repeat(100) { if (server.invalidatedTokens() != tokens) Thread.sleep(50) }
        assertEquals(tokens, server.invalidatedTokens())
    }

}
