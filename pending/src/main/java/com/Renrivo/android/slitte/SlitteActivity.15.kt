package com.Renrivo.android.slitte

import android.hardware.SensorEventListener
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.webkit.URLUtil
import android.widget.TextView
import com.Renrivo.android.chayns.api.models.Tapp
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.components.CustomBottomNavigationView
import com.Renrivo.android.slitte.components.MoreBottomTabs
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.grpc.PageManager
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.scanner.views.SlidingUpPanelLayout
import com.Renrivo.android.slitte.web.ChaynsLocationWebView
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SlitteActivity : BaseFragmentActivity(),
    BaseNavigationManager.OnPageChanged,
    OnTappScrollInterface,
    BaseFragmentActivity.IActivityResult,
    IChaynsWebView.AdContainerListener,
    SensorEventListener,
    KeyboardHeightObserver {

    private var bottomTabs: ArrayList<Tab>? = null
    var customBottomNavigationView: CustomBottomNavigationView? = null
    private var moreBottomTabs: MoreBottomTabs? = null
    /**
     * Labels get 4 dp on each side so that ellipsized text keeps a small gap.
     */
    private val rightLabelPadding = 4.dpToPx
    private val leftLabelPadding = 4.dpToPx

    fun createMoreTabsView(){
        // A visible panel is never rebuilt, so its current state survives repeated calls.
        if (moreBottomTabs != null && moreBottomTabs?.visibility == View.VISIBLE) return
        val tabs = SlitteApp.myChaynsMoreViewTapps()
        // With no tapps for the panel, any old panel is removed and left null.
        if (tabs.size == 0) {
            if (moreBottomTabs != null) {
                runOnUiThread {
                    rlMainContent.removeView(moreBottomTabs)
                    moreBottomTabs = null
                }
            }

            return
        }
        runOnUiThread {
            // The old panel is removed first so only one panel view exists in rlMainContent.
            rlMainContent.removeView(moreBottomTabs)
            moreBottomTabs = MoreBottomTabs(this, rlMainContent, tabs)
        }
    }

    fun recreateNavigationV2() {
        // Saved items load on the calling thread before the view work is queued on the main
        // thread.
        PageManager.getInstance().loadSavedItems()

        CoroutineScope(Dispatchers.Main).launch {
            rlMainContent.removeView(moreBottomTabs)
            moreBottomTabs = null

            getInstance()?.setBottomNavigationItemsV2(true)
        }
    }

    fun hideShowMoreTabsView() {
        if (moreBottomTabs?.visibility == View.VISIBLE) hideMoreTabsView()
        else showMoreTabsView()
    }

    private fun showMoreTabsView() {
        if (moreBottomTabs == null) {
            createMoreTabsView()
        } else if (moreBottomTabs?.visibility != View.VISIBLE) {
            val size = moreBottomTabs?.moreTabsList?.size ?: 0
            if (size > 0) {
                // A zero delay still defers the animation until after the current main-thread
                // work.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (isSmartClientVisible) animateDavidMenu(false)
                }, 0)
            }
        }
        moreBottomTabs?.show()
        // The QR scanner panel is closed whenever it is not fully collapsed, so both are not open
        // together.
        if (slidingUpPanelLayout.currentSlidingState !== SlidingUpPanelLayout.SlidingState.COLLAPSED) {
            closeSlidingQRScanner()
        }
    }

    fun hideMoreTabsView() {
        if (moreBottomTabs != null && moreBottomTabs?.visibility == View.VISIBLE) {
            // The animation runs 100 ms later, after the panel has started hiding.
            Handler(Looper.getMainLooper()).postDelayed({
                if (isSmartClientVisible) animateDavidMenu(true)
            }, 100)
            customBottomNavigationView?.clearSelection()
            moreBottomTabs?.hide()

            //reselect current visible tab
            if (customBottomNavigationView == null) return

            val currentTappId = TabManager.INSTANCE.currentTappId

            // While the site view is visible, only the david3 tapp is reselected.
            if(isChaynsSiteViewVisible && currentTappId != resources.getInteger(R.integer.david3_tappid)) return

            CoroutineScope(Dispatchers.Main).launch { customBottomNavigationView?.selectTapp(currentTappId) }
        }
    }


    /**
     * The three values go in through separate edits, each applied on its own. Every value is
     * stored as a JSON string, so a selected index of 3 is saved as "3".
     */
    private fun saveBottomTappsPref(
        tabs: ArrayList<Tapp>,
        selected: Int,
        style: SetBottomTappsCall.IconStyle?
    ) {
        val gson = Gson()
        val list = gson.toJson(tabs)
        val selectedTapp = gson.toJson(selected)
        val iconStyle = gson.toJson(style)
        getSharedPreferences(BOTTOM_TAPPS, MODE_PRIVATE).edit()
            .putString(BOTTOM_TAPPS_LIST, list).apply()
        getSharedPreferences(BOTTOM_TAPPS, MODE_PRIVATE).edit()
            .putString(BOTTOM_TAPPS_STYLE, iconStyle).apply()
        getSharedPreferences(BOTTOM_TAPPS, MODE_PRIVATE).edit()
            .putString(BOTTOM_SELECTED_TAPP, selectedTapp)
            .apply()
    }

    fun checkBottomNavTab(tab: Tab) {
        // Only tabs already in bottomTabs update their menu icon.
        if (bottomTabs?.contains(tab) != true) return
        if (bottomNavigationView.menu.size() <= 0) return
        for (itemPos in 0 until bottomNavigationView.menu.size()) {
            val menuItem = bottomNavigationView.menu.getItem(itemPos)
            try {
                // titleCondensed holds the tapp id as text. A non-numeric title throws here, the
                // exception is caught and the loop moves on to the next item.
                if (menuItem.titleCondensed.toString().toInt() == tab.tappID) {
                    val iconUrl = tab.iconUrl
                    val base64 = tab.iconBase64
                    // A valid Base64 icon wins over the URL. With neither, the item gets its
                    // default icon back.
                    if (StaticMethods.isBase64(base64)) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            setBottomMenuItemBase64(
                                base64,
                                itemPos
                            )
                        }, 100)
                    } else if (URLUtil.isValidUrl(iconUrl)) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            setBottomMenuItemUrl(
                                iconUrl,
                                itemPos
                            )
                        }, 100)
                    } else {
                        resetBottomMenuItemIcon(itemPos)
                    }
                    // Only the first item with this tapp id is updated.
                    break
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setBottomTabBadges() {
        runOnUiThread{
            if (bottomNavigationView.menu.size() <= 0) return@runOnUiThread
            // The last menu item is left out of this loop and never gets a badge or label padding
            // here.
            for (itemPos in 0 until bottomNavigationView.menu.size() - 1) {
                val bottomNavigationMenuView =
                    bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
                val bottomNavigationItemView =
                    bottomNavigationMenuView.getChildAt(itemPos) as BottomNavigationItemView
                val menuItem = bottomNavigationView.menu.getItem(itemPos)
                if (menuItem != null && menuItem.titleCondensed != null) {
                    val tapp = TabManager.INSTANCE.getTapp(menuItem.titleCondensed.toString().toInt())
                    var tappBadgeText = ""
                    if (tapp?.suffix?.text?.value?.isNotEmpty() == true) {
                        tappBadgeText = tapp.suffix?.text?.value ?: ""
                    }
                    // A badge is shown only for suffix type 1 with non-empty text. Every other
                    // case removes any existing rlBadge.
                    if (TextUtils.isEmpty(tappBadgeText) || tapp == null || tapp.suffix == null) {
                        bottomNavigationItemView.removeView(bottomNavigationItemView.findViewById(R.id.rlBadge))
                    } else if (tapp.suffix.type == 1) {
                        var badgeLayout = bottomNavigationItemView.findViewById<View>(R.id.rlBadge)
                        // An existing badge is reused so that repeated calls do not add a second
                        // one.
                        if (badgeLayout == null) {
                            badgeLayout = inflater.inflate(
                                R.layout.badge_layout,
                                bottomNavigationItemView,
                                false
                            )
                            bottomNavigationItemView.addView(badgeLayout)
                        }
                        val badgeText =
                            badgeLayout?.findViewById<View>(R.id.badge) as TextView?
                        badgeText?.text = tapp.suffix.text.value
                        badgeText?.visibility = View.VISIBLE
                    } else {
                        bottomNavigationItemView.removeView(bottomNavigationItemView.findViewById(R.id.rlBadge))
                    }


                    val largeLabel =
                        bottomNavigationItemView.findViewById<View>(com.google.android.material.R.id.largeLabel) as TextView
                    largeLabel.ellipsize = TextUtils.TruncateAt.END
                    largeLabel.setPadding(leftLabelPadding, 0, rightLabelPadding, 0)
                    largeLabel.requestLayout()
                    val smallLabel =
                        bottomNavigationItemView.findViewById<View>(com.google.android.material.R.id.smallLabel) as TextView
                    smallLabel.ellipsize = TextUtils.TruncateAt.END
                    smallLabel.setPadding(leftLabelPadding, 0, rightLabelPadding, 0)
                    smallLabel.requestLayout()
                }

            }
        }
    }

    fun selectTappJavascript(tabId: Int, params: String?) {
        // escape params so they stay inside the JavaScript string literal
        val escapedParams = params
            ?.replace("\\", "\\\\")
            ?.replace("\"", "\\\"")
            ?.replace("\n", "\\n")
            ?.replace("\r", "\\r")
        // The fragment is looked up when the runnable runs, 500 ms later, so the script goes to
        // whatever location fragment is current then, and nothing happens if there is none.
        Handler(Looper.getMainLooper()).postDelayed({
            val currentFragment: ChaynsLocationFragment? =
                navigationManager.chaynsLocationFragment
            if (currentFragment != null) {
                val chaynsWebView: ChaynsLocationWebView? = currentFragment.webView
                chaynsWebView?.evaluateJavascript(
                    "window.chayns.selectTapp({\"id\":$tabId}, \"$escapedParams\")",
                    null
                )
            }
        }, 500)
    }

    // compares both lists by the JSON form of their tabs, regardless of order
    private fun checkArrayLists(
        list1: ArrayList<Tab>?,
        list2: ArrayList<Tab>?
    ): Boolean {
        if (list1 == null && list2 == null) return true
        if (list1 == null && list2 != null) return false
        if (list1 != null && list2 == null) return false
        val list1Size = list1!!.size
        if (list1Size != list2!!.size) return false
        for (tab1 in list1) {
            var contains = false

            for (tab2 in list2) {
                // Tabs match when Gson serializes them to the same JSON. Only list1 is checked
                // against list2, so with equal sizes [a, a, b] and [a, b, b] also count as equal.
                if (Gson().toJson(tab2) == Gson().toJson(tab1)) {
                    contains = true
                }
            }

            if (!contains) {
                return false
            }
        }
        return true
    }

    fun selectTapp(tab: Tab?, params: String?) {
        if (tab == null) return
        // The current tapp id is recorded before the early returns, so it is set even when no
        // bottom tab exists or matches.
        TabManager.INSTANCE.currentTappId = tab.tappID

        if ((bottomTabs?.size ?: 0) <= 0) return
        for (t in bottomTabs!!) {
            if (t.tappID == tab.tappID) {
                setSelectedTabItem(tab.tappID)
                return
            }
        }
        // While the bar has free slots the tab is appended. Otherwise it takes the last slot,
        // which keeps bottomTabs the same length as the menu.
        if (bottomNavigationView.maxItemCount > bottomNavigationView.menu.size()
        ) {
            bottomTabs!!.add(tab)
            addNewBottomTab(tab)
        } else {
            // The replaced last tab is dropped from bottomTabs.
            bottomTabs!![bottomTabs!!.size - 1] = tab
            replaceLastBottomTab(tab)
        }
    }

    fun getBottomTabById(tabId: Int): Tab? {
        if (bottomTabs != null && (bottomTabs?.size ?: 0) > 0) {
            for (t in bottomTabs!!) {
                if (t.tappID == tabId) return t
            }
        }
        return null
    }

    fun getBottomTabByPosition(position: Int): Tab? {
        if (bottomTabs != null && (bottomTabs?.size ?: 0) > 0) {
            // An empty or null list gives null. An out-of-range position throws
            // IndexOutOfBoundsException.
            return bottomTabs?.get(position)
        }
        return null
    }

    /**
     * This applies the same label styling as setBottomTabBadges, but to every item. Items without
     * a view, menu item or title are skipped.
     */
    private fun adjustBottomTabsPadding() {
        if (bottomNavigationView.menu.size() <= 0) return
        for (itemPos in 0 until bottomNavigationView.menu.size()) {
            val bottomNavigationMenuView =
                bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
            val bottomNavigationItemView =
                bottomNavigationMenuView.getChildAt(itemPos) as BottomNavigationItemView?
            val menuItem = bottomNavigationView.menu.getItem(itemPos)
            if (bottomNavigationItemView == null || menuItem == null || menuItem.titleCondensed == null) {
                continue
            }
            val largeLabel =
                bottomNavigationItemView.findViewById<View>(com.google.android.material.R.id.largeLabel) as TextView
            largeLabel.ellipsize = TextUtils.TruncateAt.END
            largeLabel.setPadding(leftLabelPadding, 0, rightLabelPadding, 0)
            largeLabel.requestLayout()
            val smallLabel =
                bottomNavigationItemView.findViewById<View>(com.google.android.material.R.id.smallLabel) as TextView
            smallLabel.ellipsize = TextUtils.TruncateAt.END
            smallLabel.setPadding(leftLabelPadding, 0, rightLabelPadding, 0)
            smallLabel.requestLayout()
        }
    }
}
