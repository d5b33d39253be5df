package com.Renrivo.android.slitte

import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.hardware.SensorEventListener
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.components.AccountsMenu
import com.Renrivo.android.slitte.components.CustomBottomNavigationView
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.grpc.PageManager
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.web.IChaynsWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged,
    OnTappScrollInterface, BaseFragmentActivity.IActivityResult, IChaynsWebView.AdContainerListener,
    SensorEventListener, KeyboardHeightObserver {
    private var tvHeader: TextView? = null
    private var tvHeaderName: TextView? = null
    private var headerLogo: ImageView? = null
    private var rlHeaderContainer: RelativeLayout? = null
    private var rlHeaderContainerBorder: View? = null
    private var accountsMenu: AccountsMenu? = null
    var davidMenuCustomView: CustomBottomNavigationView? = null
    private var davidMenuParams: RelativeLayout.LayoutParams? = null
    private var davidMenuLayout: LinearLayout? = null
    var davidMenuCurrentIndex = 0
    private var isScreenSmall = false
    private val runnable: Runnable

    private fun createDavidMenu() {
        // Without a mail tab the menu is never built, and any existing menu layout is left
        // untouched.
        if (PageManager.instance.mailTab == null) return
        // Only the main user gets this menu. A null accounts menu counts as not the main user.
        if (accountsMenu?.isMainUser ?: false) {
            // Creating the DavidMenu
            val items: ArrayList<Tab> = if (PageManager
                    .instance
                    .getNavigationItemById(smartClientTappId)?.childs != null
            ) {
                    PageManager.instance.getNavigationItemById(smartClientTappId)?.childs as ArrayList<Tab>
            } else {
                arrayListOf()

            }
            // Pads the list with hidden tabs up to the bottom tab count, or 8 when that is null.
            // For example, 5 children and no bottom tabs give 3 hidden tabs. More children than
            // slots gives a negative count, and nothing is trimmed.
            val addLeerCount = (
                    SlitteApp.chaynsBottomTabs?.size ?: 8
                    ) - items.size

            if (1 <= addLeerCount) {
                for (i in 1..addLeerCount) {
                    val leertabs = Tab()
                    leertabs.showTab = false
                    items.add(leertabs)
                }
            }
            CoroutineScope(Dispatchers.Main).launch {
                if (davidMenuLayout != null) {
                    // Removes the previous menu layout so that rebuilding does not stack a second
                    // bar inside rlMainContent.
                    rlMainContent.removeView(davidMenuLayout)
                }
                davidMenuLayout = LinearLayout(this@SlitteActivity)
                davidMenuCustomView = CustomBottomNavigationView(
                    this@SlitteActivity,
                    items, false, false, false
                )
                // Restores the stored index so a rebuilt menu keeps the previously selected item.
                davidMenuCustomView?.selectionIndex = davidMenuCurrentIndex
                davidMenuLayout?.addView(
                    davidMenuCustomView,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                )
                // Background colour depends on dark mode
                val backgroundColor = if (ColorManager.getINSTANCE().mode == ColorManager.MODE.DARK) {
                    ContextCompat.getColor(
                        this@SlitteActivity,
                        R.color.custom_bootom_nav_bar_background_dark_mode
                    )
                } else {
                    ContextCompat.getColor(
                        this@SlitteActivity,
                        R.color.custom_bootom_nav_bar_background_light_mode
                    )
                }
                davidMenuLayout?.setBackgroundColor(backgroundColor)
                davidMenuLayout?.orientation = LinearLayout.HORIZONTAL
                val height = this@SlitteActivity.resources.getDimensionPixelSize(
                    R.dimen.david_menu_height
                )
                davidMenuParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    height
                )
                // The negative margin pushes the bar 10dp past the parent's bottom edge. At
                // density 3 this is -30px.
                davidMenuParams?.bottomMargin =
                    (-10 * this@SlitteActivity.resources.displayMetrics.density).toInt()
                davidMenuParams?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                // Only the horizontal padding is set to 10dp. The existing top and bottom padding
                // are kept.
                davidMenuLayout?.setPadding(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10F,
                        this@SlitteActivity.resources.displayMetrics
                    ).toInt(),
                    davidMenuLayout?.paddingTop ?: 0,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10F,
                        this@SlitteActivity.resources.displayMetrics
                    ).toInt(),
                    davidMenuLayout?.paddingBottom ?: 0
                )
                LoginManager.instance.updateSmartClientBadges()
                // The layout is added hidden, so building the menu alone never shows it.
                davidMenuLayout?.visibility = View.GONE

                rlMainContent.addView(davidMenuLayout, davidMenuParams)

            }
        }
    }

    private fun setHeaderName(name: String) {
        if (tvHeaderName == null) tvHeaderName = findViewById(R.id.tvHeaderName)
        runOnUI {
            tvHeaderName?.text = name
        }
        // Measures name itself rather than the view's text, so the width does not depend on the
        // text update above having run.
        tvHeaderName?.post {
            val width = (55 * Resources.getSystem().displayMetrics.density).toInt() // 55dip padding for the card view
            val bounds = Rect()
            if (tvHeaderName?.paint != null) {
                tvHeaderName?.paint?.getTextBounds(name, 0, name.length, bounds)
            }
            // The card is the text width plus 55dp. For example, 200px of text at density 2 gives
            // 310px.
            val cardWidth = bounds.width() + width
            cvHeaderTextBackground.layoutParams?.width = cardWidth
        }
    }

    var headerSelectedTabId: Int? = null
    private fun setHeaderText(text: String, selectedTapp: Int) {
        // Repeated calls for the same tapp id are ignored, even if the text differs. The first
        // call always applies.
        if (headerSelectedTabId == null || headerSelectedTabId != selectedTapp)
            headerSelectedTabId = selectedTapp
        else return
        if (tvHeader == null) tvHeader = findViewById(R.id.tvHeader)
        if (headerLogo == null) headerLogo = findViewById(R.id.headerLogo)
        runOnUI {
            tvHeader?.contentDescription = "$selectedTapp"
            tvHeader?.text = text
            // Empty text leaves the header information as it was.
            if (text.isNotEmpty()) showHeaderInformation(true, false)
        }
    }

    fun setHeaderTextColor(textColor: Int) {
        if (tvHeader == null) tvHeader = findViewById(R.id.tvHeader)
        if (tvHeaderName == null) tvHeaderName = findViewById(R.id.tvHeaderName)
        runOnUI {
            tvHeader?.setTextColor(textColor)
            tvHeaderName?.setTextColor(textColor)
        }
    }

    fun setHeaderBackground(backgroundColor: Int, bottomBorderColor: Int) {
        if (rlHeaderContainer == null) rlHeaderContainer = findViewById(R.id.rlHeaderContainer)
        if (rlHeaderContainerBorder == null) rlHeaderContainerBorder = findViewById(R.id.bottomHeaderBorder)
        runOnUI {
            setHeaderVisibility()
            rlHeaderContainer?.setBackgroundColor(backgroundColor)
            rlHeaderContainerBorder?.setBackgroundColor(bottomBorderColor)
        }
    }

    fun getRunnable(): Runnable {
        return runnable
    }

    private fun isViewSameColor(
        v: View,
        compareColor: Int
    ): Boolean {
        // Returns false when there is no background. A background that is not a ColorDrawable
        // yields null, which never equals an Int.
        val backgroundColor = (v.background ?: return false)
        val viewColor = if (backgroundColor is ColorDrawable) {
            backgroundColor.color
        } else {
            null
        }

        return viewColor == compareColor
    }

    private fun setHeaderVisibility() {
        // Does nothing until rlHeaderContainer has been looked up by one of the setters.
        if (rlHeaderContainer == null) return
        runOnUI {
            // The header shows only on screens that are not small, and never for the smart client
            // or calendar tapps.
            if (!isScreenSmall && TabManager.INSTANCE.currentTappId != smartClientTappId && TabManager.INSTANCE.currentTappId != resources.getInteger(
                    R.integer.calendar_tappid
                )
            ) rlHeaderContainer?.visibility = View.VISIBLE else rlHeaderContainer?.visibility =
                View.GONE
        }
    }

    /**
     * Updates the header visibility and resizes the fragment header, except for the smart client and calendar tapps.
     */
    fun showHideOfflineHeader() {
        if (rlHeaderContainer == null) rlHeaderContainer = findViewById(R.id.rlHeaderContainer)
        if (rlHeaderContainerBorder == null) rlHeaderContainerBorder = findViewById(R.id.bottomHeaderBorder)
        runOnUI {
            setHeaderVisibility()
            if (navigationManager.currentFragment is NewURLFragment
            ) {
                // A fragment with a null tab has a null tappID, which matches neither id, so the
                // header is resized with true.
                if ((navigationManager.currentFragment as NewURLFragment).tab?.tappID != smartClientTappId &&
                    (navigationManager.currentFragment as NewURLFragment).tab?.tappID != resources.getInteger(R.integer.calendar_tappid)
                ) {
                    (navigationManager.currentFragment as NewURLFragment).resizeFragmentHeader(true)
                } else {
                    (navigationManager.currentFragment as NewURLFragment).resizeFragmentHeader(false)
                }
            }
        }
    }
}
