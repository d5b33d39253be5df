package com.Renrivo.android.slitte

import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.hardware.SensorEventListener
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import androidx.core.content.ContextCompat
import coil.Coil
import coil.request.ImageRequest
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.components.CustomBottomNavigationView
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.privatechaynsspace.fromBase64
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.google.android.material.bottomnavigation.BottomNavigationItemView

class SlitteActivity : BaseFragmentActivity(),
    BaseNavigationManager.OnPageChanged,
    OnTappScrollInterface,
    BaseFragmentActivity.IActivityResult,
    IChaynsWebView.AdContainerListener,
    SensorEventListener,
    KeyboardHeightObserver {

    var customBottomNavigationView: CustomBottomNavigationView? = null

    /**
     * the currently selected tabmenu item
     */
    private var currentItem: MenuItem? = null

    /**
     * the [APNGDrawable] object that contains the logic for animated apngs
     */
    private var chaynsLogoApng: APNGDrawable? = null

    /**
     * the default [SetBottomTappsCall.IconStyle]
     */
    private var defaultIconStyle: SetBottomTappsCall.IconStyle? = null

    /**
     * set a bottom menu item based by a given URL
     */
    private fun setBottomMenuItemUrl(url: String?, itemPos: Int) {

        if (url == null) return

        // The first child is the menu view holding one item view per position; an out-of-range
        // itemPos yields null and the overlay is never attached.
        val bottomMenuChildren = bottomNavigationView?.getChildAt(0)

        if (bottomMenuChildren !is ViewGroup) return

        val navItemview = bottomMenuChildren.getChildAt(itemPos)

        val bottomMenuItemView: BottomNavigationItemView? = if (navItemview is BottomNavigationItemView) navItemview else null
        val imgView: ImageView? = bottomMenuItemView?.getChildAt(0) as? ImageView
        val layoutParams = imgView?.layoutParams

        // An overlay already added by an earlier call is reused; a new one is inflated without
        // attaching and added on the UI thread only if it has no parent, so repeated calls never
        // stack overlays.
        val rlMenuItemIcon = bottomMenuItemView?.findViewById<View>(R.id.rlMenuItem) ?: inflater.inflate(R.layout.bottom_menuitem_layout, bottomMenuItemView, false)

        runOnUiThread {
            try {
                imgView?.visibility = View.GONE
                // The overlay copies the stock icon's layout params so it takes the same place.
                rlMenuItemIcon.layoutParams = layoutParams
                if (rlMenuItemIcon.parent == null && bottomMenuItemView != null) {
                    bottomMenuItemView.addView(rlMenuItemIcon)
                }
                rlMenuItemIcon.visibility = View.VISIBLE
                val iconView: ImageView = rlMenuItemIcon.findViewById(R.id.menuItemIcon)
                Coil.imageLoader(iconView.context).enqueue(ImageRequest.Builder(iconView.context).data(url).target(iconView).build())
            } catch (e: Exception) {
                // Failures are only logged; the item may be left with its icon hidden.
                e.printStackTrace()
            }
        }
    }

    /**
     * set a bottom menu item based by a given base64string
     */
    private fun setBottomMenuItemBase64(base64: String?, itemPos: Int) {

        if (base64 == null) return

        val bottomMenuChildren = bottomNavigationView?.getChildAt(0)

        if (bottomMenuChildren !is ViewGroup) return

        val navItemview = bottomMenuChildren.getChildAt(itemPos)

        val bottomMenuItemView: BottomNavigationItemView? = if (navItemview is BottomNavigationItemView) navItemview else null
        val imgView: ImageView? = bottomMenuItemView?.getChildAt(0) as? ImageView
        val layoutParams = imgView?.layoutParams

        val rlMenuItemIcon = bottomMenuItemView?.findViewById<View>(R.id.rlMenuItem) ?: inflater.inflate(R.layout.bottom_menuitem_layout, bottomMenuItemView, false)

        runOnUiThread {
            try {
                imgView?.visibility = View.GONE
                rlMenuItemIcon.layoutParams = layoutParams
                if (rlMenuItemIcon.parent == null && bottomMenuItemView != null) {
                    bottomMenuItemView.addView(rlMenuItemIcon)
                }
                rlMenuItemIcon.visibility = View.VISIBLE
                val iconView: ImageView = rlMenuItemIcon.findViewById(R.id.menuItemIcon)

                // The decoded bytes are passed to Coil as image data.
                val data = base64.toByteArray().fromBase64()
                Coil.imageLoader(iconView.context).enqueue(ImageRequest.Builder(iconView.context).data(data).target(iconView).build())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * hides the bottom menu item that shows the image by a base64enoced string and shows he menu view that shows the regular icon
     */
    private fun resetBottomMenuItemIcon(itemPos: Int) {
        val bottomMenuChildren = bottomNavigationView?.getChildAt(0)
        if (bottomMenuChildren !is ViewGroup) return

        val navItemview = bottomMenuChildren.getChildAt(itemPos)

        val bottomMenuItemView: BottomNavigationItemView? = if (navItemview is BottomNavigationItemView) navItemview else null
        val imgView: ImageView? = bottomMenuItemView?.getChildAt(0) as? ImageView

        val rlMenuItemIcon = bottomMenuItemView?.findViewById<View>(R.id.rlMenuItem) ?: inflater.inflate(R.layout.bottom_menuitem_layout, bottomMenuItemView, false)

        runOnUiThread {
            try {
                // Only visibility changes; the overlay stays attached for reuse.
                imgView?.visibility = View.VISIBLE
                rlMenuItemIcon.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun changeBottomMenuItemIcon(tappId: Int, icon: String) {
        val menu = bottomNavigationView?.menu ?: return

        if (menu.size() < 1) return

        (0 until menu.size()).forEach { i ->
            val bottomMenuItem = menu.getItem(i)
            try {
                // The tapp id is stored as text in titleCondensed; a non-numeric value throws here
                // and only that item is skipped.
                val tappIdTemp = bottomMenuItem.titleCondensed.toString().toInt()
                if (tappIdTemp == tappId) {
                    val bitmap = icon.iconAsBitmap(isBase64 = false, isIcon = false, style = null)
                    val newIcon = BitmapDrawable(resources, bitmap)
                    runOnUiThread {
                        bottomMenuItem.icon = newIcon
                        setBottomTabBadges()
                    }
                    // forEach is inline, so this return leaves changeBottomMenuItemIcon after the
                    // first matching item.
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun isItemInBottomTabs(tab: Tab?): MenuItem? {
        var item: MenuItem? = null

        if (tab == null) return null

        val menu = bottomNavigationView?.menu ?: return null

        (0 until menu.size()).forEach { i ->

            val curMenuItem = menu.getItem(i)
            if (curMenuItem != null && curMenuItem.titleCondensed != null) {
                try {
                    val titleCondensedString = curMenuItem.titleCondensed.toString()
                    // This return leaves isItemInBottomTabs itself, so the first non-numeric
                    // titleCondensed ends the search and returns any match found before it.
                    if (!TextUtils.isDigitsOnly(titleCondensedString)) return item
                    if (titleCondensedString.toInt() == tab.tappID) {
                        // The loop keeps going, so if several items carry the same id the last one
                        // wins.
                        item = curMenuItem
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return item
    }

    private fun addNewBottomTab(tab: Tab) {
        // setting the icon style to null does not override the default style
        // so we need to generate the correct icon style
        val fontAwesomeIconStyle = if (tab.iconStyle != null) {
            // The tab's own style is not used here; defaultIconStyle must be set whenever a tab
            // has an iconStyle, or !! throws.
            Iconify.FAIconStyle.fromInt(defaultIconStyle!!.ordinal)
        } else {
            null
        }

        val bitmap = tab.icon.iconAsBitmap(isBase64 = false, isIcon = false, style = fontAwesomeIconStyle)
        val iconDrawable = BitmapDrawable(resources, bitmap)

        runOnUI {
            // The item id is the tappID and the order is the current size, so the tab is appended
            // at the end and findItem can locate it by tappID.
            bottomNavigationView.menu.add(0, tab.tappID, bottomNavigationView.menu.size(), tab.text)?.setIcon(iconDrawable)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT)
            bottomNavigationView?.menu?.findItem(tab.tappID)?.let { tempItem ->
                if (tab.subTapp != null) {
                    // Lookups compare against titleCondensed, so a tab with a sub tapp is found by
                    // the sub tapp's id, not its own.
                    tempItem.titleCondensed = tab.subTapp?.tappID.toString()
                } else {
                    tempItem.titleCondensed = tab.tappID.toString()
                }

                tempItem.isChecked = true
            }

            adjustBottomTabsPadding()
        }
    }

    private fun replaceLastBottomTab(tab: Tab) {
        // The menu must hold at least one item; on an empty menu getItem(-1) throws.
        val lastTab = bottomNavigationView.menu.getItem(bottomNavigationView.menu.size() - 1)
        // setting the icon style to null does not override the default style
        // so we need to generate the correct icon style
        val fontAwesomeIconStyle = if (tab.iconStyle != null) {
            Iconify.FAIconStyle.fromInt(defaultIconStyle!!.ordinal)
        } else {
            null
        }

        val bitmap = tab.icon.iconAsBitmap(isBase64 = false, isIcon = false, style = fontAwesomeIconStyle)
        val iconDrawable = BitmapDrawable(resources, bitmap)

        val pictureURL = tab.iconUrl
        // With no iconBase64, the plain icon string is tested as base64 too.
        val base64string = if (tab.iconBase64 != null) tab.iconBase64 else tab.icon
        runOnUI {
            // Base64 is tried before the URL, so a base64 icon wins over iconUrl; if neither
            // applies, the regular icon is shown again and any earlier overlay is hidden.
            if (StaticMethods.isBase64(base64string)) {
                setBottomMenuItemBase64(base64string, bottomNavigationView.menu.size() - 1)
            } else if (URLUtil.isValidUrl(pictureURL)) {
                setBottomMenuItemUrl(pictureURL, bottomNavigationView.menu.size() - 1)
            } else {
                lastTab.icon = iconDrawable
                resetBottomMenuItemIcon(bottomNavigationView.menu.size() - 1)
            }
            lastTab.title = tab.text

            if (tab.subTapp != null) {
                lastTab.titleCondensed = tab.subTapp?.tappID.toString()
            } else {
                lastTab.titleCondensed = tab.tappID.toString()
            }

            // Exclusive checkable group, so checking lastTab unchecks every other tab.
            bottomNavigationView?.menu?.setGroupCheckable(0, true, true)
            lastTab.isChecked = true
            bottomNavigationView?.invalidate()
            adjustBottomTabsPadding()
        }
    }

    /**
     * set the state for the [MenuItem] at [pos]
     * currently the state set here is only checked
     *
     * @param pos  the position of the menu item counting from the left starting from 0
     *
     */
    fun setSelectedTabPosition(pos: Int) {
        // Only the upper bound is checked; pos must not be negative.
        if (pos >= bottomNavigationView.menu.size()) return

        currentItem = bottomNavigationView?.menu?.getItem(pos)

        if (currentItem != null) {
            runOnUiThread {
                bottomNavigationView?.menu?.setGroupCheckable(0, true, true)
                currentItem?.isChecked = true
            }
        } else {
            // With no item to select, the group is made uncheckable so no tab shows as selected.
            runOnUiThread { bottomNavigationView?.menu?.setGroupCheckable(0, false, true) }
        }
    }

    private fun setSelectedTabItem(tabId: Int) {
        // The current tapp id is recorded even if no menu item matches it.
        TabManager.INSTANCE.setCurrentTappId(tabId)
        val menu = bottomNavigationView?.menu

        currentItem = null

        // loop through the menu items to find the one with the given id
        var selectedPos = -1
        // Throws if bottomNavigationView is null.
        for (pos in 0 until menu!!.size()) {
            val menuItem = menu.getItem(pos)

            if (menuItem != null && menuItem.titleCondensed != null) {
                try {
                    val condensedTitle = menuItem.titleCondensed.toString()
                    // isDigitsOnly keeps toInt from throwing on text ids; the first match is
                    // taken.
                    if (TextUtils.isDigitsOnly(condensedTitle) && condensedTitle.toInt() == tabId) {
                        currentItem = menuItem
                        selectedPos = pos
                        break
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        if (selectedPos > -1) {
            setSelectedTabPosition(selectedPos)
        }
    }

    var chaynsAPNGAnimationStarted = false

    fun animateChaynsAPNG() {
        // A new drawable replaces any earlier one on every call.
        chaynsLogoApng = APNGDrawable(AssetStreamLoader(this, "chayns_logo_animated.png"))

        val chaynsMenuItem = customBottomNavigationView?.getMenuItemAt(0)

        if (!SlitteApp.isDarkModeOn(this)) {
            // mutate before setting a filter so the tint does not reach other users of the
            // drawable's state.
            chaynsLogoApng?.mutate()
            val colorFilter = PorterDuffColorFilter(ContextCompat.getColor(this, R.color.chayns_app_main_color), PorterDuff.Mode.SRC_ATOP)
            chaynsLogoApng?.colorFilter = colorFilter
        }

        // Set after the light-mode tint, so an unselected item always ends up in the inactive
        // color.
        if (chaynsMenuItem != null && !chaynsMenuItem.isSelected) {
            chaynsLogoApng?.mutate()
            val color = ContextCompat.getColor(this, com.Renrivo.android.slitte.R.color.custom_bootom_nav_bar_inactive_light_mode)
            // adding a ColorFilter to the Icon. So basically just change the color of the icon
            chaynsLogoApng?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

        runOnUiThread {

            chaynsMenuItem?.iconView?.setImageDrawable(chaynsLogoApng)

            // 4dp top padding
            val paddingDrawable = (Resources.getSystem().displayMetrics.density * 4f).toInt()
            customBottomNavigationView?.getMenuItemAt(0)?.setIconTopPadding(paddingDrawable)
        }
    }

}
