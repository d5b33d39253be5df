/*
 * Keeps a site's navigation tabs and page tree in memory, loaded over gRPC and cached in a
 * DataStore file. fetchNavigationItems writes the server answer into the store, and loadSavedItems
 * collects that store and hands each emitted value to fillNavigationItems. fillNavigationItems
 * builds Tab objects, removes fragments of tabs that disappeared, reorders, checks pinned
 * shortcuts and refreshes the bottom navigation. The channel, the page list, the mail tab and the
 * extended menu tab live in the companion object and are shared by every instance. initialize must
 * come before loadSavedItems, fetchNavigationItems and copyDefaultDataStore, which dereference the
 * context with !!.
 */
package com.Renrivo.android.slitte.grpc

import android.content.Context
import android.os.Bundle
import android.util.SparseIntArray
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.Renrivo.android.chayns.api.models.Suffix
import com.Renrivo.android.helpers.ShortcutBuilder
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.slitte.BasicRequest
import com.Renrivo.android.slitte.ChaynsSiteServiceGrpc
import com.Renrivo.android.slitte.GetNavigationItemsResponse
import com.Renrivo.android.slitte.NavigationItem
import com.Renrivo.android.slitte.Page
import com.Renrivo.android.slitte.PageServiceGrpc
import com.Renrivo.android.slitte.Platform
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.NavigationMenuItem
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.utils.Preferences
import com.renrivo.android.tobittextlib.TobitTextLib
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogstashData
import io.grpc.ManagedChannel
import io.grpc.Status
import io.grpc.StatusRuntimeException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class PageManager {
    /**
     * Set only by initialize; the fetch, load and copy paths require it non-null, while
     * reorderItemList and getMailTab tolerate null.
     */
    private var mContext: Context? = null
    /**
     * Replaced as a whole by fillNavigationItems; reorderItemList and removeNavigationItem change
     * it in place.
     */
    var navigationPageList = arrayListOf<Tab>()
    var currentNavigationItem: Int = 0

    private val DATA_STORE_FILE_NAME = "nav_items_prefs.pb"

    /**
     * The androidx dataStore delegate keeps this file under filesDir/datastore/, the same path
     * copyDefaultDataStore writes to, so the asset copy and the store share one file.
     */
    private val Context.navigationItemsPreferencesStore: DataStore<GetNavigationItemsResponse> by dataStore(
        fileName = "nav_items_prefs.pb", // Binary file name
        serializer = NavigationItemsSerializer
    )

    companion object {
        val TAG = PageManager::class.java.name
        // Replaced whole by fetchPages, changed one entry at a time by fetchPage, and searched by
        // getPageFromId; null until a fetch succeeds.
        internal var pageList: List<Page>? = null
        // Built lazily by createManagedChannel and reused by every RPC in this class.
        var managedChannel: ManagedChannel? = null
        var savedPagesFlow: Flow<GetNavigationItemsResponse>? = null
        private var itemCount: SparseIntArray? = null
        // Starts as an empty Tab and is overwritten only when fillNavigationItems meets a mail
        // item, so an older mail tab survives a list without one.
        private var mailTab: Tab? = Tab()
        // Reset to null at the start of each non-empty fill; if several extended menu items
        // arrive, the last one is kept.
        private var extendedMenuTab: Tab? = null

        private var cachedInstance: PageManager? = null
        // Bundle keys written by buildBundle for the fragment arguments.
        val NAVIGATION_ITEM_ID = "NAVIGATION_ITEM_ID"
        val SHOW_FRAGMENT = "SHOW_FRAGMENT"
        val FETCH_ITEMS_ERROR = "FETCH_ITEMS_ERROR"
        private var timestamp: Long = 0

        // Create a singleton instance for PageManager.
        fun getInstance(): PageManager {
            // The first call creates the instance and later calls return that same object.
            cachedInstance = cachedInstance ?: PageManager()
            return cachedInstance!!
        }
    }

    /**
     * Must be called before using this class.
     */
    fun initialize(context: Context?) {
        mContext = context
    }

    /**
     * Keeps a channel that is neither shut down nor terminated; otherwise builds a new one with
     * the app user agent, the client interceptor and a two-minute idle timeout.
     */
    internal fun createManagedChannel() {
        managedChannel?.apply {
            if (!isShutdown && !isTerminated) {
                return
            }
        }
        val interceptor = GrpcClientInterceptor()
        managedChannel = ServerURL.grpcChannel("service-rpc.example")
            .userAgent(SlitteApp.getUserAgent())
            .intercept(interceptor)
            .idleTimeout(2, TimeUnit.MINUTES)
            .build()
    }

    fun loadSavedItems() {
        // A failed read is turned into the default, empty response, and fillNavigationItems
        // returns early on an empty list, so the current tabs stay in place.
        savedPagesFlow = mContext!!.navigationItemsPreferencesStore.data
            .catch { exception ->
                Log.e("TAG", exception,"Error reading navigation item preferences")
                emit(GetNavigationItemsResponse.getDefaultInstance())
            }
        // The collection keeps running on the IO dispatcher, so each later updateData from
        // fetchNavigationItems emits again and refills the tabs.
        CoroutineScope(Dispatchers.IO).launch {
            savedPagesFlow?.collect {
                val dataList = it.dataList
                val defaultPageQueryParametersMap = it.defaultPageQueryParametersMap
                fillNavigationItems(dataList, defaultPageQueryParametersMap)
            }
        }
    }

    /**
     * Fetches the navigation items of the site and saves them in the store that loadSavedItems
     * collects, which refills the tabs; the pages are fetched along. Its mail servers
     * (davidWebAccesses) go to SlitteApp.setDavidServers. An answer that carries an error is not
     * saved, so the saved items stay.
     */
    fun fetchNavigationItems() {
        createManagedChannel()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The blocking stub is used inside the IO coroutine, so the call does not block
                // the caller's thread.
                val items = ChaynsSiteServiceGrpc.newBlockingStub(managedChannel)
                    .getNavigationItems(BasicRequest.newBuilder().setSiteId(SlitteApp.getSiteID()).setPlatform(Platform.PLATFORM_APP).build())
                if (items.hasError()) {
                    Log.w(TAG, "Error fetching navigation items", LogstashData().add("error", items.error.errorCode))
                } else {
                    // Writing the store is what refreshes the UI, through the collector started in
                    // loadSavedItems.
                    mContext!!.navigationItemsPreferencesStore.updateData { items }
                    // associate keeps the last endpoint when two entries share a davidSiteId.
                    SlitteApp.setDavidServers(items.davidWebAccessesList.associate { it.davidSiteId to it.endpoint })
                }
            } catch (e: StatusRuntimeException) {
                e.printStackTrace()
                // UNAVAILABLE, CANCELLED and DEADLINE_EXCEEDED are logged as warnings after
                // createManagedChannel; every other status is logged as an error.
                if (e.status.code == Status.UNAVAILABLE.code || e.status.code == Status.CANCELLED.code || e.status.code == Status.DEADLINE_EXCEEDED.code) {
                    createManagedChannel()
                    Log.w(TAG, e, "StatusRuntimeException. Error fetching navigation items")
                } else {
                    Log.e(TAG, e, "StatusRuntimeException. Error fetching navigation items")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "Error fetching navigation items")
            }
        }
        // Runs at once in its own coroutine, so pages and navigation items are fetched side by
        // side rather than one after the other.
        fetchPages()
    }

    /**
     * Fetches one page by id on the IO dispatcher and replaces only a top-level entry with that
     * id, appending the new page at the end. For example, ids [1, 2, 3] after fetching 2 become
     * [1, 3, 2]. A nested child with that id is not replaced, but a new top-level entry is added.
     */
    fun fetchPage(pageId: Int) {
        createManagedChannel()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                PageServiceGrpc.newBlockingStub(managedChannel).apply {
                    val page = getPage(BasicRequest.newBuilder().setSiteId(SlitteApp.getSiteID()).setPlatform(Platform.PLATFORM_APP).setId(pageId).build()).data
                    // The fetched page replaces the one with its id
                    pageList = pageList.orEmpty().filter { it.id != page.id } + page
                }
            } catch (e: StatusRuntimeException) {
                e.printStackTrace()
                if (e.status.code == Status.UNAVAILABLE.code || e.status.code == Status.CANCELLED.code || e.status.code == Status.DEADLINE_EXCEEDED.code) {
                    // Handle network err
                    createManagedChannel()
                    Log.w(TAG, e, "StatusRuntimeException. Error fetching page", LogstashData().add("pageID", pageId))
                } else {
                    Log.e(TAG, e, "StatusRuntimeException. Error fetching page", LogstashData().add("pageID", pageId))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "Error fetching page", LogstashData().add("pageID", pageId))
            }
        }
    }

    /**
     * Replaces the whole page list; any exception, including gRPC status errors, is logged and the
     * old list is kept.
     */
    fun fetchPages() {
        createManagedChannel()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val pages = PageServiceGrpc.newBlockingStub(managedChannel)
                    .getPages(BasicRequest.newBuilder().setSiteId(SlitteApp.getSiteID()).setPlatform(Platform.PLATFORM_APP).build())
                pageList = pages.dataList
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "Error fetching pages")
            }
        }
    }

    internal fun fillNavigationItems(
        dataList: List<NavigationItem>,
        defaultPageQueryParametersMap: Map<String, String>,
    ) {
        // An empty list leaves the current tabs, the extended menu tab and the UI untouched.
        if (dataList.size <= 0) {
            return
        }
        extendedMenuTab = null
        var defaultPageQueryParameters = ""
        // Each entry becomes "key=value&"; for example {a=1, b=2} gives "a=1&b=2&", and the
        // trailing & is removed only after the item's own parameters are joined in front.
        defaultPageQueryParametersMap.entries.forEach {
            defaultPageQueryParameters = defaultPageQueryParameters + it.key + "=" + it.value + "&"
        }
        println(defaultPageQueryParameters)
        val tempNavigationPageList = arrayListOf<Tab>()
        for (item in dataList) {
            // Items whose type is null or UNRECOGNIZED produce no tab.
            if (item.type == null || item.type == NavigationItem.NavigationItemType.UNRECOGNIZED) {
                continue
            }

            // Uses the name in the app language; if it is missing or blank, the first entry of the
            // map is used, and the result stays null if the map is empty.
            var text: String? = item.showNamesMap[TobitTextLib.appLang]
            if (text.isNullOrBlank() && item.showNamesMap.isNotEmpty()) {
                text = item.showNamesMap.entries.iterator().next().value
            }

            var menuName: String? = item.menuNamesMap[TobitTextLib.appLang]
            if (menuName.isNullOrBlank() && item.menuNamesMap.isNotEmpty()) {
                menuName = item.menuNamesMap.entries.iterator().next().value
            }

            var queryParameters = ""
            item.queryParametersMap.entries.forEach {
                queryParameters = queryParameters + it.key + "=" + it.value + "&"
            }
            // Item parameters come first, then the defaults; for example item {x=1} with default
            // {lang=de} gives "x=1&lang=de".
            queryParameters += defaultPageQueryParameters

            // Remove the trailing & from the query parameters
            if (queryParameters.endsWith("&")) {
                queryParameters = queryParameters.dropLast(1)
            }

            val tab = Tab().apply {
                tappID = item.id
                this.text = text
                this.menuName = menuName
                name = item.identifier
                navigationItemType = item.type
                icon = item.icon?.value
                iconStyle = item.icon?.style?.ordinal
                isHideFromMenu = item.isHidden
                // Springboard tabs are the only ones that show no text.
                isShowText = item.type != NavigationItem.NavigationItemType.NAVIGATION_ITEM_TYPE_SPRINGBOARD
            }

            // Read once per item; the extended menu tab is shown only when this preference is
            // true.
            val enableSideMenuAdvanced = Preferences.getPreference(mContext, "PREF_ENABLE_ADVANCED_SIDE_MENU", false)
            if (item.type == NavigationItem.NavigationItemType.NAVIGATION_ITEM_TYPE_EXTENDED_MENU) {
                tab.isHideFromMenu = !enableSideMenuAdvanced
                extendedMenuTab = tab
            }

            // A tab without a source keeps its default url. With no parameters at all the query is
            // empty, so a source "s" becomes "s?".
            if (!item.source.isNullOrEmpty()) {
                if (item.type == NavigationItem.NavigationItemType.NAVIGATION_ITEM_TYPE_MAIL) {
                    // Mail URLs keep the ##davidSiteId## and ##folderId## placeholders in the path
                    // for later replacement, and the query string follows them.
                    tab.url = item.source + "/##davidSiteId####folderId##?" + queryParameters
                } else if (item.source?.contains("?") == true) {
                    // A source that already has a query gets the parameters after "&" instead of a
                    // second "?".
                    tab.url = item.source + "&" + queryParameters
                } else {
                    tab.url = item.source + "?" + queryParameters
                }
            }

            // Set special tab IDs for certain tabs
            if (item.type == NavigationItem.NavigationItemType.NAVIGATION_ITEM_TYPE_SPRINGBOARD && !item.isHidden) {
                // Each visible springboard item calls this, so with several of them the last one
                // in the list wins.
                SlitteApp.setFirstTappId(item.id)
            }
            if (item.type == NavigationItem.NavigationItemType.NAVIGATION_ITEM_TYPE_MAIL) {
                mailTab = tab
            }

            // Create tab childs
            if (item.childrenCount > 0) {
                val childs = arrayListOf<Tab>()
                // Child tabs take only show names and their raw source; no menu name and no query
                // parameters are added, and grandchildren are ignored.
                for (child: NavigationItem in item.childrenList) {
                    var childText: String? = child.showNamesMap[TobitTextLib.appLang]
                    if (childText.isNullOrBlank() && child?.showNamesMap?.isNotEmpty() == true) {
                        childText = child.showNamesMap.entries.iterator().next().value
                    }
                    val childTab = Tab().apply {
                        tappID = child.id
                        this.text = childText
                        name = child.identifier
                        url = child.source
                        navigationItemType = child.type
                        icon = child.icon?.value
                        iconStyle = child.icon?.style?.ordinal
                        isHideFromMenu = child.isHidden
                        isShowText = child.type != NavigationItem.NavigationItemType.NAVIGATION_ITEM_TYPE_SPRINGBOARD
                    }
                    childs.add(childTab)
                }
                tab.childs = childs
            }
            tempNavigationPageList.add(tab)
        }

        // Check if there is a delta in the number of navigation items or in their ids
        val modeChanged = navigationPageList.size != tempNavigationPageList.size ||
            tempNavigationPageList.any { new -> navigationPageList.none { it.tappID == new.tappID } }

        if (modeChanged) {
            for (tab in navigationPageList) {
                val isPresent = tempNavigationPageList.indexOfFirst { it.tappID == tab.tappID } >= 0
                if (!isPresent) {
                    // Remove the fragment
                    SlitteActivity.getInstance()?.removeFragment(tab.tappID)
                }
            }
        }
        // The list is swapped in before reordering and the shortcut check, which both read the
        // field.
        navigationPageList = tempNavigationPageList

        reorderItemList()
        checkPinnedShortcuts()

        if (modeChanged) {
            // Refresh the bottom navigation on the main activity
            SlitteActivity.getInstance()?.setBottomNavigationItemsV2(true)
        }
    }

    private fun checkPinnedShortcuts() //Method passes the IDs of all navigation items to the ShortcutBuilder to check the pinned shortcuts
    {
        // Ids are passed as strings; the list holds top-level tabs only, not children.
        val tappIDList = arrayListOf<String>()
        for (i in navigationPageList) {
            tappIDList.add(i.tappID.toString())
        }
        ShortcutBuilder.checkPinnedShortcuts(tappIDList)
    }

    /**
     * Orders the chayns ID and chayns money tabs against each other by swapping them in place.
     * Without the david3 tab, money must come first: ID at 1 and money at 4 are swapped, so money
     * sits at 1 and ID at 4. With the david3 tab, ID must come first. When the context or its
     * resources are null, no id matches and nothing moves.
     */
    fun reorderItemList() {
        var index = 0
        var chaynsIDIndex = -1
        var chaynsMoneyIndex = -1
        var david3handled = false
        for (item in navigationPageList) {
            if (item.tappID == mContext?.resources?.getInteger(R.integer.david3_tappid)) {
                david3handled = true
            }
            if (item.tappID == mContext?.resources?.getInteger(R.integer.chayns_id_tappid)) {
                chaynsIDIndex = index
            }
            if (item.tappID == mContext?.resources?.getInteger(R.integer.chayns_money_tappid)) {
                chaynsMoneyIndex = index
            }
            index++
        }
        // Both items are needed for the swap
        if (chaynsIDIndex == -1 || chaynsMoneyIndex == -1) {
            return
        }
        if ((!david3handled && chaynsIDIndex < chaynsMoneyIndex) || (david3handled && chaynsIDIndex > chaynsMoneyIndex)) {
            val navItems = this.navigationPageList
            Collections.swap(navItems, chaynsIDIndex, chaynsMoneyIndex)
            this.navigationPageList = navItems
        }
    }

    fun getNavigationItemById(pageId: Int): Tab? {
        var item: Tab? = null
        // Iterates over a copy of the list, so a replacement or removal of the field during the
        // search does not disturb the loop.
        for (navItem in ArrayList(navigationPageList)) {
            if (navItem.tappID == pageId) {
                item = navItem
                break
            }
            // Only one level of children is searched; null is returned when no tab has the id.
            if (navItem.childs != null && navItem.childs.isNotEmpty()) {
                for (subNav in navItem.childs) {
                    if (subNav.tappID == pageId) {
                        item = subNav
                        break
                    }
                }
            }
        }
        return item
    }

    /**
     * Tests each top-level page first and then its subtree through getPage; returns null when the
     * list has not been loaded or no page matches.
     */
    fun getPageFromId(pageId: Int): Page? {
        pageList?.apply {
            forEach {
                val page = if (it.id == pageId) it else getPage(it.childrenList, pageId)
                if (page != null) {
                    return page
                }
            }
            return null
        }
        return null
    }

    /**
     * Depth-first: a page's children are searched before the page itself is compared. The list
     * must not be null because of the !! check.
     */
    fun getPage(pageList: List<Page>?, pageId: Int): Page? {
        if (pageList!!.isNotEmpty()) {
            pageList.forEach {
                if (it.childrenList!!.isNotEmpty()) {
                    getPage(it.childrenList, pageId)?.let { page -> return page }
                }
                if (it.id == pageId) {
                    return it
                }
            }
        }
        return null
    }

    private fun getPreference(key: String): String? {
        return getPreference(key, null)
    }

    private fun getPreference(key: String, strDefault: String?): String? {
        return Preferences.getPreference(SlitteApp.appContext, key, strDefault)
    }

    fun createViewFragment(manager: FragmentManager, item: NavigationMenuItem?, showFragment: Boolean): Fragment? {
        var fragment: Fragment? = null

        try {
            // The fragment is created through the manager's fragment factory instead of a
            // constructor call.
            fragment = manager.fragmentFactory.instantiate(NewURLFragment::class.java.classLoader, NewURLFragment::class.java.name)
            // When item is null, item!! throws after the fragment already exists; the exception is
            // logged and the fragment is returned without arguments. null is returned only when
            // instantiation itself fails.
            fragment.arguments = buildBundle(item!!, showFragment)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "CreateViewFragment. Exception")
        }

        return fragment
    }

    private fun buildBundle(item: NavigationMenuItem, showFragment: Boolean): Bundle {
        val bundle = Bundle()
        // The item id must be non-null, or !! throws inside createViewFragment's try block.
        bundle.putInt(NAVIGATION_ITEM_ID, item.id!!)
        bundle.putBoolean(SHOW_FRAGMENT, showFragment)

        return bundle
    }

    fun getMailTab(): Tab? {
        // The mail tab is returned only when its id equals the david3 tapp id resource; otherwise,
        // or without a context, the result is null.
        return if (mailTab?.tappID == mContext?.resources?.getInteger(R.integer.david3_tappid)) mailTab else null
    }

    fun getExtendedMenuTab(): Tab? {
        return extendedMenuTab
    }

    /**
     * Looks up the extended menu tab by id in the current list and passes the value on to its hide
     * flag; nothing happens if the tab is absent.
     */
    fun setExtendedMenuHide(show: Boolean) {
        extendedMenuTab?.apply {
            getNavigationItemById(tappID)?.setIsHideFromMenu(show)
        }
    }

    /**
     * Removes every top-level tab with the id; children, fragments and the bottom navigation are
     * left as they are.
     */
    fun removeNavigationItem(itemID: Int) {

        val iterator = navigationPageList.iterator()
        while (iterator.hasNext()) {
            val tab = iterator.next()
            if (tab.tappID == itemID) {
                iterator.remove()
            }
        }
    }

    /**
     * Get the index of the first element of the desired type in the specified list.
     */
    private fun getItemIndexByType(itemList: ArrayList<Tab>, type: NavigationItem.NavigationItemType): Int? {
        // Returns the first matching index, or null when no tab has that type.
        itemList.forEachIndexed { index, item ->
            if (item.navigationItemType == type) {
                return index
            }
        }
        return null
    }

    /**
     * Copy the default proto file from the assets directory to the app's internal directory dataStore.
     */
    private fun copyDefaultDataStore() {
        val assetManager = mContext!!.assets
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null

        try {
            inputStream = assetManager.open(DATA_STORE_FILE_NAME)
            val internalStorage: File = mContext!!.filesDir
            val dataStoreDirectory = File(internalStorage.path + "/datastore/")
            if (!dataStoreDirectory.exists()) {
                dataStoreDirectory.mkdir()
            }
            val savedPreferencesFile = File(internalStorage.path + "/datastore/" + DATA_STORE_FILE_NAME)

            outputStream = FileOutputStream(savedPreferencesFile)
            copyFile(inputStream, outputStream)
        } catch (e: IOException) {
            Log.e(TAG, e, "Failed to copy asset file: $DATA_STORE_FILE_NAME")
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
            }
            try {
                outputStream?.close()
            } catch (e: IOException) {
            }
        }
    }

    @Throws(IOException::class)
    private fun copyFile(`in`: InputStream?, out: OutputStream?) {
        val buffer = ByteArray(1024)
        if (`in` != null) {
            var read: Int
            while (`in`.read(buffer).also { read = it } != -1) {
                out?.write(buffer, 0, read)
            }
        }
    }

    /**
     * Attaches each suffix with non-empty text to the tab or child tab with its tapp id. Suffixes
     * for unknown ids are skipped, and a null tappId throws through !!.
     */
    fun updateSuffixes(suffixes: ArrayList<Suffix>?) {

        if (suffixes != null && suffixes.isNotEmpty()) {
            for (suffix in suffixes) {
                if (suffix.text?.value != null && suffix.text?.value!!.isNotEmpty()) {
                    getNavigationItemById(suffix.tappId!!)?.suffix = suffix
                }
            }
        }
    }
}
