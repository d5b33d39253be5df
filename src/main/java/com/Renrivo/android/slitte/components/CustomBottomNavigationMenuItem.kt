/*
 * A bottom navigation entry is built from a tab record: an icon, an optional label and a count
 * badge are inflated from one layout and sized by the constructor flags. A click goes first to the
 * optional callback with the item's index and then, through the activity singleton, to one of
 * several actions: dismissing a web dialog, toggling the more-tabs view or the end drawer, opening
 * settings or the QR scanner, or selecting a tab. The private selected flag drives the icon and
 * label tint through setSelected, setSelection, clearSelection and setIcon. The touch listener
 * records where a press began, and a long enough upward swipe opens the QR scanner.
 */
package com.Renrivo.android.slitte.components

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.NavigationItem
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.SlittePreferenceActivity
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.grpc.PageManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.scanner.views.SlidingUpPanelLayout
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.renrivo.javaLogger.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

/**
 * The item wraps one inflated layout_bnv_item view. Every later findViewById for the badge, icon
 * container or text searches inside that child.
 */
class CustomBottomNavigationMenuItem : FrameLayout, View.OnClickListener, View.OnTouchListener {
    /**
     * Starts as true, so the tint code treats a new item as selected until clearSelection runs.
     * setSelection returns at once while this is already true.
     */
    private var selected = true
    /**
     * Shadows the View's own enabled state. onClick and onTouch check this field, not the
     * framework flag.
     */
    private var enabled = true
    var iconView: ImageView
    var text: TextView? = null
        private set
    val isMainMenu: Boolean
    val isHideText: Boolean
    /**
     * Receives the item's index on each click before any navigation runs, and even for the more
     * item.
     */
    private var clickCallback: ((Int) -> Unit)? = null

    var index = 0
        private set
    var isMoreItem = false
        private set
    var tab: Tab? = null

    private var mInitialMotionX = 0f
    private var mInitialMotionY = 0f
    private var anim: Animation? = null

    /**
     * Written on ACTION_DOWN and read by setSelection as the margins of the selection holder, so
     * they reflect the most recent press.
     */
    private var animLeftMargin = 0
    private var animTopMargin = 0

