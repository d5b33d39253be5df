package com.Renrivo.android.slitte

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.view.MotionEvent
import android.preference.Preference
import android.view.View
import android.view.ViewGroup
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.core.view.children
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.chayns.calls.ChaynsCallInterface
import com.Renrivo.android.slitte.components.MoreBottomTabs
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.grpc.PageManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter
import com.Renrivo.android.slitte.scanner.views.SlidingUpPanelLayout
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.web.WebDialog
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.Renrivo.android.slitte.widgets.appwidget.Widget1x1QRScanner
import com.Renrivo.stubserver.StubServer
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.net.ServerSocket
import java.time.Duration
import java.time.Instant

/**
 * From the app's start on a site of 7 tabs: tabs selected by links, the bottom bar with its
 * "more" list and the side menu, tapp pages without a site view, the mail, a
 * logged-out user, the scanner widget, the app's web dialog and the radio.
 */
@RunWith(StartupTestRunner::class)
class MainScreenTabsTest : StandInServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use wraps whatever main looper is current.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun loggedIn(): SlitteActivity {
        AppLauncher.start(AppLauncher.mainIntent())
        val main = AppLauncher.start(AppLauncher.loginLink(server.loginToken("PER-SON01"))) as SlitteActivity
        // Four items means three tabs plus More, the point where the site's navigation has
        // arrived.
        waitFor { main.customBottomNavigationView?.takeIf { it.menuItems.size == 4 } }
        return main
    }

    /**
     * For example, selectLink("tappId=2005") gives chayns-<siteId>://selecttapp?tappId=2005, which
     * the splash or the main screen resolves to a tab.
     */
    private fun selectLink(query: String) = Intent(Intent.ACTION_VIEW, Uri.parse("chayns-${SlitteApp.getSiteID()}://selecttapp?$query"))

    private fun link(query: String) = AppLauncher.start(selectLink(query))

    private fun tap(view: View) {
        view.performClick()
        // Idling runs every task the click posted before the caller checks anything.
        looper.idle()
    }

    /**
     * The cast fails if the view isn't a WebView; the bridge is the object registered under the
     * location interface name.
     */
    private fun bridge(view: View) =
        shadowOf(view as android.webkit.WebView).getJavascriptInterface(ChaynsCallInterface.JS_INTERFACE_CHAYNS_APP_LOCATION) as ChaynsCallInterface

    private fun shownPage(main: SlitteActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<NewURLFragment>().single { it.isVisible }

    /** Taps the entry of the settings screen that has this title. */
    private fun tapSetting(title: String) {
        // A new settings screen is built on every call, so the list reflects the current settings.
        val list = Robolectric.buildActivity(SlittePreferenceActivity::class.java).setup().get().findViewById<ListView>(android.R.id.list)
        looper.idle()
        // Titles are read in adapter order, so a title's index is the position that gets clicked.
        val titles = (0 until list.adapter.count).map { (list.adapter.getItem(it) as Preference).title?.toString() }
        list.performItemClick(null, titles.indexOf(title), 0)
    }

    @Test
    fun linksSelectTabsByPositionInternalNameAndShowName() {
        loggedIn()
        // Positions count from zero: Position=1 selects 2002, the same tapp that the bar's second
        // item shows.
        for ((query, tappId) in listOf("Position=1" to 2002, "InternalName=events" to 2005, "ShowName=Contact" to 2006)) {
            link(query)
            waitFor { TabManager.getINSTANCE().currentTappId.takeIf { it == tappId } }
        }
    }

    @Test
    fun barShowsTheTabsThatFitAndItsMoreListOpensTheMailOnceOnItsPage() {
        val main = loggedIn()
        val bar = main.customBottomNavigationView!!
        // Only three tabs fit beside More; the rest move into the More list.
        assertEquals(listOf("Home", "News", "Shop", "More"), bar.menuItems.map { it!!.tab!!.text })

        // The click goes to the item's first child, the view that takes taps.
        tap(bar.menuItems[3]!!.getChildAt(0))
        val more = main.findViewById<ViewGroup>(R.id.rlMainContent).children.filterIsInstance<MoreBottomTabs>().single()
        assertEquals(View.VISIBLE, more.visibility)
        val rows = (more.getChildAt(0) as ViewGroup).children.toList()
        // The rows follow the order in which startServer appended the items; the extended-menu
        // item 2009 isn't among them.
        assertEquals(listOf("Mail", "Events", "Contact", "Jobs"), rows.map { it.findViewById<TextView>(R.id.tapp_text).text.toString() })

        // the mail is the smart client: its selection ends with its page, it does not select itself again
        rows[0].performClick()
        // Runs at most 500 tasks one by one: if the mail kept selecting itself, the queue would
        // never empty and the next assertion would fail.
        repeat(500) { if (!looper.isIdle) looper.runOneTask() }
        assertTrue(looper.isIdle)
        val page = shownPage(main)
        // -11 is the mail item's id from startServer.
        assertEquals(-11, page.tab!!.tappID)
        assertTrue(shadowOf(page.webView!!).lastLoadedUrl, shadowOf(page.webView!!).lastLoadedUrl.startsWith("https://first.example/mail"))
        assertEquals(View.GONE, more.visibility)
    }

    /** Starts the main screen with [intent] while it has no site view, and waits for its bar. */
    private fun withoutSiteView(intent: Intent): SlitteActivity {
        // the login expired while the app was closed and the server asked to wait (429) before the
        // next renewal: the site view waits for a renewed token
        LoginManager.getInstance(app).openTobitSession(StubServer.token("PER-SON01", 1, Instant.now().minusSeconds(60)))
        // A time one minute ahead is stored under the key that holds back the next token renewal.
        Preferences.setPreference(app, "TOO_MANY_REQUESTS_TIME", System.currentTimeMillis() + 60_000)
        val main = AppLauncher.start(intent) as SlitteActivity
        waitFor(clock = false) { main.customBottomNavigationView?.takeIf { it.menuItems.size == 4 } }
        assertFalse(main.isChaynsSiteViewCreated)
        return main
    }

    private fun pageShown(main: SlitteActivity, tappId: Int) =
        waitFor { main.supportFragmentManager.fragments.filterIsInstance<NewURLFragment>().firstOrNull { it.isVisible && it.tab?.tappID == tappId } }

    @Test
    fun withoutSiteViewALinkThroughTheSplashOpensTheMainScreenOnItsTabsPage() {
        pageShown(withoutSiteView(selectLink("tappId=2005")), 2005)
    }

    @Test
    fun withoutSiteViewEachTabShowsItsOwnPageAlsoWhenSelectedInTheBackground() {
        val main = withoutSiteView(AppLauncher.mainIntent())
        val bar = main.customBottomNavigationView!!

        tap(bar.menuItems[1]!!.getChildAt(0))
        assertEquals(2002, shownPage(main).tab!!.tappID)

        // a tapp selected while the main screen is in the background shows when it is back
        val controller = ReflectionHelpers.getField<ActivityController<*>>(shadowOf(main), "controller")
        controller.pause()
        // The event reaches the paused screen directly; only the resume must show it.
        main.onSelectTabEvent(OnSelectTapEvent(2003, null, OnSelectTapEvent.TapEventType.TAPPID, false))
        controller.resume()
        looper.idle()
        assertEquals(2003, shownPage(main).tab!!.tappID)

        // a link that the splash forwards to the running main screen
        Robolectric.buildActivity(SlitteSplashScreenActivity::class.java, selectLink("tappId=2005")).setup()
        // The intent the splash started is handed to the running main screen, which is brought to
        // the front.
        AppLauncher.bringToFront(main, AppLauncher.nextStarted(app.packageName, 2000))
        pageShown(main, 2005)
    }

    @Test
    fun userWhoLoggedOutSeesTheSiteCanLogInAndTheSideMenuOpensAfterTheLoginRefilledIt() {
        // Turns on the extended side menu, whose list the end of the test measures.
        Preferences.setPreference(app, "PREF_ENABLE_ADVANCED_SIDE_MENU", true)
        val main = AppLauncher.startLoggedIn()
        val site = waitFor { main.navigationManager.chaynsLocationFragment?.webView }
        bridge(site).jsonCall("""{"action":32,"value":{"type":7}}""")
        // Each try first runs the services the app started, until tapp 3004 is known.
        waitFor { AppLauncher.runStartedServices(app.packageName); TabManager.getINSTANCE().getTapp(3004) }
        LoginManager.getInstance().logout(false, null)

        val loggedOut = AppLauncher.start(AppLauncher.mainIntent()) as SlitteActivity
        val loggedOutSite = waitFor { loggedOut.navigationManager.chaynsLocationFragment?.webView }
        // The logged-out site view must load the app-site address for this site id through
        // ServerURL.rest.
        waitFor { shadowOf(loggedOutSite).lastLoadedUrl?.takeIf { it == ServerURL.rest("https://app-site.example/" + SlitteApp.getSiteID()) } }
        bridge(loggedOutSite).jsonCall("""{"action":54,"value":{}}""")
        looper.idle()
        assertEquals(TobitLoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // the side menu lists login rows; the login refills its list without them
        val menu = loggedOut.findViewById<ListView>(R.id.tabs_listview)
        // The side menu wraps its adapter for headers, so the NLevelAdapter is taken from inside.
        val adapter = (menu.adapter as HeaderViewListAdapter).wrappedAdapter as NLevelAdapter
        AppLauncher.start(AppLauncher.loginLink(server.loginToken("PER-SON01")))
        // After the login the list holds fewer entries than the adapter reports.
        assertTrue(adapter.list.size < adapter.count)
        // An exact 1080 by 1920 size lets the ListView lay out its rows; it must build one child
        // per entry that the wrapping adapter reports.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        menu.layout(0, 0, 1080, 1920)
        assertEquals(menu.adapter.count, menu.childCount)
    }

    @Test
    fun scannerWidgetOpensTheScanner() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        loggedIn()
        // The widget's remote views are filled and then inflated into real views, so the click
        // fires the widget's intent.
        val views = RemoteViews(app.packageName, R.layout.widget_1x1_scanner)
        Widget1x1QRScanner().updateRemoteViewLayout(app, views)
        views.apply(app, null).findViewById<View>(R.id.mainLayout).performClick()

        val main = AppLauncher.start(shadowOf(app).nextStartedActivity) as SlitteActivity
        // An expanded sliding panel is the open scanner.
        waitFor { main.slidingUpPanelLayout.currentSlidingState.takeIf { it == SlidingUpPanelLayout.SlidingState.EXPANDED } }
    }

    @Test
    fun navigationItemThatTheServerReplacesIsReplacedInTheBar() {
        val main = loggedIn()
        // Takes the first emission of the saved pages, the navigation the bar was built from.
        val saved = runBlocking { PageManager.savedPagesFlow!!.first() }
        // Only item 2002 is rebuilt, with id 2099 and the English name Blog, so just the second
        // slot of the bar should change.
        val replaced = saved.dataList.map { if (it.id == 2002) it.toBuilder().setId(2099).putShowNames("en", "Blog").build() else it }
        PageManager.getInstance().fillNavigationItems(replaced, saved.defaultPageQueryParametersMap)
        looper.idle()
        assertEquals(listOf("Home", "Blog", "Shop", "More"), main.customBottomNavigationView!!.menuItems.map { it!!.tab!!.text })
    }

    @Test
    fun dragThatBeginsOnThePulsingScannerLogoMovesThePanelAndIsNoLogoTap() {
        val panel = loggedIn().slidingUpPanelLayout
        var logoTapped = false
        // The block is the logo's tap handler, so setting the flag would mean the drag counted as
        // a tap.
        panel.startScaleLogoAnimation { logoTapped = true }
        val logo = panel.binding.roundImageContainer
        val start = SystemClock.uptimeMillis()
        // Down at y 1000, then move and up at y 700, all with the same down time: a 300-pixel
        // upward drag that starts on the logo.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 1000f, MotionEvent.ACTION_MOVE to 700f, MotionEvent.ACTION_UP to 700f)) {
            logo.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, 50f, y, 0))
        }
        looper.idleFor(Duration.ofSeconds(1))
        assertFalse(logoTapped)
        // The panel must have settled after the drag and must not be left dragging.
        assertNotEquals(SlidingUpPanelLayout.SlidingState.DRAGGING, panel.currentSlidingState)
    }

    @Test
    fun bottomBarItemStateIsRestoredFromAParcel() {
        val item = loggedIn().customBottomNavigationView!!.menuItems[1]!!
        val parcel = Parcel.obtain()
        // The state goes through a parcel and is read back from position 0, as on a real restore.
        parcel.writeParcelable(ReflectionHelpers.callInstanceMethod<Parcelable>(item, "onSaveInstanceState"), 0)
        parcel.setDataPosition(0)
        val state = parcel.readParcelable<Parcelable>(item.javaClass.classLoader)
        val selected = ReflectionHelpers.getField<Boolean>(item, "selected")
        // The field is flipped first, so only the restore can bring back the saved value.
        ReflectionHelpers.setField(item, "selected", !selected)
        ReflectionHelpers.callInstanceMethod<Unit>(item, "onRestoreInstanceState", ReflectionHelpers.ClassParameter.from(Parcelable::class.java, state))
        assertEquals(selected, ReflectionHelpers.getField<Boolean>(item, "selected"))
    }

    @Test
    fun pushSettingChangedInTheAppsDialogIsStored() {
        // without a login the push settings are the device's, which the site's settings bring
        AppLauncher.start(AppLauncher.mainIntent())
        // Each try runs the started services until the site's push setting 1 is stored.
        waitFor { AppLauncher.runStartedServices(app.packageName); SettingsManager.getINSTANCE(app).getPushSetting(1) }
        tapSetting(TextStrings.Settings.General.notificationsTitle)
        val push = Robolectric.buildActivity(NewPushPreferenceActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val rows = push.findViewById<ListView>(R.id.lvPushPreferences)

        // the servers do not answer the dialog script's check: the dialog opens as it does offline
        val dialog = ReflectionHelpers.getField<WebDialog>(WebDialogWrapper.getInstance(), "webDialog")
        val earlier = dialog.webViewDialog
        // ServerSocket(0) takes a free port and closes at once, so the address points to a port
        // with no listener and the dialog's check fails.
        System.setProperty(ServerURL.SERVER_PROPERTY, "127.0.0.1:" + ServerSocket(0).use { it.localPort })
        try {
            // Clicks row 1 with a real row view from the adapter, as a tap would.
            rows.performItemClick(rows.adapter.getView(1, null, rows), 1, 0)
            // the dialog is built anew once the check failed (an earlier dialog's view is destroyed)
            val view = waitFor { dialog.webViewDialog?.takeIf { it !== earlier } }
            // The page's end is reported by hand, so the dialog sees its page as loaded.
            shadowOf(view).webViewClient.onPageFinished(view, shadowOf(view).lastLoadedUrl)
            // it stays until the answer, also past the check of its page 2 s after it showed
            looper.idleFor(Duration.ofSeconds(3))
            assertTrue(dialog.isWebDialogShown)

            // the dialog's page answers (185): display and vibration
            (shadowOf(view).getJavascriptInterface(ChaynsCallInterface.JS_INTERFACE_CHAYNS_APP_NEW) as ChaynsCallInterface)
                .jsonCall("""{"action":185,"value":{"dialogResult":{"buttonType":1,"selection":[{"value":0},{"value":2}]}}}""")
            looper.idle()
        } finally {
            System.setProperty(ServerURL.SERVER_PROPERTY, server.address())
        }
        assertFalse(dialog.isWebDialogShown)
        val stored = SettingsManager.getINSTANCE(app).getPushSetting(1)
        // The setting started with display and sound on and vibration off; the answer turns sound
        // off and vibration on.
        assertEquals(listOf(true, false, true), listOf(stored.isDisplay, stored.isSound, stored.isVibration))
    }

    @Test
    fun radioStartsWithTheAppWhenPlayOnStartIsOn() {
        // Registers the stream with a 600-second duration and no preparation delay, so the shadow
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM_URL), ShadowMediaPlayer.MediaInfo(600_000, 0))
        loggedIn()
        // the settings offer the site's radio; "Play on start" is ticked
        tapSetting(TextStrings.Settings.IPRadio.getAutoStartTitle())
        // Ticking the setting only stores it, and nothing plays yet.
        assertFalse(SlitteApp.isPlayStream())

        // The next start then counts as a fresh start rather than a return from the background.
        SlitteApp.setAppFromBackground(false)
        AppLauncher.start(AppLauncher.mainIntent())
        waitFor { SlitteApp.isPlayStream().takeIf { it } }
    }

    companion object {
        private const val STREAM_URL = "https://first.example/radio.mp3"

        /** The stand-in site with 7 tabs (one the mail), an extended menu, a radio stream and a push setting. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Reads the shared stub file relative to the working directory and changes only its
            // first site.
            val sites = JsonParser.parseString(File("stubs/com/Renrivo/stubserver/sites.json").readText()).asJsonObject
            val site = sites["sites"].asJsonArray[0].asJsonObject
            for (item in listOf(
                """{"id":-11,"identifier":"mail","source":"https://first.example/mail","type":"NAVIGATION_ITEM_TYPE_MAIL","showNames":{"en":"Mail"}}""",
                """{"id":2005,"identifier":"events","source":"https://first.example/events","showNames":{"en":"Events"}}""",
                """{"id":2006,"identifier":"contact","source":"https://first.example/contact","showNames":{"en":"Contact"}}""",
                """{"id":2007,"identifier":"jobs","source":"https://first.example/jobs","showNames":{"en":"Jobs"}}""",
                """{"id":2009,"identifier":"more","type":"NAVIGATION_ITEM_TYPE_EXTENDED_MENU","showNames":{"en":"Menu"}}""",
            )) site["navigationItems"].asJsonArray.add(JsonParser.parseString(item))
            val device = site["deviceSettings"].asJsonObject
            device.addProperty("streamURL", STREAM_URL)
            // Push setting 1 starts with sound on and vibration off, the state that the dialog
            // test changes.
            device.add("pushSettings", JsonParser.parseString("""[{"id":1,"display":true,"sound":true,"vibration":false}]"""))
            start(File.createTempFile("sites", ".json").apply { writeText(sites.toString()); deleteOnExit() })
        }
    }
}
