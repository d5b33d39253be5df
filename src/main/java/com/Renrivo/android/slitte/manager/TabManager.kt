/*
 * Keeps the app's tapps in memory and turns them into grouped data and into the rows of the side
 * menu. fillData parses a response into the lock-guarded tapps list; the response comes from a
 * fresh fetch, from the JSON saved in preferences or from a bundled raw resource. getTabGroups
 * regroups tapps into TabGroups by section and group block, applying login rules, fallbacks and
 * replace-parent sub-tapps. setTabItems indexes those groups into allTabItems for the getTapp
 * lookups and attaches sub-tapps and suffixes. tabsToListView flattens the groups into NLevelItems
 * whose lazy builders draw each row, and it handles taps, expansion and collapse. Per-tapp
 * selection counts are saved as JSON and feed favoriteTapps; a single instance lives in the
 * companion, whose context must be set first.
 */
package com.Renrivo.android.slitte.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.Transformation
import android.webkit.URLUtil
import android.widget.AdapterView
import android.widget.HeaderViewListAdapter
import android.widget.IconView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import coil.Coil
import coil.request.ImageRequest
import com.Renrivo.android.chayns.api.models.LayoutOptions
import com.Renrivo.android.chayns.api.models.Suffix
import com.Renrivo.android.chayns.api.models.Tapp
import com.Renrivo.android.chayns.api.models.response.TappsResponse
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.extensions.startServiceIntent
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.Globals
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.SubTapp
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.data.model.TabGroup
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.events.OnStartSlitteActivityEvent
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.grpc.PageManager
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter
import com.Renrivo.android.slitte.nlevellist.NLevelItem
import com.Renrivo.android.slitte.nlevellist.NLevelView
import com.Renrivo.android.slitte.nlevellist.TabWrap
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.widgets.SwitchPlus
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.util.Collections
import java.util.LinkedList
import java.util.Queue

/**
 * Private constructor: getINSTANCE is the only way to get a manager, and the init block at the end
 * already loads saved tapps during construction.
 */
class TabManager private constructor() {
    /**
     * Assigning pushes the list to PageManager and asks the activity to reload tabs with
     * loadTabs(false). checkSubTappSuffixes later copies matching entries onto each Tab, and a
     * null or empty list clears every tab suffix on that pass.
     */
    var suffixes: ArrayList<Suffix>? = null
        set(value) {
            field = value
            PageManager.getInstance().updateSuffixes(value)
            refreshTabs()
        }
    /**
     * Set from the response only by fillData, when its flag is true and the response list is not
     * empty; otherwise it stays 0.
     */
    var timestamp = 0
    /**
     * Id of the tapp shown now. Row builders compare against it to pick the selected background,
     * isTabAccessible looks it up, and parentPosition opens its parent group.
     */
    var currentTappId = 0
    /**
     * Pixel height summed by tabsToListView from the login row, the visible level-0 rows and one
     * spacer per group; nested rows are not counted. It is reset to 0 on each build.
     */
    var totalListHeight = 0
        private set
    /**
     * Top-level tapps from the last response, without duplicate tappIDs. fillData replaces the
     * whole list under tappsLock, and getTapps and getTabGroups read it.
     */
    private var tapps = arrayListOf<Tab>()
    private val tappsLock = Any()
    /**
     * Per-tappID selection counts, loaded lazily from the JSON under PREF_TAPP_SELECTION_COUNT.
     * Missing, null or unparsable data yields an empty array, so counting starts from scratch.
     */
    private val tappCount: SparseIntArray by lazy {
        val saveData = getPreference("PREF_TAPP_SELECTION_COUNT")

        if (saveData == null) {
            SparseIntArray()
        } else {
            try {
                Gson().fromJson(saveData, SparseIntArray::class.java) ?: SparseIntArray()
            } catch (ex: Exception) {
                SparseIntArray()
            }
        }
    }

    /**
     * Grouped menu data last built by getTabGroups or passed to tabsToListView. checkSubTapps
     * dereferences it with !!, so it must be set before that runs.
     */
    private var allTabs: ArrayList<TabGroup>? = null
    /**
     * Each menu color is read from ColorManager on its first use and then kept, so later
     * ColorManager changes do not reach this instance.
     */
    private val selectedBackgroundColor: Int by lazy { ColorManager.getINSTANCE().tabManagerSelectedBackgroundColor.toInt() }
    private val nonSelectedIconColor: Int by lazy { ColorManager.getINSTANCE().tabManagerNonSelectedIconColor.toInt() }
    private val selectedIconColor: Int by lazy { ColorManager.getINSTANCE().tabManagerSelectedIconColor.toInt() }
    private val arrowColor: Int by lazy { ColorManager.getINSTANCE().tabManagerArrowColor.toInt() }
    private val nonSelectedBackgroundColor: Int by lazy { ColorManager.getINSTANCE().tabManagerNonSelectedBackgroundColor.toInt() }
    private val selectedTextColor: Int by lazy { ColorManager.getINSTANCE().tabManagerSelectedTextColor.toInt() }
    private val nonSelectedTextColor: Int by lazy { ColorManager.getINSTANCE().tabManagerNonSelectedTextColor.toInt() }
    private val onlyAdminTappTextColor: Int by lazy { ColorManager.getINSTANCE().tabManagerOnlyAdminTappTextColor.toInt() }
    private val typeFaceNormal: Typeface = FontManager.NORMAL
    private val typeFaceBold: Typeface = FontManager.BOLD
    private var inflater: LayoutInflater? = null
    /**
     * Flat list behind the NLevelAdapter, in display order: the optional login row, then each
     * group's rows followed by its spacer. It is cleared at the start of every tabsToListView.
     */
    private val tabItems: MutableList<NLevelItem> = arrayListOf()
    private var tabListView: ListView? = null
    /**
     * Item last tapped in the list. The login row compares against it for its background, and row
     * builders compare its text with their parent's text to decide whether to animate open.
     */
    private var selectedView: NLevelItem? = null
    private var nListViewAdapter: NLevelAdapter? = null
    /**
     * False while a group's children are being shown. The first finished expand animation sets it
     * to true, so rows rebuilt afterwards do not animate again.
     */
    private var endOfExpandAnim = false
    private var tabMenuExpandDuration = 0
    /**
     * Lets only the first finished collapse animation of a group toggle the adapter; it is set
     * back to false on each collapse tap.
     */
    private var listRefreshed = false
    /**
     * Result slot for getTabParent and loopTabParents, cleared before each parentPosition search.
     */
    private var slectedTabParent: Tab? = null
    /**
     * Index for getTapp and the other finders, filled by setTabItems and addTab and guarded by
     * syncInstance.
     */
    private var allTabItems = arrayListOf<Tab>()
    /**
     * Result slot written by getFirstTapp during its search.
     */
    private var retFirstTap: Tab? = null
    /**
     * Public and mutable; this class sets it only once, in init, to the construction time.
     */
    var currentTappSelectedTimeStamp: Long = 0

    /**
     * Drops the singleton so the next getINSTANCE builds a new manager, which reloads the saved
     * tapps; this object keeps its own state.
     */
    fun clearInstance() {
        instance = null
    }