    /**
     * XML inflation path: no tab, no click or touch listeners and no badge setup, and the item
     * always counts as a main menu item with text shown.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : super(context, attrs) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_bnv_item, null)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        iconView = view.findViewById(R.id.bnvItemIcon)
        text = view.findViewById(R.id.bnvItemText)
        isMainMenu = true
        isHideText = false
    }

    @SuppressLint("ClickableViewAccessibility")
    constructor(
        context: Context,
        tab: Tab?,
        hideText: Boolean,
        callback: ((Int) -> Unit)?,
        index: Int,
        isMoreItem: Boolean,
        isMainMenu: Boolean = true,
        startWithSmartClient: Boolean,
    ) : super(context) {
        // The fields are stored before inflation because the icon sizing and badge code below read
        // index, isMainMenu and the flags.
        this.clickCallback = callback
        this.index = index
        this.isMoreItem = isMoreItem
        isHideText = hideText
        this.isMainMenu = isMainMenu
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view =
            inflater.inflate(
                R.layout.layout_bnv_item,
                null,
            )
        // The inflated child receives clicks and touches instead of this FrameLayout, so the
        // listeners are attached to it.
        view.isClickable = true
        view.setOnClickListener(this)
        view.setOnTouchListener(this)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        iconView = view.findViewById(R.id.bnvItemIcon)
        text = view.findViewById<View>(R.id.bnvItemText) as TextView
        // A tab that shows text keeps its label INVISIBLE and holding its space. Other tabs
        // collapse it to GONE.
        if (startWithSmartClient) {
            if (tab != null && tab.isShowText) {
                text?.visibility = INVISIBLE
            } else {
                text?.visibility = GONE
            }
        }
        this.tab = tab
        if (tab != null) {
            text?.text = tab.text
            // A tab without an icon name falls back to "fa-plus", which then takes the fontawesome
            // width branch below.
            val iconName: String = tab.icon ?: "fa-plus"
            // Style stays null when the tab has none, and the icon manager then receives null.
            val iconStyle = if (tab.iconStyle != null) Iconify.FAIconStyle.fromInt(tab.iconStyle!!) else null
            // Priority is hidden text first, then non-main menus, then names starting with "fa" in
            // any case.
            val iconSizePx =
                when {
                    hideText -> context.resources.getDimensionPixelSize(R.dimen.bottom_navigation_icon_font_size_big)
                    !isMainMenu -> context.resources.getDimensionPixelSize(R.dimen.bottom_navigation_icon_small_size)
                    iconName.startsWith("fa", true) -> context.resources.getDimensionPixelSize(R.dimen.bottom_navigation_icon_fontawesome_width)
                    else -> context.resources.getDimensionPixelSize(R.dimen.bottom_navigation_icon_font_width)
                }
            val icon =
                FAIconManager.getInstance(context).getIconDrawable(
                    context,
                    iconName,
                    iconStyle,
                    iconSizePx,
                    iconSizePx,
                    -1,
                    false,
                    0,
                )
            // CENTER keeps the generated drawable at its own pixel size. The hideText branch below
            // switches this to FIT_CENTER.
            iconView.scaleType = ImageView.ScaleType.CENTER
            iconView.setImageDrawable(icon)
        }
        text?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        // In either compact mode the label is both hidden and fully transparent, and the icon gets
        // fixed dp sizes.
        if (hideText || startWithSmartClient) {
            val displayMetrics = this.resources.displayMetrics
            text?.visibility = GONE
            text?.alpha = 0f
            iconView.scaleType = ImageView.ScaleType.FIT_CENTER

            // For this one tappID the icon and its container are made 42dp tall. The container's
            // bottom margin is 6dp in smart-client mode and 10dp otherwise.
            if (tab?.tappID == 393112) {
                val world = view.findViewById<ConstraintLayout>(R.id.bnvItemIconContainer)
                val worldLP = world.layoutParams as ConstraintLayout.LayoutParams
                worldLP.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42f, displayMetrics).toInt()
                if (startWithSmartClient) {
                    worldLP.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, displayMetrics).toInt()
                } else {
                    worldLP.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, displayMetrics).toInt()
                }
                world.layoutParams = worldLP

                val worldIV = iconView.layoutParams as ConstraintLayout.LayoutParams
                worldIV.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, displayMetrics).toInt()
                worldIV.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42f, displayMetrics).toInt()
                worldIV.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42f, displayMetrics).toInt()
                iconView.layoutParams = worldIV
            } else {
                // Every other tab gets a 28dp square icon. The bottom margin here is set in raw
                // pixels (1 or 10), unlike the dp-converted sizes.
                val iconLP = iconView.layoutParams as ConstraintLayout.LayoutParams
                iconLP.bottomMargin = if (startWithSmartClient) 1 else 10
                iconLP.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, displayMetrics).toInt()
                iconLP.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, displayMetrics).toInt()
                iconView.layoutParams = iconLP
            }
        }
        // The zoom animation is loaded once and stored in the field.
        anim = AnimationUtils.loadAnimation(context, R.anim.zoom_in)
        // This stores the tab again and shows the badge from its suffix, or hides it when the
        // suffix is empty.
        setBadge(tab)
        if (index == 0) {
            selected = true
        }
    }

    /**
     * This overload replaces the stored tab and takes the badge text from suffix.text.value. A
     * null tab or any null or empty part of that chain hides the badge.
     */
    fun setBadge(newTab: Tab?) {
        tab = newTab
        var title: String? = null
        if (newTab != null) {
            if (newTab.suffix != null && newTab.suffix.text != null && !TextUtils.isEmpty(newTab.suffix.text.value)) {
                title = newTab.suffix.text.value
            }
        }
        setBadge(title, newTab)
    }

    /**
     * Counts of 0 or below become null, so the badge is hidden. For example, 7 shows "7" and 0
     * hides it.
     */
    fun setBadge(badgeText: Int) {
        setBadge(if (badgeText > 0) badgeText.toString() else null, null)
    }

