/*
 * Runs SlitteDataService against the local test server and checks that a sync of settings and
 * navigation items fills Preferences and PageManager for the site the app is set to. The @Before
 * step opens a short session and initializes PageManager with its saved items. asSite then swaps
 * SlitteApp.appContext so the site id resources give the chosen pair, and sync runs one data
 * request on a freshly created service. Results arrive asynchronously, so each check goes through
 * await, which drains the main looper and polls. The second test shows that a failed sync for an
 * unknown site leaves the navigation items, saved pages and page list as they were.
 */
package com.Renrivo.android.slitte.service

import com.Renrivo.android.slitte.StandInServerTest
import com.Renrivo.android.slitte.StartupTestRunner
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Looper
import android.util.Base64
import com.Renrivo.android.slitte.Globals
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.grpc.PageManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.utils.Preferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The data sync (SlitteDataService) against the local stand-in of the servers, which answers from
 * stubs/com/Renrivo/stubserver/sites.json.
 */
@RunWith(StartupTestRunner::class)
class SiteSyncTest : StandInServerTest() {

    private val app: Context = org.robolectric.RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        // The claims name the person and carry an expiry far ahead, so the session stays valid
        // while the tests run.
        val claims = """{"type":1,"PersonID":"PER-SON01","exp":"2099-01-01T00:00:00Z"}"""
        // URL-safe with no line breaks and no padding, the encoding of a token segment; only this
        // middle part is built from data.
        val payload = Base64.encodeToString(claims.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        // The token is three dot-separated parts with the claims in the middle.
        LoginManager.getInstance().tobitSession!!.openShortSession("e30.$payload.c2ln")
        PageManager.getInstance().initialize(app)
        PageManager.getInstance().loadSavedItems()
    }

    /** The app configured for a site: its site id resources ("<site_id1>-<site_id2>") name it. */
    private fun asSite(siteId: String) {
        // "12345-67890" gives id1 "12345" and id2 "67890"; an id without "-" has no second part
        // and throws IndexOutOfBoundsException.
        val (id1, id2) = siteId.split("-")
        // Only the resources are replaced, so whatever reads the site id through
        // SlitteApp.appContext now sees this site.
        SlitteApp.appContext = object : ContextWrapper(app) {
            override fun getResources(): Resources = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
                // Every other resource id falls through to the real resources.
                override fun getString(id: Int): String = when (id) {
                    R.string.site_id1 -> id1
                    R.string.site_id2 -> id2
                    else -> app.resources.getString(id)
                }
            }
        }
    }

    private fun sync(type: Globals.eDataTypes) {
        // Each sync gets a newly created service, and onHandleIntent runs directly on the test
        // thread.
        val service = Robolectric.buildService(SlitteDataService::class.java).create().get()
        service.onHandleIntent(SlitteDataService.DataIntentFactory.createDataRequestIntent(type))
    }

    /**
     * Up to 200 rounds of idle, check and a 50 ms sleep, about 10 seconds in all. The looper is
     * idled before each check so main-thread work the sync posted has been applied.
     */
    private fun await(what: String, condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * The ids of the top-level navigation items, in their order.
     */
    private fun tabIds() = PageManager.getInstance().navigationPageList.map { it.tappID }

    @Test
    fun syncFillsSettingsNavigationItemsAndPagesOfTheSite() {
        // Syncing another site first shows that the later sync replaces its items instead of
        // adding to them.
        asSite("12345-67891")
        sync(Globals.eDataTypes.Tabs)
        await("the second site's navigation items") { tabIds() == listOf(4001, 4002) }
        // Of the two navigation items, only 4001 becomes a page.
        await("the second site's pages") { PageManager.pageList?.map { it.id } == listOf(4001) }

        asSite("12345-67890")
        sync(Globals.eDataTypes.Settings)
        sync(Globals.eDataTypes.Tabs)
        await("site settings") { Preferences.getPreference(app, "PREF_ACTIONBAR_LOGO_IMAGE_DATA", null as String?)?.contains("https://first.example/logo.png") == true }
        await("navigation items") { tabIds() == listOf(2001, 2002, 2003) }
        val news = PageManager.getInstance().getNavigationItemById(2002)!!
        assertEquals("News", news.text)
        assertEquals("https://first.example/news?page=1&color=blue&lang=en", news.url)
        assertEquals(listOf(2004), PageManager.getInstance().getNavigationItemById(2003)!!.childs.map { it.tappID })
        // Item 2002 is a navigation item but not a page.
        await("pages") { PageManager.pageList?.map { it.id } == listOf(2001, 2003) }
        // pages are found by id at the top level, below it, and as a page that has children
        assertEquals(listOf(2001, 2003, 2004), listOf(2001, 2003, 2004).map { PageManager.getInstance().getPageFromId(it)?.id })
        assertEquals(2003, PageManager.getInstance().getPage(PageManager.pageList, 2003)?.id)
    }

    @Test
    fun serverErrorKeepsTheSavedItems() {
        asSite("12345-67890")
        sync(Globals.eDataTypes.Tabs)
        await("navigation items") { tabIds() == listOf(2001, 2002, 2003) }
        await("pages") { PageManager.pageList?.map { it.id } == listOf(2001, 2003) }

        // a site the servers do not know: both calls end in NOT_FOUND
        asSite("12345-67899")
        // The call count before the failing sync. Waiting for two more calls waits for both
        // NOT_FOUND answers.
        val calls = server.grpcCalls()
        sync(Globals.eDataTypes.Tabs)
        await("the failed calls") { server.grpcCalls() >= calls + 2 }
        // One more idle, so main-thread work that follows the failures has run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(2001, 2002, 2003), tabIds())
        // The saved list holds all three navigation ids, while the page list below holds only 2001
        // and 2003.
        assertEquals(listOf(2001, 2002, 2003), runBlocking { PageManager.savedPagesFlow!!.first().dataList.map { it.id } })
        assertEquals(listOf(2001, 2003), PageManager.pageList?.map { it.id })
    }
}