    /**
     * Replaces tapps with the response's tapps under tappsLock. Duplicate tappIDs keep their first
     * occurrence: ids [3, 5, 3] become [3, 5]. An empty response leaves tapps empty and does not
     * touch the timestamp.
     */
    private fun fillData(tappsResponse: TappsResponse, fillTimestamp: Boolean) {
        synchronized(tappsLock) {
            tapps = arrayListOf()
            val tappList: ArrayList<Tapp> =
                    tappsResponse.data
            if (tappList.size > 0) {
                for (i in tappList.indices) {
                    val tapp = Tab(tappList[i])

                    // tappID 2 gets a default headline built from the location name, plus a
                    // default hint text, when the response has none. The same defaults go to its
                    // direct children below; deeper levels are left as they are.
                    if (tapp.tappID == 2) {
                        if (tapp.headline == null) {
                            tapp.headline =
                                    TextStrings.Tabs.Albums.getTitle(context.getString(R.string.location_name))
                        }
                        if (tapp.hintText == null) {
                            tapp.hintText = TextStrings.Tabs.Albums.subtitle
                        }
                    }

                    val subList = tapp.childs
                    if (subList?.size ?: 0 > 0) {
                        subList?.let {
                            for (j in it.indices) {
                                if (it[j].tappID == 2) {
                                    if (it[j].headline == null) {
                                        it[j].headline =
                                                TextStrings.Tabs.Albums.getTitle(context.getString(R.string.location_name))
                                    }
                                    if (it[j].hintText == null) {
                                        it[j].hintText = TextStrings.Tabs.Albums.subtitle
                                    }
                                }
                            }
                        }
                    }
                    // Duplicate check by linear scan, so filling n tapps costs up to n²/2 id
                    // comparisons.
                    var alreadyInList = false
                    try {
                        if (tapps.size > 0) {
                            for (actualTapp in tapps) {
                                if (actualTapp.tappID == tapp.tappID) {
                                    alreadyInList = true
                                    break
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    if (!alreadyInList) {
                        tapps.add(tapp)
                    }
                }

                if (fillTimestamp) {
                    timestamp = tappsResponse.timestamp
                }
            }
        }
    }

    /**
     * Order matters: fillData updates tapps before the activity reloads its tabs from them. With
     * no activity, an OnStartSlitteActivityEvent is posted instead. The raw response is then saved
     * as JSON, which fillSavedTapps reads the next time a manager is built.
     */
    fun saveResponse(tappsResponse: TappsResponse, saveTimestamp: Boolean) {
        fillData(tappsResponse, saveTimestamp)
        val slitteActivity = SlitteActivity.getInstance()
        slitteActivity?.loadTabs(true) ?: EventBus.getInstance().post(OnStartSlitteActivityEvent())
        Preferences.setPreference(context, "PREF_SAVED_TAPPS", Gson().toJson(tappsResponse))
    }

    @Synchronized
    fun getTabGroups(): ArrayList<TabGroup> {
        // Builds a new list on each call, so callers may keep or change the result without
        // affecting later calls.
        val tabGroups = arrayListOf<TabGroup>()
        if (tapps.size > 0) {
            var tempTappList = arrayListOf<Tab?>()

            try {
                // Shallow copy: the loop can append SubTapps without touching tapps, but the Tab
                // objects are shared, so clearing subTapp below also changes them in tapps.
                tempTappList = ArrayList(tapps)
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e(TAG, ex, "getTappGroups exception", LogData().add("tapps", tapps.size))
            }


            // Clears old subTapp links on top-level tapps and their direct children, so only the
            // links set further down in this call remain.
            for (tapp in tempTappList) {
                if (tapp != null && tapp.subTapp != null) {
                    tapp.subTapp = null
                }

                if (tapp != null && tapp.childs != null && tapp.childs.size > 0) {
                    for (j in tapp.childs.indices) {
                        if (tapp.childs[j].subTapp != null) {
                            tapp.childs[j].subTapp = null
                        }
                    }
                }
            }

            // Replace-parent sub-tapps that are not independent are appended to the end of the
            // list and grouped like ordinary tapps.
            val subTapps: ArrayList<SubTapp> = SubTappManager.getINSTANCE().getSubTapps(false)
            if (subTapps.size > 0) {
                for (subTapp in subTapps) {
                    if (subTapp?.isReplaceParent == true && !subTapp.isIndependent) {
                        tempTappList.add(subTapp)
                    }
                }
            }

            // Pending loose tapps of the current section. groupId starts at Int.MIN_VALUE and
            // rises by one for each dummy group built, giving ids MIN_VALUE, MIN_VALUE + 1 and so
            // on.
            var subTappGroup = arrayListOf<Tab?>()
            var groupId = Int.MIN_VALUE

            for (i in tempTappList.indices) {
                var tempTapp: Tab? = tempTappList[i]

                // Tapps of UNKNOWN type are dropped.
                if (tempTapp != null && tempTapp.type == Tapp.TAPP_TYPE.UNKNOWN.ordinal) {
                    continue
                }

                // A tapp that needs a login while the user is logged out is swapped for its
                // fallbackTapp, or dropped when it has none.
                if (tempTapp != null && !isTappLoggedIn(tempTapp)) {
                    if (tempTapp.fallbackTapp != null) {
                        tempTapp = tempTapp.fallbackTapp
                    } else {
                        continue
                    }
                }

                // Tapps whose type shares no bits with GROUPBLOCK's ordinal are collected as loose
                // entries; all others are group blocks and go to the else branch.
                if (tempTapp == null || tempTapp.type and Tapp.TAPP_TYPE.GROUPBLOCK.ordinal <= 0) {
                    var foundSubTapp: SubTapp? = null
                    // The first replace-parent sub-tapp that claims this tappID gets linked to the
                    // entry at this index.
                    for (subTapp in subTapps) {
                        if (tempTapp != null && subTapp != null
                            && subTapp.isReplaceParent && subTapp.isMySubTapp(tempTapp.tappID)) {
                            foundSubTapp = subTapp
                            break
                        }
                    }

                    if (foundSubTapp != null) {
                        tempTappList[i]?.subTapp = foundSubTapp
                    }

                    val sectionTapp = tempTappList[i]
                    // If any pending entry has a sectionType different from this tapp's, all
                    // pending entries are flushed as one DUMMY group before this tapp is added.
                    // For example, section types A, A, B give a DUMMY group of the two A tapps,
                    // and B starts a new pending list.
                    for (currentTapp in subTappGroup) {
                        if (currentTapp == null || sectionTapp == null
                            || currentTapp.sectionType == sectionTapp.sectionType) {
                            continue
                        }

                        // neuer Abschnitt.
                        if (subTappGroup.size > 0) {
                            val missingGroup = Tab()
                            missingGroup.sectionType = subTappGroup[0]!!.sectionType
                            missingGroup.tappID = groupId
                            missingGroup.childs = ArrayList(subTappGroup) as ArrayList<Tab>
                            missingGroup.childs.sort()
                            tabGroups.add(TabGroup(TabGroup.TYPE.DUMMY, missingGroup))

                            // TappGroup++
                            groupId++

                            subTappGroup.clear()
                        }
                        break
                    }
                    subTappGroup.add(tempTapp)
                } else {
                    // A group block ends the run of loose entries, so those are flushed first to
                    // keep the menu order.
                    if (subTappGroup.size > 0) {
                        val missingGroup = Tab()
                        missingGroup.tappID = groupId
                        missingGroup.sectionType = subTappGroup[0]!!.sectionType
                        missingGroup.childs = ArrayList(subTappGroup) as ArrayList<Tab>
                        missingGroup.childs.sort()
                        tabGroups.add(TabGroup(TabGroup.TYPE.DUMMY, missingGroup))

                        // TappGroup++
                        groupId++

                        subTappGroup.clear()
                    }

                    // Children get the same login, fallback and sub-tapp handling as top-level
                    // tapps. A group left with no children is not added.
                    val tabTappList = arrayListOf<Tab?>()
                    val children: ArrayList<Tab?>? = tempTapp.childs
                    children?.let {
                        for (j in it.indices) {
                            var tabGroup = it[j]

                            if (!isTappLoggedIn(tabGroup)) {
                                if (tabGroup?.fallbackTapp != null) {
                                    tabGroup = tabGroup?.fallbackTapp
                                } else {
                                    continue
                                }
                            }

                            var foundSubTapp: SubTapp? = null
                            for (subTapp in subTapps) {
                                if (tabGroup != null && subTapp != null
                                    && subTapp.isReplaceParent && subTapp.isMySubTapp(tabGroup.tappID)) {
                                    foundSubTapp = subTapp
                                    break
                                }
                            }

                            if (foundSubTapp != null) {
                                tabGroup?.subTapp = foundSubTapp
                            }

                            tabTappList.add(tabGroup)
                        }

                        if (tabTappList.size > 0) {
                            val tempTabGroup = Tab(tempTapp)
                            tempTabGroup.childs = ArrayList(tabTappList) as ArrayList<Tab>
                            tempTabGroup.childs.sort()
                            // ADMIN only when the type equals GROUPBLOCK's ordinal exactly; any
                            // other group block becomes OTHER.
                            tabGroups.add(TabGroup(if (tempTabGroup.type == Tapp.TAPP_TYPE.GROUPBLOCK.ordinal) TabGroup.TYPE.ADMIN else TabGroup.TYPE.OTHER, tempTabGroup))
                        }
                    }
                }
            }

            // Flushes the loose entries still pending after the last tapp.
            if (subTappGroup.size > 0) {
                // neuer Abschnitt.
                val missingGroup = Tab()
                subTappGroup[0]?.let { missingGroup.sectionType = it.sectionType }
                missingGroup.tappID = groupId
                missingGroup.childs = ArrayList(subTappGroup) as ArrayList<Tab>
                missingGroup.childs.sort()
                tabGroups.add(TabGroup(TabGroup.TYPE.DUMMY, missingGroup))

                subTappGroup.clear()
            }
        }

        // When the user is logged out, a GENERAL dummy group holding a single login entry with id
        // -500 is put first.
        if (!LoginManager.getInstance().isLoggedIn) {
            val speedyData = Tab()
            speedyData.tappID = -500
            speedyData.icon = "ts-chayns"
            speedyData.text = TextStrings.General.login

            val generalGroup = Tab()
            generalGroup.sectionType = Tapp.SECTION_TYPE.GENERAL.ordinal
            generalGroup.tappID = -500
            val tappList = arrayListOf<Tab>()
            tappList.add(speedyData)
            generalGroup.childs = tappList
            val tabGroup = TabGroup(TabGroup.TYPE.DUMMY, generalGroup)
            tabGroups.add(0, tabGroup)
        }

        // Sorts the nested children of every group; each group's direct children were already
        // sorted when it was built.
        for (tabGroup in tabGroups) {
            sortAllTabs(tabGroup.children)
        }

        return tabGroups
    }

    /**
     * Walks each tab returned by getTapps depth-first, adding it before its children, so the order
     * follows getTapps.
     */
    val tappsFlat: ArrayList<Tab>
        get() {
            val flattenTapps = arrayListOf<Tab>()
            val tappsNested = getTapps()
            for (tabGroup in tappsNested) {
                addChildTapp(flattenTapps, tabGroup)
            }
            return flattenTapps
        }

    private fun addChildTapp(retTapps: ArrayList<Tab>, tapp: Tab?) {
        if (tapp != null) {
            retTapps.add(tapp)
            val childList = tapp.childs
            childList?.let {
                for (childTapp in childList) {
                    addChildTapp(retTapps, childTapp)
                }
            }
        }
    }

    /**
     * The sites the app holds pages of (SlitteApp.clearCache keeps their folders): its own site.
     */
    class Page(val siteID: String?)

    fun getPages(): List<Page> = listOf(Page(SlitteApp.getSiteID()))

    /**
     * Collects every logged-in leaf under tapps (a tab whose childs is null or empty) under
     * tappsLock, then sorts them by Tab's natural order. Group tabs never appear in the result.
     */
    fun getTapps(): ArrayList<Tab> {
        val tappsFlat = arrayListOf<Tab>()
        synchronized(tappsLock) {
            if (tapps.size > 0) {
                for (tab in tapps) {
                    addChildTappsToArray(tappsFlat, tab)
                }
                tappsFlat.sort()
            }
        }
        return tappsFlat
    }

    private fun addChildTappsToArray(array: ArrayList<Tab>, tab: Tab?) {
        tab ?: return
        // forEach returns Unit, so the run branch runs only when childs is null or empty. Only
        // leaves are added, and only when isTappLoggedIn passes.
        tab.childs?.takeIf { it.isNotEmpty() }?.forEach { childTab ->
            addChildTappsToArray(array, childTab)
        } ?: run {
            if (this.isTappLoggedIn(tab)) {
                array.add(tab)
            }
        }
    }

    fun isTappLoggedIn(tab: Tab?): Boolean {
        // True when the tab exists and either needs no login or a user is logged in; null gives
        // false.
        return tab != null && (!tab.requiresLogin() || LoginManager.getInstance().isLoggedIn)
    }

    fun addTab(tab: Tab) {
        // getTapp takes syncInstance again inside this block. JVM monitors are reentrant, so the
        // nested lock does not block. getTapp asks PageManager first, and with
        // PREF_ENABLE_ADVANCED_SIDE_MENU off it returns null without reading allTabItems, so the
        // tab is then added anyway.
        synchronized(syncInstance) {
            if (getTapp(tab.tappID) == null) {
                allTabItems.add(tab)
            }
        }
    }

    /**
     * Looks up a tab by id. PageManager's navigation item wins; after that comes allTabItems,
     * unless PREF_ENABLE_ADVANCED_SIDE_MENU (default true) is off, in which case only PageManager
     * is asked. Each miss is logged.
     */
    fun getTapp(id: Int): Tab? {
        var tappId: Int = id

        // Id -2 is served as 552789 and a warning is logged; favoriteTapps applies the same
        // mapping to stored counts.
        when (tappId) {
            -2   -> {
                Log.w(TAG, Exception("Redirect TappId -2 to 552789"), "Redirect TappId -2 to 552789", LogData().add("id", id))

                tappId = 552789
            }
            else -> {
            }
        }

        PageManager.getInstance().getNavigationItemById(tappId)?.let {
            return it
        }

        if (!Preferences.getPreference(SlitteApp.appContext, "PREF_ENABLE_ADVANCED_SIDE_MENU", true)) {
            // At this stage a miss is logged as an error for a logged-in user and as a warning
            // otherwise.
            if (LoginManager.getInstance().isLoggedIn) {
                Log.e(TAG, Exception("Unknown NavigationItem TappID."), "Unknown NavigationItem TappID.", LogData().add("id", id).add("tappID", tappId))
            } else {
                Log.w(TAG, Exception("Unknown NavigationItem TappID."), "Unknown NavigationItem TappID.", LogData().add("id", id).add("tappID", tappId))
            }
            return null
        }

        try {
            synchronized(syncInstance) {
                if (allTabItems.size > 0) {
                    // return inside the inline forEach exits getTapp directly and releases the
                    // lock on the way out.
                    allTabItems.forEach {
                        if (it.tappID == tappId) {
                            return it
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            Log.d(TAG, ex, "getTapp id exception")
        }

        Log.w(TAG, Exception("Unknown TappId."), "Unknown TappId.", LogData().add("id", id).add("tappID", tappId).add("isLoggedIn", LoginManager.getInstance().isLoggedIn))
        return null
    }

    /**
     * First tab whose name matches ignoring case; a null name or no match gives null.
     */
    fun getTapp(internalName: String?): Tab? {
        try {
            if (internalName != null) {
                synchronized(syncInstance) {
                    if (allTabItems.size > 0) {
                        allTabItems.forEach {
                            if (it.name?.equals(internalName, ignoreCase = true) == true) {
                                return it
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            Log.d(TAG, ex, "getTapp internalName exception")
        }

        return null
    }

    /**
     * Same search over the display text. The empty check runs before the lock is taken.
     */
    fun getTappByShowName(showName: String?): Tab? {
        try {
            if (showName == null || allTabItems.size <= 0) {
                return null
            }

            synchronized(syncInstance) {
                allTabItems.forEach {
                    if (it.text?.equals(showName, ignoreCase = true) == true) {
                        return it
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.d(TAG, ex, "getTapp showName exception")
        }

        return null
    }

    /**
     * Returns null, not an empty list, when allTabItems is empty, so callers must handle null.
     */
    fun getTappIds(): ArrayList<Int>? {
        try {
            if (allTabItems.size > 0) {
                val ids = arrayListOf<Int>()
                synchronized(syncInstance) {
                    for (item in allTabItems) {
                        ids.add(item.tappID)
                    }
                }
                return ids
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.d(TAG, ex, "getTappIds exception")
        }

        return null
    }

    /**
     * Counts are kept only for tapps shown in the menu that are neither id tapps nor admin-only;
     * all others are just marked selected. SparseIntArray returns 0 for a missing key, so the
     * first selection stores 1. The whole array is saved on every counted selection.
     */
    fun selectTapp(tapp: Tab) {
        tapp.isSelected = true
        if (!tapp.isHideFromMenu && !tapp.isChaynsIdTapp && !tapp.isShowOnlyAdminMode) {
            tappCount.put(tapp.tappID, tappCount[tapp.tappID] + 1)
            Preferences.setPreference(context, "PREF_TAPP_SELECTION_COUNT", Gson().toJson(tappCount))
        }
    }

    /**
     * Up to three tapps with the highest selection counts, best first. They are chosen from a
     * clone, so the stored counts stay untouched. Empty counts or an empty tapps list give an
     * empty result.
     */
    val favoriteTapps: ArrayList<Tab>
        get() {
            val favorites = arrayListOf<Tab>()
            if (tappCount.size() <= 0) {
                return favorites
            }
            val tempSparseArray = tappCount.clone()
            if (tapps.isEmpty()) {
                return favorites
            }
            for (faves in 0..2) {
                var highest = Int.MIN_VALUE
                var tappId = -1
                var tappKey = -1
                for (i in 0 until tempSparseArray.size()) {
                    val currentTapCount = tempSparseArray.valueAt(i)
                    // <= lets a later key win a tie, and SparseIntArray keeps its keys ascending.
                    // With counts {5:3, 7:3, 9:1} the three rounds pick 7, then 5, then 9.
                    if (highest <= currentTapCount) {
                        var currentTappId = tempSparseArray.keyAt(i)
                        // Stored keys -2 and -700 are read as 552789 and 662163. The original key
                        // is kept in tappKey so the clone entry can be deleted afterwards.
                        currentTappId =
                                if (currentTappId == -2) 552789 else currentTappId
                        currentTappId =
                                if (currentTappId == -700) 662163 else currentTappId
                        // These two ids count only when the activity exists and its accounts menu
                        // reports the main user; otherwise continue skips them.
                        if (currentTappId == 663696 || currentTappId == 662163) {
                            val instance = SlitteActivity.getInstance() ?: continue
                            if (instance.accountsMenu?.isMainUser != true) {
                                continue
                            }
                        }
                        // An entry that getTapp cannot resolve never wins, and a round in which
                        // none resolves adds nothing.
                        if (getTapp(currentTappId) != null) {
                            highest = currentTapCount
                            tappId = currentTappId
                            tappKey = tempSparseArray.keyAt(i)
                        }
                    }
                }
                if (tappId != -1) {
                    val tab = getTapp(tappId)
                    favorites.add(tab!!)
                    try {
                        tempSparseArray.delete(tappKey)
                    } catch (e: Exception) {
                        Log.w(TAG, "Remove key failed in TabManager")
                    }
                }
            }
            return favorites
        }

    /**
     * Being a getter, it parses the bundled R.raw.tapps JSON on every read, taking available() as
     * the full size of the stream. On any failure it asks SlitteDataService for fresh Tabs and
     * Suffixes data and returns null.
     */
    private val localTapps: TappsResponse?
        get() {
            var tappsResponse: TappsResponse? = null

            try {
                val buffer = context.resources.openRawResource(R.raw.tapps).use { input ->
                    val bytes = ByteArray(input.available())
                    input.read(bytes)
                    bytes
                }
                val json = String(buffer)
                tappsResponse = Gson().fromJson(json, TappsResponse::class.java)
            } catch (ex: Exception) {
                ex.printStackTrace()
                // Tabs
                var intent: Intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs)
                context.startServiceIntent(intent)

                // Suffixes
                intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Suffixes)
                context.startServiceIntent(intent)
            }

            return tappsResponse
        }

    /**
     * Recursively sorts every nested childs list by Tab's natural order, deepest lists first; the
     * list passed in is not reordered itself.
     */
    private fun sortAllTabs(tabGroup: ArrayList<Tab>) {
        if (tabGroup.size > 0) {
            for (t in tabGroup) {
                val tmpTab = t.childs
                if (tmpTab?.size ?: 0 > 0) {
                    sortAllTabs(tmpTab)
                    tmpTab?.let { Collections.sort(it, compareBy<Tab> { tab -> tab }) }
                }
            }
        }
    }

    /**
     * Asks the activity, if there is one, to reload tabs with false; without an activity nothing
     * happens.
     */
    fun refreshTabs() {
        SlitteActivity.getInstance()?.loadTabs(false)
    }

    /**
     * Links each replace-parent sub-tapp to its matching tab below allTabs, starting two levels
     * down (the childs of each group's children). Requires allTabs to be set.
     */
    fun checkSubTapps() {
        val subTapps = SubTappManager.getINSTANCE().getSubTapps(false)
        if (subTapps.size > 0) {
            for (subTapp in subTapps) {
                if (subTapp?.isReplaceParent == true) {
                    for (selectedTab in allTabs!!) {
                        val children = selectedTab.children
                        if (children != null) {
                            for (tabChild in children) {
                                val tabChilds = tabChild.childs
                                if (tabChilds != null) {
                                    setSubTappParent(subTapp, ArrayList(tabChilds))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The lists walked are copies, but the Tab objects are shared, so the subTapp assignment
     * holds. A match stops the scan of that list only, and siblings before it have already been
     * searched recursively.
     */
    private fun setSubTappParent(subTapp: SubTapp?, tabGroup: ArrayList<Tab>) {
        for (i in tabGroup.indices) {
            if (subTapp?.isMySubTapp(tabGroup[i].tappID) == true) {
                tabGroup[i].subTapp = subTapp
                break
            }
            if (tabGroup[i].childs?.size ?: 0 > 0) {
                tabGroup[i].childs?.let { setSubTappParent(subTapp, ArrayList(it)) }
            }
        }
    }

    /**
     * Rebuilds allTabs from getTabGroups, then refreshes the suffix of every tab in it.
     */
    private fun checkTappSuffix() {
        allTabs = getTabGroups()
        for (selectedTab in allTabs!!) {
            selectedTab.children?.let { checkSubTappSuffixes(it) }
        }
    }

    /**
     * Each tab gets the last suffix whose tappId equals its own tappID, mirrored onto
     * PageManager's navigation item. A tab with no match has both cleared. Suffixes with a null
     * tappId are skipped, and children are handled recursively.
     */
    private fun checkSubTappSuffixes(tabGroup: ArrayList<Tab>) {
        for (i in tabGroup.indices) {
            var found = false
            if (suffixes?.size ?: 0 > 0) {
                for (tempSuffix in suffixes.orEmpty()) {
                    val tappId = tempSuffix.tappId ?: continue
                    if (tappId == tabGroup[i].tappID) {
                        tabGroup[i].suffix = tempSuffix
                        PageManager.getInstance().getNavigationItemById(tabGroup[i].tappID)
                                ?.let { it.suffix = tempSuffix }

                        found = true
                    }
                }
            }

            if (!found) {
                tabGroup[i].suffix = null
                PageManager.getInstance().getNavigationItemById(tabGroup[i].tappID)
                        ?.let { it.suffix = null }
            }

            if (tabGroup[i].childs?.size ?: 0 > 0) {
                tabGroup[i].childs?.let { checkSubTappSuffixes(ArrayList(it)) }
            }
        }
    }

    /**
     * retFirstTap is reset first, so null is returned when no top-level child has groupId. The
     * break only leaves the inner loop, so later sections are still scanned.
     */
    fun findFirstTappInGroup(groupId: Int): Tab? {
        retFirstTap = null
        // All matching groups share one queue, and each match starts a search from the state the
        // queue was left in.
        val processQueue: Queue<Tab> = LinkedList()
        allTabs?.let { selectedTabs ->
            for (selectedTab in selectedTabs) {
                selectedTab.children?.let { children ->
                    for (tab in children) {
                        if (tab != null && tab.tappID == groupId) {
                            processQueue.offer(tab)
                            getFirstTapp(processQueue)
                            break
                        }
                    }
                }
            }
        }

        return retFirstTap
    }

    /**
     * Breadth-first search over queued groups. Each leaf reached is stored in retFirstTap, and the
     * search stops at the first leaf that is logged in, not the imprint tapp, not EXCLUSIVE and
     * not a subTapp. With no imprint only the imprint check is skipped. When no leaf qualifies,
     * retFirstTap ends as the last leaf visited.
     */
    private fun getFirstTapp(processQueue: Queue<Tab>) {
        var temp: ArrayList<Tab>? = null
        var tmpTappQueue = processQueue

        if (tmpTappQueue.isEmpty()) {
            return
        }

        // Takes the next group from the queue. A null group, or one whose childs is null, ends the
        // whole search even if other groups are still queued.
        val currentTempTab = tmpTappQueue.poll()
        temp = currentTempTab?.childs

        if (currentTempTab == null || temp == null) {
            return
        }

        for (i in temp.indices) {
            // A child whose childs is not null is queued as a group, even when that list is empty;
            // a null childs marks a leaf.
            if (temp[i]?.childs != null) {
                tmpTappQueue.offer(temp[i])
            } else {
                retFirstTap = temp[i]
                if ((SettingsManager.getINSTANCE(context).imprint == null || SettingsManager.getINSTANCE(context).imprint.imprintTappId != retFirstTap!!.tappID) && isTappLoggedIn(retFirstTap) && retFirstTap!!.layoutOptions.viewMode != LayoutOptions.ViewModes.EXCLUSIVE && !retFirstTap!!.isSubTapp) {
                    return
                }
            }
        }

        // Recurses for the next queued group, so the call depth grows with the number of groups
        // visited.
        tmpTappQueue = processQueue
        getFirstTapp(tmpTappQueue)
    }

    /**
     * Rebuilds allTabItems from the groups: each direct child of a group, then the leaves below it
     * through addTabChildren. An empty list keeps the old index. Sub-tapps and suffixes are
     * refreshed afterwards, and the activity's bottom badges are updated.
     */
    fun setTabItems(tabGroups: ArrayList<TabGroup>) {
        if (tabGroups.size > 0) {
            allTabItems = arrayListOf()
            for (selectedTabGroup in tabGroups) {
                if (selectedTabGroup.children.size > 0) {
                    for (i in selectedTabGroup.children.indices) {
                        if (selectedTabGroup.children[i] != null) {
                            synchronized(syncInstance) {
                                allTabItems.add(selectedTabGroup.children[i])
                            }
                            val tmpTab = selectedTabGroup.children[i].childs
                            if (tmpTab != null && tmpTab.size > 0) {
                                addTabChildren(tmpTab)
                            }
                        }
                    }
                }
            }
        }

        // checkSubTapps walks allTabs before checkTappSuffix rebuilds it, so it works on the
        // groups from the previous build.
        checkSubTapps()
        checkTappSuffix()

        SlitteActivity.getInstance()?.setBottomTabBadges()
    }

    /**
     * Adds only leaves; groups below the first level are not indexed. Deeper leaves come before
     * the leaves of the current level: children [A, G{B}] add B, then A.
     */
    private fun addTabChildren(children: ArrayList<Tab>?) {
        if (children != null) {
            if (children.size > 0) {
                val tmpTabItems = arrayListOf<Tab>()
                try {
                    for (tabGroup in children) {
                        val temp = tabGroup.childs
                        if (temp != null && temp.size > 0) {
                            addTabChildren(temp)
                        } else {
                            synchronized(syncInstance) {
                                tmpTabItems.add(tabGroup)
                            }
                        }
                    }

                    allTabItems.addAll(tmpTabItems)
                } catch (ex: Exception) {
                    Log.d(TAG, ex, "addTabChildren exception")
                }
            }
        }
    }

    /**
     * Collects up to five entries for the bottom navigation, only from the group whose tappID
     * equals R.integer.general_group_tappid. Eligible entries are logged-in leaves that are not id
     * tapps and not EXCLUSIVE. allTabs is built on demand if unset.
     */
    fun getBottomNavigationTabs(): ArrayList<Tab> {
        val navItems = arrayListOf<Tab>()

        if (allTabs == null) {
            allTabs = getTabGroups()
        }

        if (allTabs?.size ?: 0 > 0) {
            var count = 5

            for (item in allTabs!!) {
                val tabItems = item.children
                if (tabItems != null) {
                    for (tabItem in tabItems) {
                        var tempChildren = tabItem.childs
                        if (tempChildren != null) {
                            tempChildren = ArrayList(tempChildren)
                        }
                        // Example with eligible children A (hidden), B (hidden) and C: A is taken
                        // as the first entry, B is skipped, C is taken. count drops only for
                        // entries that are added.
                        var realizeTopGroup = false
                        if (tempChildren != null && tabItem.tappID == context.resources.getInteger(R.integer.general_group_tappid)) {
                            realizeTopGroup = true
                            for (tempChild in tempChildren) {
                                if (tempChild.childs == null && !tempChild.isChaynsIdTapp && isTappLoggedIn(tempChild) &&
                                        tempChild.layoutOptions.viewMode != LayoutOptions.ViewModes.EXCLUSIVE) {

                                    if (count > 0) {
                                        // the first entry of the group is always taken, later ones only when visible
                                        if (realizeTopGroup || !tempChild.isHideFromMenu) {
                                            navItems.add(tempChild)
                                            count--
                                        }
                                        realizeTopGroup = false
                                    } else {
                                        // break leaves only this group's child loop; the outer
                                        // loops keep running but add nothing more once count is 0.
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return navItems
    }

    val isTabAccessible: Boolean
        get() = if (getTapp(currentTappId) != null) isTappLoggedIn(getTapp(currentTappId)) else false

    /**
     * Builds the side menu. It stores the inflater, list and groups, rebuilds tabItems and
     * totalListHeight, installs a new NLevelAdapter with its click listener, and with init false
     * opens the group holding currentTappId. Returns the new adapter.
     */
    fun tabsToListView(activity: Activity, alAllTabs: ArrayList<TabGroup>, _tabListView: ListView, _inflater: LayoutInflater, init: Boolean): NLevelAdapter {
        this.inflater = _inflater
        this.tabListView = _tabListView
        allTabs = alAllTabs

        totalListHeight = 0

        tabMenuExpandDuration = context.resources.getInteger(R.integer.tab_menu_expand_duration)
        tabItems.clear()

        // Users who are logged out get a login row at the top.
        if (!LoginManager.getInstance().isLoggedIn) {
            val speedyData = Tab()
            speedyData.tappID = -500
            speedyData.icon = "ts-fingerprint"
            speedyData.text = TextStrings.General.login

            // The lambda is the row's view builder. Its argument is the NLevelItem being drawn,
            // compared with selectedView to choose the background.
            val nLevelLoginTab = NLevelItem(TabWrap(speedyData), null) { pSelectedPosition ->
                val actInflater = inflater ?: return@NLevelItem null
                val rowView = actInflater.inflate(R.layout.left_menu_child, null)
                val tvTappName = rowView.findViewById<TextView>(R.id.tvTappName)
                val itvTappIcon = rowView.findViewById<View>(R.id.itvTappIcon) as IconView
                val ivTappIconImage = rowView.findViewById<ImageView>(R.id.ivTappIconImage)
                tvTappName.setTextColor(nonSelectedTextColor)

                val rlTappContainer = rowView.findViewById<RelativeLayout>(R.id.rlLeftMenuItemContainer)

                val selectedBackground =
                        if (pSelectedPosition == selectedView) selectedBackgroundColor else nonSelectedBackgroundColor
                rlTappContainer.setBackgroundColor(selectedBackground)

                val tempTabItem = pSelectedPosition.wrappedObject as TabWrap
                val tappName = tempTabItem.tab.text

                val tappNameColor = if (!speedyData.isShowOnlyAdminMode) nonSelectedTextColor else onlyAdminTappTextColor
                tvTappName.setTextColor(tappNameColor)

                // Kill Padding.
                rlTappContainer.setPadding(0, 0, 0, 0)
                tvTappName.text = tappName
                tvTappName.typeface = typeFaceNormal

                itvTappIcon.setTextColor(nonSelectedIconColor)
                val iconUrl = speedyData.iconUrl
                val base64 = speedyData.iconBase64
                // Icon source order: base64 data first, then a valid URL, then the font icon named
                // by speedyData.icon.
                if (StaticMethods.isBase64(base64)) {
                    getTappIcon(base64, itvTappIcon, ivTappIconImage, speedyData.icon)
                } else if (URLUtil.isValidUrl(iconUrl)) {
                    getTappIcon(iconUrl, itvTappIcon, ivTappIconImage, speedyData.icon)
                } else {
                    if (speedyData.iconStyle != null) {
                        itvTappIcon.setStyle(Iconify.FAIconStyle.fromInt(speedyData.iconStyle ?: 0))
                    }
                    itvTappIcon.setIcon(speedyData.icon)
                    itvTappIcon.setVisibility(View.VISIBLE)
                    ivTappIconImage.setVisibility(View.GONE)
                }

                // Tapping this row bypasses the ListView item listener. With PREF_DEBUG_LOGIN_V2
                // set, it opens a custom tab on the runtime login page for the location id from
                // resources; otherwise LoginManager.login is called.
                rowView.setOnClickListener {
                    val useInAppLogin = Preferences.getPreference(context, "PREF_DEBUG_LOGIN_V2", false)
                    val inAppLoginUrl = "https://frontend.example/chaynsnet-runtime/v2/?tappid=407516&colorMode=0&inAppLogin=1&locationId=" + activity.resources.getInteger(R.integer.locationid)
                    if (useInAppLogin) {
                        SlitteApp
                                .openCustomTabIntent(activity, false, inAppLoginUrl)
                    } else {
                        LoginManager.getInstance().login(activity, false)
                    }
                }

                rowView
            }

            // A new item is built on each call, so contains depends on NLevelItem equality.
            if (!tabItems.contains(nLevelLoginTab)) {
                tabItems.add(nLevelLoginTab)
                totalListHeight += context.resources.getDimensionPixelSize(R.dimen.menu_child_height)
            }
        }

        // Each group child becomes its rows through getTabChildren, followed by a spacer row that
        // adds menu_group_spacer to the height even when the child had no children.
        for (selectedTab in alAllTabs) {
            val children = selectedTab.children
            children?.let { tabGroup ->
                for (subTabGroup in tabGroup) {
                    if (subTabGroup != null) {
                        val children2 = subTabGroup.childs
                        if (children2 != null) {
                            getTabChildren(ArrayList(children2), null, 0, subTabGroup.type, subTabGroup.tappID)
                        }

                        val spacerItem = buildGroupSpacerNLevelItem(subTabGroup)
                        tabItems.add(spacerItem)
                        totalListHeight += context.resources.getDimensionPixelSize(R.dimen.menu_group_spacer)
                    }
                }
            }
        }

        // The last item is always a spacer, so this checks the entry just before it and removes it
        // when its text is "Default".
        val tempNLevelItem = tabItems[tabItems.size - 2]
        if ((tempNLevelItem.wrappedObject as TabWrap).tab.text != null) {
            if ((tempNLevelItem.wrappedObject as TabWrap).tab.text == "Default") {
                tabItems.removeAt(tabItems.size - 2)
            }
        }

        // The adapter is rebuilt on every call. The listener reads it back through
        // HeaderViewListAdapter, which ListView uses only when header or footer views are
        // attached.
        nListViewAdapter = NLevelAdapter(activity, tabItems)
        if (this.tabListView != null) {
            tabListView!!.adapter = nListViewAdapter
            this.tabListView!!.onItemClickListener = AdapterView.OnItemClickListener { pParent, view, pSelectedPosition, _ ->
                if (pParent.getItemAtPosition(pSelectedPosition) !is NLevelItem) {
                    return@OnItemClickListener
                }
                val item = pParent.getItemAtPosition(pSelectedPosition) as NLevelItem
                selectedView = item
                // Leaf tap: clears isSelected on all rows, marks this tab, posts OnSelectTapEvent
                // with its tappID and redraws. Failures are logged, not thrown.
                if (!item.hasChilds) {
                    try {
                        unselectAll()
                        val selectedTab = (item.wrappedObject as TabWrap).tab
                        selectedTab.isSelected = true

                        EventBus.getInstance().post(
                                OnSelectTapEvent(
                                        selectedTab.isSelected, selectedTab.tappID, null, OnSelectTapEvent.TapEventType.TAPPID, false
                                )
                        )

                        val ada = (this.tabListView!!.adapter as HeaderViewListAdapter).wrappedAdapter as NLevelAdapter
                        ada.notifyDataSetChanged()
                    } catch (ex: Exception) {
                        Log.w(TAG, ex, "Could not dispatch event OnSelectTapEvent")
                    }

                } else if (!item.isExpanded) {
                    // Collapsed group: toggles it open and filters again. endOfExpandAnim false
                    // lets the child rows animate in as they are built.
                    val ada = (this.tabListView!!.adapter as HeaderViewListAdapter).wrappedAdapter as NLevelAdapter
                    ada.toggle(pSelectedPosition)
                    ada.getFilter().filter()

                    endOfExpandAnim = false

                } else {
                    // Expanded group: rotates the arrow back from 90 to 0 degrees, then animates
                    // each direct child row closed. The adapter toggle happens once, at the end of
                    // the first collapse to finish.
                    if (item.hasChilds && view != null) {
                        val arrow = view.findViewById<ImageView>(R.id.ivLeftMenuGroupArrow)

                        if (arrow != null) {
                            arrow.rotation = 0f

                            val animate = RotateAnimation(
                                    90F, 0F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                            )
                            val lint = LinearInterpolator()
                            animate.interpolator = lint
                            animate.duration = tabMenuExpandDuration.toLong()
                            animate.fillAfter = true
                            arrow.startAnimation(animate)
                        }
                    }

                    // Arms that single toggle for this tap.
                    listRefreshed = false
                    for (tabItem in tabItems) {
                        if (tabItem.parent != null && item == tabItem.parent) {
                            collapseGroup(tabItem, pSelectedPosition)
                        }
                    }
                }
            }
        }

        // Clears the last parent search so parentPosition starts fresh; on init the group is not
        // opened.
        slectedTabParent = null
        if (!init) {
            parentPosition
        }

        return nListViewAdapter!!
    }

    /**
     * Clears isSelected on every wrapped tab, the login and spacer rows included.
     */
    private fun unselectAll() {
        for (tabItem in tabItems) {
            (tabItem.wrappedObject as TabWrap).tab.isSelected = false
        }
    }

    /**
     * Sets slectedTabParent to the group that directly contains tabId. It searches the top-level
     * group children in order and stops once one is found; allTabs is built if unset.
     */
    private fun getTabParent(tabId: Int) {
        if (allTabs == null) {
            allTabs = getTabGroups()
        }

        allTabs?.let { selectedTabs ->
            for (selectedTab in selectedTabs) {
                val children = selectedTab.children
                if (children != null) {
                    for (subTabGroup in children) {
                        if (slectedTabParent == null) {
                            loopTabParents(subTabGroup, tabId)
                        } else {
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Depth-first search: a direct child match records this group and returns; otherwise each
     * child group is searched in turn.
     */
    private fun loopTabParents(subTabGroup: Tab?, tabId: Int) {
        if (subTabGroup == null || subTabGroup.childs == null) {
            return
        }
        val tmpChildren = ArrayList(subTabGroup.childs)
        for (i in tmpChildren.indices) {
            if (tmpChildren[i].tappID == tabId) {
                slectedTabParent = subTabGroup
                return
            } else {
                if (tmpChildren[i].childs != null) {
                    loopTabParents(tmpChildren[i], tabId)
                }
            }
        }
    }

    /**
     * Getter run for its side effect. It finds the parent of currentTappId, then the first adapter
     * item whose built view shows the same title, and toggles and filters that item once. Items
     * with no view yet are skipped, and titles are compared as plain text.
     */
    private val parentPosition: Unit
        get() {
            if (nListViewAdapter != null) {
                if (nListViewAdapter!!.count > 0) {
                    getTabParent(currentTappId)
                    if (slectedTabParent == null) {
                        return
                    }
                    for (i in 0 until nListViewAdapter!!.count) {
                        val view = nListViewAdapter!!.getItem(i).view
                        if (view != null) {
                            // Group rows hold their title in tvTitle; all other rows hold it in
                            // tvTappName.
                            val tvTitle = if (view.id == R.id.group_layout) {
                                view.findViewById<TextView>(R.id.tvTitle)
                            } else {
                                view.findViewById<TextView>(R.id.tvTappName)
                            }

                            if (tvTitle != null && slectedTabParent != null && tvTitle.text == slectedTabParent!!.text) {
                                val ada = (tabListView!!.adapter as HeaderViewListAdapter).wrappedAdapter as NLevelAdapter
                                ada.toggle(i)
                                val adapter = (tabListView!!.adapter as HeaderViewListAdapter).wrappedAdapter as NLevelAdapter
                                adapter.getFilter().filter()
                                break
                            }
                        }
                    }
                }
            }
        }

    /**
     * Turns tabs into NLevelItems in display order, keeping only logged-in tabs. A tab with
     * children becomes a group item, and its children follow at level + 1 with parentId set to the
     * tab's tappID. parentType is passed down unchanged, and only level-0 rows add to the height.
     */
    private fun getTabChildren(subTabs: ArrayList<Tab>?, parent: NLevelItem?, level: Int, parentType: Int, parentId: Int) {
        var tabGroup: ArrayList<Tab>? = subTabs ?: return
        if (tabGroup!!.size <= 0) {
            return
        }
        tabGroup = ArrayList(tabGroup)
        for (tab in tabGroup) {
            if (isTappLoggedIn(tab)) {
                val children = tab.childs
                // Example: the level-0 list [visible group G{A, B}, leaf C] adds items G, A, B and
                // C, but only two menu_child_height steps, for G and C.
                if (children?.size ?: 0 > 0) {
                    children?.let {
                        val item = buildGroupNLevelItem(parent, level, parentType, tab)
                        item.parentId = parentId
                        if (!tabItems.contains(item)) {
                            tabItems.add(item)

                            if (level == 0 && !tab.isTabGroupNotVisible) {
                                totalListHeight += context.resources.getDimensionPixelSize(R.dimen.menu_child_height)
                            }

                            getTabChildren(ArrayList(it), item, level + 1, parentType, tab.tappID)
                        }
                    }
                    continue
                } else if (tab.subTapp != null) {
                    val item = buildSubTappNLevelItem(parent, level, parentType, tab)
                    item.parentId = parentId
                    if (!tabItems.contains(item)) {
                        tabItems.add(item)

                        if (level == 0 && !tab.subTapp.isChaynsIdTapp && !tab.subTapp.isHideFromMenu) {
                            totalListHeight += context.resources.getDimensionPixelSize(R.dimen.menu_child_height)
                        }
                    }
                }
                val item = buildTappNLevelItem(parent, level, parentType, tab)
                item.parentId = parentId
                if (!tabItems.contains(item)) {
                    tabItems.add(item)

                    if (level == 0 && !tab.isChaynsIdTapp && !tab.isHideFromMenu) {
                        totalListHeight += context.resources.getDimensionPixelSize(R.dimen.menu_child_height)
                    }
                }
            }
        }
    }

    /**
     * Spacer row: its divider height is set to menu_group_spacer and its background comes from
     * ColorManager's tapp background. It has no parent item.
     */
    private fun buildGroupSpacerNLevelItem(subTabGroup: Tab): NLevelItem {
        return NLevelItem(TabWrap(subTabGroup), null) {
            val actInflater = inflater ?: return@NLevelItem null
            val rowView = actInflater.inflate(R.layout.left_menu_group_dummy, null)

            val vSpace = rowView.findViewById<View>(R.id.vSectionDivider)
            val llp = vSpace.layoutParams as LinearLayout.LayoutParams
            llp.height = context.resources.getDimensionPixelSize(R.dimen.menu_group_spacer)
            vSpace.layoutParams = llp

            val backgroundColor = ColorManager.getINSTANCE().getTappBackground()
            rowView.setBackgroundColor(backgroundColor)

            rowView
        }
    }

    /**
     * Row for a plain tapp, indented by level * 50 px.
     */
    private fun buildTappNLevelItem(parent: NLevelItem?, level: Int, parentType: Int, tabGroup: Tab): NLevelItem {
        return NLevelItem(TabWrap(tabGroup), parent) {
            val actInflater = inflater ?: return@NLevelItem null
            var view = actInflater.inflate(R.layout.left_menu_child, null)
            val ivTappIconImage = view.findViewById<ImageView>(R.id.ivTappIconImage)
            val itvTappIcon = view.findViewById<View>(R.id.itvTappIcon) as IconView

            val rlTappContainer = view.findViewById<RelativeLayout>(R.id.rlLeftMenuItemContainer)

            val tvTappName = view.findViewById<TextView>(R.id.tvTappName)
            tvTappName.setTextColor(nonSelectedTextColor)

            val tapp = (it.wrappedObject as TabWrap).tab
            val subTapp = tapp.subTapp
            // Highlight rule: with no sub-tapp, the row is selected when it is the current tapp;
            // with a non-replacing sub-tapp, when either id is current; with a replacing sub-tapp,
            // never, because the sub-tapp row carries the selection and this row becomes a Space.
            if (subTapp == null) {
                if (currentTappId == tapp.tappID) {
                    rlTappContainer.setBackgroundColor(selectedBackgroundColor)
                } else {
                    rlTappContainer.setBackgroundColor(nonSelectedBackgroundColor)
                }
            } else if (!subTapp.isReplaceParent) {
                if (currentTappId == tapp.tappID || currentTappId == subTapp.tappID) {
                    rlTappContainer.setBackgroundColor(selectedBackgroundColor)
                } else {
                    rlTappContainer.setBackgroundColor(nonSelectedBackgroundColor)
                }
            } else {
                rlTappContainer.setBackgroundColor(nonSelectedBackgroundColor)
            }

            val tabMenuItem = it.wrappedObject as TabWrap
            val tabMenuItemName = tabMenuItem.tab.text

            rlTappContainer.setPadding(level * 50, 0, 0, 0)
            tvTappName.text = tabMenuItemName
            tvTappName.typeface = typeFaceNormal

            itvTappIcon.setTextColor(nonSelectedIconColor)

            // Admin-only tapps are dimmed unless the parent group's type has the HIGHLIGHT bit.
            if (tabGroup.isOnlyInAdminUAC && Tapp.TAPP_TYPE.HIGHLIGHT.value and parentType <= 0) {
                tvTappName.setTextColor(onlyAdminTappTextColor)
                itvTappIcon.setTextColor(onlyAdminTappTextColor)
                itvTappIcon.alpha = 0.3f
                tvTappName.alpha = 0.5f
            } else {
                itvTappIcon.alpha = 1f
                tvTappName.alpha = 1f
            }

            val iconUrl = tabGroup.iconUrl
            val base64 = tabGroup.iconBase64
            if (StaticMethods.isBase64(base64)) {
                getTappIcon(base64, itvTappIcon, ivTappIconImage, tabGroup.icon)
            } else if (URLUtil.isValidUrl(iconUrl)) {
                getTappIcon(iconUrl, itvTappIcon, ivTappIconImage, tabGroup.icon)
            } else {
                // The font icon fallback changes the views only when icon is not null; otherwise
                // the inflated defaults stay.
                tabGroup.iconStyle?.let { itvTappIcon.setStyle(Iconify.FAIconStyle.fromInt(it)) }
                tabGroup.icon?.let {
                    itvTappIcon.setIcon(it)
                    itvTappIcon.visibility = View.VISIBLE
                    ivTappIconImage.visibility = View.GONE
                }
            }
            // The !! throws if the row is built while no activity exists.
            val activity = SlitteActivity.getInstance()!!
            activity.checkBottomNavTab(tabGroup)

            // The row animates open when the selected item's text equals its parent's text, that
            // parent is expanded and no expand animation has finished since the tap.
            if (selectedView != null && it.parent != null) {
                val selectedTabMenuItem = selectedView!!.wrappedObject as TabWrap
                val selectedTabMenuItemName = selectedTabMenuItem.tab.text

                val parentTabMenuItem = parent!!.wrappedObject as TabWrap
                val parentTabMenuItemName = parentTabMenuItem.tab.text
                if (parentTabMenuItemName == selectedTabMenuItemName) {
                    if (it.parent!!.isExpanded && !endOfExpandAnim) {
                        expand(rlTappContainer)
                    }
                }
            }

            // Hidden, id and replaced tapps become an empty Space and take no room; setTappSuffix
            // then finds no suffix views and draws nothing.
            if (tabGroup.isChaynsIdTapp || tabGroup.isHideFromMenu || tabGroup.subTapp?.isReplaceParent == true) {
                view = Space(SlitteActivity.getInstance()!!.application)
            }

            setTappSuffix(view, tabGroup, tvTappName.currentTextColor)

            view
        }
    }

    /**
     * Suffix type 0 fills the plain text view in the row's current text color; type 1 fills the
     * bubble. Other types, missing or empty text, or a layout without the view draw nothing.
     */
    private fun setTappSuffix(view: View, tabGroup: Tab, textColor: Int) {
        tabGroup.suffix?.let { suffix ->
            val target = suffix.type
            val suffixText = suffix.text?.takeIf { it.value.isNotEmpty() }?.value ?: return
            val targetView: TextView?

            when (target) {
                0 -> {
                    targetView = view.findViewById<TextView>(R.id.tvTappSuffixText).also {
                        it?.setTextColor(textColor)
                    }
                }
                1 -> {
                    targetView = view.findViewById(R.id.tvTappSuffixBubbleText)
                }
                else -> return
            }

            if (targetView == null) {
                return
            }

            targetView.text = suffixText
            targetView.visibility = View.VISIBLE
        }
    }

    /**
     * Row for the sub-tapp linked to tabGroup. The wrapped object is the sub-tapp, while the icon
     * fields come from tabGroup.
     */
    private fun buildSubTappNLevelItem(parent: NLevelItem?, level: Int, parentType: Int, tabGroup: Tab): NLevelItem {
        val subTabGroup: Tab = tabGroup.subTapp
        return NLevelItem(TabWrap(subTabGroup), parent, NLevelView {
            val actInflater = inflater ?: return@NLevelView null
            var view = actInflater.inflate(R.layout.left_menu_child, null)

            val tvTappName = view.findViewById<TextView>(R.id.tvTappName)
            val itvTappIcon = view.findViewById<View>(R.id.itvTappIcon) as IconView
            val ivTappIconImage = view.findViewById<ImageView>(R.id.ivTappIconImage)
            tvTappName.setTextColor(nonSelectedTextColor)
            val rlTappContainer = view.findViewById<RelativeLayout>(R.id.rlLeftMenuItemContainer)
            // Selected background only for a replacing sub-tapp whose parent id or own id is
            // current.
            if (tabGroup.subTapp != null && tabGroup.subTapp.isReplaceParent) {
                if (currentTappId == tabGroup.tappID || currentTappId == tabGroup.subTapp.tappID) {
                    rlTappContainer.setBackgroundColor(selectedBackgroundColor)
                } else {
                    rlTappContainer.setBackgroundColor(nonSelectedBackgroundColor)
                }
            } else {
                rlTappContainer.setBackgroundColor(nonSelectedBackgroundColor)
            }

            val tabMenuItem = it.wrappedObject as TabWrap
            val tabMenuItemName = tabMenuItem.tab.text

            rlTappContainer.setPadding(level * 50, 0, 0, 0)
            tvTappName.text = tabMenuItemName

            itvTappIcon.setTextColor(nonSelectedIconColor)
            // Full opacity when the sub-tapp is not admin-only or the parent type has HIGHLIGHT;
            // otherwise the row is dimmed like admin-only tapps.
            if (tabGroup.subTapp != null && !tabGroup.subTapp.isOnlyInAdminUAC || Tapp.TAPP_TYPE.HIGHLIGHT.value and parentType > 0) {
                itvTappIcon.alpha = 1F
                tvTappName.alpha = 1F
            } else {
                tvTappName.setTextColor(onlyAdminTappTextColor)
                itvTappIcon.setTextColor(onlyAdminTappTextColor)
                itvTappIcon.alpha = 0.3f
                tvTappName.alpha = 0.5f
            }

            // Bold
            tvTappName.typeface = if (tabGroup.subTapp != null && tabGroup.subTapp.isBoldText) typeFaceBold else typeFaceNormal
            // ColorCustomization
            if (tabGroup.subTapp != null && tabGroup.subTapp.colorText != null) {
                // Custom colors go through Color.parseColor, for example "#FF0000"; an unparsable
                // value falls back to the selected colors.
                try {
                    itvTappIcon.setTextColor(Color.parseColor(tabGroup.subTapp.colorText))
                    tvTappName.setTextColor(Color.parseColor(tabGroup.subTapp.colorText))
                } catch (e: Exception) {
                    e.printStackTrace()
                    itvTappIcon.setTextColor(selectedIconColor)
                    tvTappName.setTextColor(selectedTextColor)
                }
            }

            if (tabGroup.subTapp != null && tabGroup.subTapp.color != null) {
                try {
                    rlTappContainer.setBackgroundColor(Color.parseColor(tabGroup.subTapp.color))
                } catch (e: Exception) {
                    e.printStackTrace()
                    rlTappContainer.setBackgroundColor(selectedBackgroundColor)
                }
            }

            if (tabGroup.subTapp != null) {
                val iconUrl = tabGroup.iconUrl
                val base64 = tabGroup.iconBase64
                if (StaticMethods.isBase64(base64)) {
                    getTappIcon(base64, itvTappIcon, ivTappIconImage, tabGroup.icon)
                } else if (URLUtil.isValidUrl(iconUrl)) {
                    getTappIcon(iconUrl, itvTappIcon, ivTappIconImage, tabGroup.icon)
                } else {
                    if (tabGroup.iconStyle != null) {
                        itvTappIcon.setStyle(Iconify.FAIconStyle.fromInt(tabGroup.iconStyle ?: 0))
                    }
                    itvTappIcon.setIcon(tabGroup.icon)
                    itvTappIcon.visibility = View.VISIBLE
                    ivTappIconImage.visibility = View.GONE
                }
            }

            val activity = SlitteActivity.getInstance()!!
            activity.checkBottomNavTab(tabGroup)

            if (selectedView != null && it.parent != null) {
                val selectedTabMenuItem = selectedView!!.wrappedObject as TabWrap
                val selectedTabMenuItemName = selectedTabMenuItem.tab.text

                val parentTabMenuItem = parent!!.wrappedObject as TabWrap
                val parentTabMenuItemName = parentTabMenuItem.tab.text
                if (parentTabMenuItemName == selectedTabMenuItemName) {
                    if (it.parent!!.isExpanded && !endOfExpandAnim) {
                        expand(rlTappContainer)
                    }
                }
            }
            // Hidden or id sub-tapps become an empty Space; unlike tapp rows, this builder applies
            // no suffix.
            if (tabGroup.subTapp != null && (tabGroup.subTapp.isChaynsIdTapp
                    || tabGroup.subTapp.isHideFromMenu)) {
                view = Space(SlitteActivity.getInstance()!!.application)
            }

            view
        })
    }

    /**
     * Row for a group with children. It marks the item as having children so the click listener
     * opens or closes it, and its padding is the group inset plus level * 50 px.
     */
    private fun buildGroupNLevelItem(parent: NLevelItem?, level: Int, parentType: Int, tabGroup: Tab): NLevelItem {
        return NLevelItem(TabWrap(tabGroup), parent) {
            val actInflater = inflater ?: return@NLevelItem null

            var rowView = actInflater.inflate(R.layout.left_menu_group, null)
            val switch = rowView.findViewById<View>(R.id.switchAdmin) as SwitchPlus
            val tvTitle = rowView.findViewById<TextView>(R.id.tvTitle)
            val rlTappContainer = rowView.findViewById<RelativeLayout>(R.id.rlLeftMenuGroupContainer)
            val ivArrow = rowView.findViewById<ImageView>(R.id.ivLeftMenuGroupArrow)

            if (tabGroup.isOnlyInAdminUAC && parentType and Tapp.TAPP_TYPE.HIGHLIGHT.value <= 0) {
                tvTitle.setTextColor(Color.GRAY)
                ivArrow.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP)
            } else {
                tvTitle.setTextColor(nonSelectedTextColor)
                ivArrow.setColorFilter(arrowColor, PorterDuff.Mode.SRC_ATOP)
            }

            rlTappContainer.setBackgroundColor(nonSelectedBackgroundColor)
            it.hasChilds = true

            rlTappContainer.setPadding(
                    context.resources.getDimension(R.dimen.menu_group_left_padding).toInt() + level * 50, 0, 0, 0
            )
            val tabMenuItemName = (it.wrappedObject as TabWrap).tab.text

            // REPLACEWITHUSERNAME shows the logged-in user's name, falling back to the tab text
            // when there is none.
            if ((it.wrappedObject as TabWrap).tab.type and Tapp.TAPP_TYPE.REPLACEWITHUSERNAME.value > 0) {
                val currentName = LoginManager.getInstance().currentName
                if (currentName == null) {
                    tvTitle.text = tabMenuItemName
                } else {
                    tvTitle.text = currentName
                }
            } else {
                tvTitle.text = tabMenuItemName
            }

            if ((it.wrappedObject as TabWrap).tab.type and Tapp.TAPP_TYPE.SHOWADMINMODESWITCH.value > 0) {
                switch.visibility = View.VISIBLE
                // What does the switch do? What is it's initial state?
                // TODO: Where to store? PreferenceHelper?
                switch.isChecked = false
            } else {
                switch.visibility = View.GONE
                switch.isChecked = false
            }
            tvTitle.typeface = typeFaceNormal
            // Arrow: the tapped expanded group animates from 0 to 90 degrees, other expanded
            // groups snap to 90, and collapsed groups stay at 0.
            if (it.isExpanded) {
                if (it == selectedView) {
                    val an = RotateAnimation(
                            0F, 90F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                    )
                    val ln = LinearInterpolator()
                    an.interpolator = ln

                    an.duration = tabMenuExpandDuration.toLong()
                    an.fillAfter = true
                    ivArrow.startAnimation(an)
                } else {
                    ivArrow.rotation = 90f
                }
            } else {
                ivArrow.rotation = 0f
            }

            if (selectedView != null && it.parent != null) {
                val selectedTabMenuItem = selectedView!!.wrappedObject as TabWrap
                val selectedTabMenuItemName = selectedTabMenuItem.tab.text

                val parentTabMenuItem = parent!!.wrappedObject as TabWrap
                val parentTabMenuItemName = parentTabMenuItem.tab.text
                if (parentTabMenuItemName == selectedTabMenuItemName) {
                    if (it.parent!!.isExpanded && !endOfExpandAnim) {
                        expand(rlTappContainer)
                    }
                }
            }
            // An invisible group keeps its children in the list but draws as an empty Space.
            if (tabGroup.isTabGroupNotVisible) {
                rowView = Space(SlitteActivity.getInstance()!!.application)
            }

            setTappSuffix(rowView, tabGroup, tvTitle.currentTextColor)

            rowView
        }
    }

    /**
     * Loads src with Coil only when it is a valid URL. On success the image shows and the font
     * icon hides; on failure altIconString shows. Any other src leaves both views unchanged.
     */
    private fun getTappIcon(src: String, iconTextView: IconView, imageView: ImageView, altIconString: String) {
        if (URLUtil.isValidUrl(src)) {
            val request = ImageRequest.Builder(context)
                    .data(src)
                    .target(
                            onError = {
                                iconTextView.setIcon(altIconString)
                                iconTextView.visibility = View.VISIBLE
                                imageView.visibility = View.GONE
                            },
                            onSuccess = { result ->
                                imageView.setImageDrawable(result)
                                imageView.visibility = View.VISIBLE
                                iconTextView.visibility = View.GONE
                            }
                    )
                    .build()
            Coil.imageLoader(context).enqueue(request)
        }
    }

    /**
     * Finds the on-screen row whose title matches this child item's built view and collapses it;
     * arg2 is the tapped group's adapter position.
     */
    private fun collapseGroup(nLevelItem: NLevelItem?, arg2: Int) {
        val view = nLevelItem?.view ?: return

        val tvTitle: TextView = if (view.id == R.id.group_layout) {
            view.findViewById<TextView>(R.id.tvTitle)
        } else {
            view.findViewById<TextView>(R.id.tvTappName) ?: return
        }

        val text = tvTitle.text
        if (text == null || text.isBlank()) return

        // getChildAt covers only the rows on screen, so indexes past the visible children return
        // null and are skipped.
        for (i in 0 until tabListView!!.count) {
            val v = tabListView!!.getChildAt(i)
            if (v != null) {
                val countryName =
                        if (v.id == R.id.group_layout) {
                            v.findViewById<TextView>(R.id.tvTitle)
                        } else {
                            v.findViewById<TextView>(R.id.tvTappName)
                        }
                            ?: continue
                if (countryName.text == tvTitle.text) {
                    collapse(v, arg2)
                    break
                }
            }
        }
    }

    /**
     * Shrinks the row container from its measured height to 0 over tabMenuExpandDuration, then
     * hides it. Example: a 120 px row is 90 px at interpolatedTime 0.25.
     */
    private fun collapse(view: View, arg2: Int) {
        val v: RelativeLayout
        val tvTitle: TextView? = if (view.id == R.id.group_layout) {
            v = view.findViewById<View>(R.id.rlLeftMenuGroupContainer) as RelativeLayout
            view.findViewById<TextView>(R.id.tvTitle)
        } else {
            v = view.findViewById<View>(R.id.rlLeftMenuItemContainer) as RelativeLayout
            view.findViewById<TextView>(R.id.tvTappName)
        }
        if (tvTitle == null) {
            return
        }
        val text = tvTitle.text
        if (text == null || text.isBlank()) return

        val origHeight = v.measuredHeight
        view.visibility = View.VISIBLE

        // shrinks the container from its measured height down to nothing
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height = origHeight - (origHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean = true
        }
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(arg0: Animation) {
                // Several child rows finish their animations for one tap; only the first toggles
                // the group at arg2 and filters again, and the rest see listRefreshed true.
                if (!listRefreshed) {
                    (tabListView!!.adapter as HeaderViewListAdapter).wrappedAdapter.let {
                        val ada = (it as NLevelAdapter)
                        ada.toggle(arg2)
                        val adapter = (tabListView!!.adapter as HeaderViewListAdapter).wrappedAdapter as NLevelAdapter
                        adapter.getFilter().filter()
                        listRefreshed = true
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animation) = Unit
            override fun onAnimationStart(animation: Animation) = Unit
        })
        animation.duration = tabMenuExpandDuration.toLong()
        v.startAnimation(animation)
    }

    /**
     * Measures the row at the list's width, or with an unspecified width before layout, then grows
     * it from 1 px to that height. A 120 px target is 60 px at half time and ends as WRAP_CONTENT.
     * Rows without layout params are left as they are.
     */
    private fun expand(v: View) {
        val listWidth = tabListView?.width ?: 0
        v.measure(
                if (listWidth > 0) View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.EXACTLY) else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        val targetHeight = v.measuredHeight
        if (v.layoutParams != null) {
            v.layoutParams.height = 1
            v.visibility = View.VISIBLE
            // grows the view from one pixel up to its measured height
            val a = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    v.layoutParams.height = if (interpolatedTime == 1f) {
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        (targetHeight * interpolatedTime).toInt()
                    }
                    v.requestLayout()
                }

                override fun willChangeBounds(): Boolean = true
            }
            a.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(arg0: Animation) {
                    // One finished expansion stops further rows from animating until the next
                    // group is opened.
                    endOfExpandAnim = true
                }

                override fun onAnimationRepeat(animation: Animation) = Unit
                override fun onAnimationStart(animation: Animation) = Unit
            })
            a.duration = tabMenuExpandDuration.toLong()
            v.startAnimation(a)
        }
    }

    /**
     * Returns null when the key was never stored.
     */
    private fun getPreference(key: String): String? {
        return Preferences.getPreference(context, key, null)
    }

    /**
     * Runs after all the property initializers above it, so tapps and tappsLock already exist.
     * initialize must set context before the first getINSTANCE, because loading reads preferences
     * and resources.
     */
    init {
        fillSavedTapps()

        currentTappSelectedTimeStamp = System.currentTimeMillis()
    }

    /**
     * Restores tapps from the last saved response, then falls back to the bundled resource if
     * tapps is still empty. The local tapps shadows the field only inside the if; the empty check
     * reads the field. localTapps is read twice here, so the resource is parsed twice.
     */
    fun fillSavedTapps() {
        val savedTabs = getPreference("PREF_SAVED_TAPPS")
        if (savedTabs != null) {
            val tapps = Gson().fromJson(savedTabs, TappsResponse::class.java)
            fillData(tapps, true)
        }

        if (tapps.isEmpty() && localTapps != null) {
            this.fillData(localTapps!!, true)
        }
    }

    companion object {
        private const val TAG = "TabManager"
        /**
         * The single shared manager, created by getINSTANCE on first call and dropped by
         * clearInstance.
         */
        private var instance: TabManager? = null

        /**
         * The manager, created on first use (see getINSTANCE).
         */
        @get:JvmName("instance")
        val INSTANCE: TabManager
            get() = getINSTANCE()
        /**
         * Lock object for allTabItems, shared by every instance.
         */
        private val syncInstance = Any()
        /**
         * Application-wide context set by initialize; it is lateinit, so reading it earlier
         * throws.
         */
        lateinit var context: Context

        @JvmStatic
        fun getINSTANCE(): TabManager {
            if (instance == null) {
                instance =
                        TabManager()
            }
            return instance!!
        }

        fun initialize(_context: Context) {
            context = _context
        }

        const val tappIdDeviceSetup = 412464
        const val tappIdBeaconSetup = 434595

        /**
         * Creates a NewURLFragment through the manager's fragment factory, with the tab parceled
         * under TAB_ARGS_PARCEL and the show flag under SHOWFRAGMENT. Returns null, after logging,
         * if creating the fragment or setting its arguments fails.
         */
        fun createViewFragment(
            manager: FragmentManager,
            _tab: Tab, show: Boolean): Fragment? {
            var retFragment: Fragment? = null
            try {
                retFragment = manager.fragmentFactory
                        .instantiate(NewURLFragment::class.java.classLoader, NewURLFragment::class.java.name)
                retFragment.arguments = buildBundle(_tab, show)
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e(TAG, ex, "CreateViewFragment. Exception")
            }
            return retFragment
        }

        private fun buildBundle(_tab: Tab, show: Boolean): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("TAB_ARGS_PARCEL", _tab)
            bundle.putBoolean("SHOWFRAGMENT", show)
            return bundle
        }
    }
}