    fun setBadge(
        badgeText: String?,
        newTab: Tab?,
    ) {
        // The badge view is created lazily on first use and found again by its id afterwards, so
        // repeated calls reuse one TextView.
        var badge: TextView? = findViewById(R.id.bnvItemBadge)
        if (badgeText?.isNotEmpty() == true) {
            val badgeLayout = findViewById<ConstraintLayout>(R.id.bnvItemContainer)
            val iconContainer = findViewById<ConstraintLayout>(R.id.bnvItemIconContainer)
            if (badge == null) {
                // Inflated with badgeLayout as the parent so its layout params match the
                // ConstraintLayout. It is added only after it receives the fixed id that the
                // ConstraintSet constraints refer to.
                badge =
                    LayoutInflater.from(context).inflate(R.layout.badge_layout_chayns, badgeLayout, false) as TextView
                badge.id = R.id.bnvItemBadge
                badgeLayout.addView(badge)
            }
            // The constraints are cloned from the live layout before editing, so applyTo changes
            // only the two badge connections and keeps the others.
            val set = ConstraintSet()
            set.clone(badgeLayout)
            // The start offset shrinks as the text grows, so the badge stays near the icon. "12"
            // gets 35dp, "123" gets 30dp, "1234" gets 20dp, and any other length falls back to
            // 35dp.
            var margin = 35f
            when (badgeText.length) {
                3 -> margin = 30f
                4 -> margin = 20f
            }
            // The badge bottom is pinned above the icon container's bottom: 15dp for main menu
            // items and 8dp for others.
            set.connect(
                badge.id,
                ConstraintSet.BOTTOM,
                iconContainer.id,
                ConstraintSet.BOTTOM,
                dpToPx(if (isMainMenu) 15f else 8f, context),
            )
            set.connect(
                badge.id,
                ConstraintSet.START,
                iconContainer.id,
                ConstraintSet.START,
                dpToPx(margin, context),
            )
            set.applyTo(badgeLayout)
            badge.text = badgeText
            badge.visibility = VISIBLE
        } else {
            // On empty text the badge is made INVISIBLE rather than removed, so it keeps its
            // constraints for the next non-empty call.
            if (badge != null) {
                badge.visibility = INVISIBLE
            }
        }
    }

    /**
     * This tints with the scheme color while selected and with the inactive color otherwise. The
     * label color changes only in the selected branch. Any exception, including a null tab or text
     * from the !! calls, is logged and swallowed, and the drawable is then not set.
     */
    fun setIcon(iconImage: Drawable) {
        try {
            // mutate gives this drawable its own state, so the color filter does not spread to
            // other drawables loaded from the same resource.
            iconImage.mutate()
            if (selected) {
                iconImage.colorFilter = PorterDuffColorFilter(SlitteApp.defaultColorSchemeColor, PorterDuff.Mode.SRC_ATOP)
                if (tab!!.isShowText) {
                    text!!.setTextColor(SlitteApp.defaultColorSchemeColor)
                } else {
                    text!!.setTextColor(Color.TRANSPARENT)
                }
            } else {
                val color =
                    ContextCompat.getColor(
                        context,
                        R.color.custom_bootom_nav_bar_inactive_light_mode,
                    )
                iconImage.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
            iconView.setImageDrawable(iconImage)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "setIcon")
        }
    }

    /**
     * Returns whatever drawable the icon view currently holds, including one set by setIconText.
     */
    val icon: Drawable
        get() = iconView.drawable

    fun setIconTopPadding(padding: Int) {
        iconView.setPadding(0, padding, 0, 0)
    }

    /**
     * Only the icon container's top margin changes. Reassigning layoutParams makes the view lay
     * out again.
     */
    fun setIconMarginTop(margin: Int) {
        val container = findViewById<ConstraintLayout>(R.id.bnvItemContainer)
        val iconContainer = container.findViewById<ConstraintLayout>(R.id.bnvItemIconContainer)
        val lp = iconContainer.layoutParams as ConstraintLayout.LayoutParams
        lp.topMargin = margin
        iconContainer.layoutParams = lp
    }

    /**
     * The label must exist here, because text!! throws if it is null.
     */
    fun setText(text: String?) {
        this.text!!.text = text
    }

    /**
     * super runs first so the View's selected state is updated before the tint methods read this
     * class's own flag.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            setSelection()
        } else {
            clearSelection()
        }
    }

    /**
     * A visible web dialog consumes the click: it is dismissed and nothing else happens, even when
     * the item is disabled.
     */
    override fun onClick(v: View) {
        if (WebDialogWrapper.getInstance() != null && WebDialogWrapper.getInstance()!!.isWebDialogShown) {
            WebDialogWrapper.getInstance()!!.dismissWithAnimation()
            return
        }
        if (!enabled) return
        // The callback fires before the navigation steps below, so listeners see the index even
        // when the tab is the more item.
        clickCallback?.invoke(index)
        val slitteActivity = SlitteActivity.getInstance()
        // The more item only closes an open end drawer and toggles the more-tabs view, then
        // returns before any tab handling.
        if (slitteActivity != null && isMoreItem) {
            if (SlitteActivity.getInstance()?.drawerLayout?.isDrawerOpen(Gravity.END) == true) {
                SlitteActivity.getInstance()?.drawerLayout?.closeDrawers()
            }
            slitteActivity.hideShowMoreTabsView()
            return
        } else {
            if (slitteActivity != null && slitteActivity.drawerLayout?.isDrawerOpen(Gravity.END) == true) {
                slitteActivity.drawerLayout?.closeDrawers()
            }
        }
        // If the activity has no panel, slidingState stays null. Null is not COLLAPSED, so the
        // scanner close is still requested.
        var slidingState: SlidingUpPanelLayout.SlidingState? = null
        val panel = slitteActivity?.slidingUpPanelLayout
        if (slitteActivity != null && panel != null) {
            slidingState = panel.currentSlidingState
        }
        if (slidingState != SlidingUpPanelLayout.SlidingState.COLLAPSED && slitteActivity != null) {
            slitteActivity.closeSlidingQRScanner()
        }

        when {
            // The smart-client tab is routed to selectSmartClient, ahead of every other check.
            slitteActivity != null && tab!!.tappID == slitteActivity.smartClientTappId -> {
                slitteActivity.selectSmartClient(true, tab)
            }
            // Tapping the tab that is both current and last selected reloads it when the site view
            // is hidden. When the site view is visible, the site view is closed only if this is
            // the first tapp.
            slitteActivity != null &&
                tab!!.tappID == TabManager.INSTANCE.currentTappId &&
                tab!!.tappID == slitteActivity.lastSelectedTappId -> {
                if (!slitteActivity.isChaynsSiteViewVisible) {
                    slitteActivity.forceReloadTapp(tab!!.tappID)
                } else {
                    if (SlitteApp.firstTappId == tab!!.tappID) {
                        slitteActivity.closeChaynsSiteView()
                    }
                }
            }
            else -> {
                // The activity's menu animation is called with false, except for the more item and
                // JavaScript items.
                if (slitteActivity != null && !isMoreItem &&
                    tab?.navigationItemType != NavigationItem.NavigationItemType.NAVIGATION_ITEM_TYPE_JAVA_SCRIPT
                ) {
                    slitteActivity.animateDavidMenu(false)
                }
                val tappID = tab!!.tappID
                // The settings tappID comes from a resource integer. It starts the preference
                // activity with a slide-in transition, which requires the context to be an
                // Activity.
                if (tappID == resources.getInteger(R.integer.settings_tappid)) {
                    context.startActivity(Intent(SlitteActivity.getInstance(), SlittePreferenceActivity::class.java))
                    (context as Activity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_anim)
                } else if (tappID == -601) {
                    slitteActivity?.openSlidingQRScanner()
                } else {
                    // The extended menu tab toggles the end drawer instead of selecting a page.
                    val extendedMenuTab = PageManager.getInstance().getExtendedMenuTab()
                    if (extendedMenuTab != null && tappID == extendedMenuTab.tappID) {
                        if (SlitteActivity.getInstance()?.drawerLayout?.isDrawerOpen(Gravity.END) == true) {
                            SlitteActivity.getInstance()?.drawerLayout?.closeDrawers()
                        } else {
                            SlitteActivity.getInstance()?.drawerLayout?.openDrawer(Gravity.END)
                        }
                    } else if (slitteActivity != null) {
                        // Every other tab becomes a TAPPID select event. The tab URL is attached
                        // only when it is non-empty.
                        slitteActivity.onSelectTabEvent(
                            OnSelectTapEvent(
                                tab!!.tappID,
                                null,
                                OnSelectTapEvent.TapEventType.TAPPID,
                                false,
                                false,
                                false,
                            ).apply {
                                if (!TextUtils.isEmpty(tab!!.url)) {
                                    url = tab!!.url
                                }
                            },
                        )
                    }
                }
            }
        }
        if (slitteActivity != null && isMoreItem) {
            slitteActivity.hideShowMoreTabsView()
        }
    }

    /**
     * Runs only on a change from unselected to selected. It rebuilds the selection holder behind
     * the content (z = -10) and applies the scheme color to the icon and to the label when the
     * label is shown.
     */
    private fun setSelection() {
        if (selected) return
        selected = true
        var animationHolder = findViewById<RelativeLayout>(R.id.bnv_menuitem_rl)
        // An earlier holder is removed first so that repeated selections do not stack extra
        // RelativeLayouts.
        animationHolder?.let {
            removeView(it)
        }
        animationHolder = RelativeLayout(context)
        animationHolder.id = R.id.bnv_menuitem_rl
        animationHolder.z = -10f
        addView(
            animationHolder,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
        val params =
            RelativeLayout.LayoutParams(
                resources.getDimension(R.dimen.bnv_menuitem_bg_width).toInt(),
                resources.getDimension(R.dimen.bnv_menuitem_bg_width).toInt(),
            )
        params.topMargin = animTopMargin
        params.leftMargin = animLeftMargin
        val drawable = iconView.drawable
        // Mutated for the same reason as in setIcon: so the filter stays on this item's drawable
        // only.
        drawable.mutate()
        if (selected) {
            drawable.colorFilter = PorterDuffColorFilter(SlitteApp.defaultColorSchemeColor, PorterDuff.Mode.SRC_ATOP)
            if (tab!!.isShowText) {
                text!!.setTextColor(SlitteApp.defaultColorSchemeColor)
            } else {
                text!!.setTextColor(Color.TRANSPARENT)
            }
        } else {
            val color =
                ContextCompat.getColor(
                    context,
                    R.color.custom_bootom_nav_bar_inactive_light_mode,
                )
            drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            if (tab!!.isShowText) {
                text!!.setTextColor(color)
            } else {
                text!!.setTextColor(Color.TRANSPARENT)
            }
        }
    }

    /**
     * Runs only on a change from selected to unselected. The flag is cleared before setIcon so
     * that setIcon takes its inactive branch and tints the icon with the inactive color.
     */
    private fun clearSelection() {
        if (!selected) return
        // Any selection background found is hidden and its animation detached.
        val view = findViewById<View>(R.id.bnv_menuitem_bg)
        if (view != null) {
            view.animation = null
            view.visibility = GONE
        }
        selected = false

        val drawable = iconView.drawable
        val color = ContextCompat.getColor(context, R.color.custom_bootom_nav_bar_inactive_light_mode)
        // A label that is hidden through isShowText stays transparent. Otherwise it takes the
        // inactive color.
        if (tab!!.isShowText) {
            text!!.setTextColor(color)
        } else {
            text!!.setTextColor(Color.TRANSPARENT)
        }
        setIcon(drawable!!)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(
        view: View,
        event: MotionEvent,
    ): Boolean {
        // Returning false here and at the end lets the View's normal touch handling continue, so
        // the click listener still fires.
        if (!enabled) return false
        val action = event.action
        val eventX = event.x
        val eventY = event.y
        // Measured from the position saved at the last ACTION_DOWN. On ACTION_UP a negative value
        // means the finger moved up.
        val deltaY = eventY - mInitialMotionY
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                mInitialMotionX = eventX
                mInitialMotionY = eventY
                // The margins for the selection holder are built from half the background width
                // plus a touch offset based on the icon size, then stored for setSelection.
                val defaultBarSize = resources.getDimension(R.dimen.bnv_menuitem_bg_width)
                val iconSize = resources.getDimension(R.dimen.bottom_navigation_icon_width)
                val margin = -(iconSize / 2).toInt()
                var xMargin = (eventX - iconSize).toInt()
                var yMargin = (eventY - iconSize).toInt()
                xMargin = min(max(xMargin, margin), margin)
                yMargin = min(max(yMargin, margin), margin)
                val defaultBarMargin = (defaultBarSize / 2).toInt()
                animLeftMargin = defaultBarMargin + xMargin
                animTopMargin = defaultBarMargin + yMargin
            }
            // A press that starts at y=150 and ends at y=30 gives deltaY = -120, which passes the
            // -100 pixel threshold. The scanner does not open while the smart-client tab is
            // current or a web dialog is shown.
            MotionEvent.ACTION_UP -> {
                // a swipe upwards opens the QR scanner
                if (deltaY < -100 && SlitteActivity.getInstance() != null) {
                    if (TabManager.INSTANCE.currentTappId != SlitteActivity.getInstance()!!.smartClientTappId) {
                        val dialogShown = WebDialogWrapper.getInstance()?.isWebDialogShown
                        if (!dialogShown!!) {
                            SlitteActivity.getInstance()!!.openSlidingQRScanner()
                        }
                    }
                }
                // The saved start is reset so that the next gesture measures from its own
                // ACTION_DOWN.
                mInitialMotionX = 0f
                mInitialMotionY = 0f
            }
        }
        return false
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Only the local flag changes. The framework's enabled state is not updated because super is
     * not called.
     */
    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * The activity renders the glyph text to a bitmap. This needs a live activity instance, and no
     * tint is applied to the result.
     */
    fun setIconText(iconText: String) {
        val bimat = SlitteActivity.getInstance()!!.iconAsBitmap(iconText, false, false, null)
        val drawable = BitmapDrawable(resources, bimat)
        iconView.setImageDrawable(drawable)
    }

    /**
     * Only the selected flag is persisted, written as 1 or 0 next to the superclass state.
     */
    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val savedState = SavedState(superState)
        savedState.selected = if (selected) 1 else 0
        return savedState
    }

    /**
     * The state must be a SavedState, because the cast throws for any other type. Only the flag is
     * restored: the tint is not reapplied here, and requestLayout is called afterwards.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        selected = savedState.selected == 1
        requestLayout()
    }

    /**
     * Parcels the selected flag as an int after the BaseSavedState data. Reading must follow the
     * same order.
     */
    private class SavedState : BaseSavedState {
        var selected = 0

        constructor(superState: Parcelable?) :
            super(superState)

        override fun writeToParcel(
            out: Parcel,
            flags: Int,
        ) {
            super.writeToParcel(out, flags)
            out.writeInt(selected)
        }

        override fun toString(): String {
            return "CustomBottomNavigationMenuItem." + SavedState::class.java.simpleName + "{" +
                Integer.toHexString(System.identityHashCode(this)) +
                " selected=" + selected + "}"
        }

        /**
         * The class-loader variant lets BaseSavedState restore a superclass state that needs a
         * specific loader.
         */
        private constructor(parcel: Parcel, loader: ClassLoader?) : super(parcel, loader) {
            readState(parcel)
        }

        private constructor(parcel: Parcel) : super(parcel) {
            readState(parcel)
        }

        /**
         * Both parcel constructors share this reader, so the int is read right after the
         * superclass data, matching writeToParcel.
         */
        private fun readState(parcel: Parcel) {
            selected = parcel.readInt()
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.ClassLoaderCreator<SavedState> = object : Parcelable.ClassLoaderCreator<SavedState> {
                override fun createFromParcel(parcel: Parcel, loader: ClassLoader?) = SavedState(parcel, loader)

                override fun createFromParcel(parcel: Parcel) = SavedState(parcel)

                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }

    /**
     * The change is posted to the main dispatcher, so it runs later even when called from the main
     * thread, and it can be called from any thread.
     */
    fun setTextVisibility(visibility: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            text?.visibility = visibility
            val set = ConstraintSet()
            set.clone(this@CustomBottomNavigationMenuItem.findViewById<ConstraintLayout>(R.id.bnvItemContainer))
            // With the label visible, the icon container's bottom sits 4px above the label's top.
            // Otherwise it attaches to the parent's bottom, since 0 equals
            // ConstraintSet.PARENT_ID.
            if (visibility == View.VISIBLE) {
                set.connect(R.id.bnvItemIconContainer, ConstraintSet.BOTTOM, R.id.bnvItemText, ConstraintSet.TOP, 4)
            } else {
                set.connect(R.id.bnvItemIconContainer, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0)
            }

            set.applyTo(this@CustomBottomNavigationMenuItem.findViewById<ConstraintLayout>(R.id.bnvItemContainer))
        }
    }

    companion object {
        private val TAG: String = CustomBottomNavigationMenuItem::class.java.name

        /**
         * The result is truncated to an int. For example, 15dp at density 2.625 gives 39.375,
         * returned as 39. The context must be non-null.
         */
        fun dpToPx(
            dp: Float,
            context: Context?,
        ): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context!!.resources.displayMetrics,
            ).toInt()
        }
    }
}
