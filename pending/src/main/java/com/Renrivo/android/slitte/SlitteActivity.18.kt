package com.Renrivo.android.slitte

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.hardware.SensorEventListener
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.extensions.canShowScanner
import com.Renrivo.android.slitte.components.CustomBottomNavigationView
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.grpc.PageManager
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.renrivo.javaLogger.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged, OnTappScrollInterface,
    BaseFragmentActivity.IActivityResult, IChaynsWebView.AdContainerListener, SensorEventListener, KeyboardHeightObserver {

    private var customBottomNavigationView: CustomBottomNavigationView? = null
    private var davidMenuCustomView: CustomBottomNavigationView? = null
    var mainLayoutAnimationDone = false
    private var isDavidMenuVisible = false
    private var rlBottomNavigationViewContainer : RelativeLayout? = null

    private var davidMenuLayout : LinearLayout? = null
    private var davidMenuParams : RelativeLayout.LayoutParams? = null

    /**
     * adapt BottomNavigationLayout parameters and adapt the moved davidMenu
     *
     * @param scaleDown states if the animation should show the davidmenu or set the default bottomnavigation
     * @param force runs the animation without duration, even if the david menu is already in the requested state
     */
    fun animateDavidMenu(scaleDown: Boolean, force: Boolean = false) {
        // Without a mail tab there is no david menu to animate.
        if(PageManager.getInstance().mailTab == null) {
            return //has no david-menu so we can return here
        }

        // Nothing animates until the main layout animation has finished.
        if(mainLayoutAnimationDone.not()) {
            return
        }

        // ensure david menu exists
        if(davidMenuLayout == null) {
            createDavidMenu()
        }

        //check if menu items are already initialized
        val menuSize = davidMenuCustomView?.menuItems?.size
        // The menu is rebuilt when it has no items or its first tab has tappID -1. Otherwise the
        // existing items are reused.
        if(menuSize != null && menuSize >= 1) {
            val firstTab = davidMenuCustomView?.menuItems?.get(0)?.tab
            if(firstTab != null && firstTab.tappID == -1) {
                createDavidMenu()
            }
        } else {
            createDavidMenu()
        }

        // Without force, asking for the state the menu is already in does nothing. Force replays
        // the change even when the state is unchanged.
        if((scaleDown == isDavidMenuVisible) && !force) {
            //david menu is already in the requested state so we have nothing to do
            return
        }

        try {
            //transform dimension for animation
            val davidMenuAnimSizeInitial = TypedValue()
            val davidMenuAnimSizeDavid = TypedValue()

            resources.getValue(R.dimen.david_navigation_animation_icon_scale_down, davidMenuAnimSizeInitial ,true)
            resources.getValue(R.dimen.david_navigation_animation_icon_scale_up, davidMenuAnimSizeDavid ,true)

            // With force the duration is 0, so every animator jumps to its end value, but the end
            // listeners still run.
            val animDuration = if (force) 0 else 200

            var startScaleYIcon = davidMenuAnimSizeInitial.float
            var endScaleXIcon = davidMenuAnimSizeInitial.float
            var endScaleYIcon = davidMenuAnimSizeInitial.float

            var bottomNavViewHeightStart : Int // default bottom navigation height
                = resources.getDimensionPixelSize(R.dimen.bottom_navigation_height)

            var bottomNavViewHeightEnd : Int = resources.getDimensionPixelSize(R.dimen.smartclient_bottom_navigation_height)

            // The offset depends on whether the scanner can be shown. At density 2.0 it is 160 px
            // without the scanner and -72 px with it.
            var startTranslationYIconMenu = if(!canShowScanner()) {
                80f * resources.displayMetrics.density
            } else {
                -36f * resources.displayMetrics.density
            }
            // The margins are in dp and are cut to whole pixels further down. At density 1.5, 3 dp
            // gives 4.5, which becomes 4 px.
            var startBottomMarginDavidMenu = 3f * resources.displayMetrics.density
            var endBottomMarginDavidMenu = 39f * resources.displayMetrics.density

            val endTranslationYIconMenu: Float
            val showValue: Int

            // Showing the default bottom navigation swaps the heights and margins. Icons grow from
            // the scale_down size to the scale_up size, and the icon menu moves from 0 to the
            // scanner-dependent offset.
            if(!scaleDown) {
                bottomNavViewHeightStart = resources.getDimensionPixelSize(R.dimen.smartclient_bottom_navigation_height)
                bottomNavViewHeightEnd = resources.getDimensionPixelSize(R.dimen.bottom_navigation_height)

                endScaleYIcon = davidMenuAnimSizeDavid.float
                endScaleXIcon = davidMenuAnimSizeDavid.float

                endBottomMarginDavidMenu = 3f * resources.displayMetrics.density
                startBottomMarginDavidMenu = 39f * resources.displayMetrics.density

                endTranslationYIconMenu = if(!canShowScanner()) {
                    80f * resources.displayMetrics.density
                } else {
                    -36f * resources.displayMetrics.density
                }
                startTranslationYIconMenu = 0.0f

                //show text
                showValue = View.VISIBLE
            } else {
                //hide text
                showValue = View.INVISIBLE

                // When scaling down, icons start at the scale_up size and shrink to the scale_down
                // size, and the icon menu slides back to 0.
                startScaleYIcon = davidMenuAnimSizeDavid.float
                endTranslationYIconMenu = 0.0f
            }

            val heightAnimationList = ArrayList<Animator>()

            var startScaleXIcon = startScaleYIcon

            //set image size
            for (menuItem in customBottomNavigationView?.menuItems!!) {
                if(menuItem != null) {
                    //show text only if the tab allows it
                    if (scaleDown) {
                        // Text follows showValue only for tabs with isShowText. Other tabs get
                        // GONE, so their text takes no space.
                        if(menuItem.tab?.isShowText == true) {
                            menuItem.setTextVisibility(showValue)
                        } else {
                            menuItem.setTextVisibility(View.GONE)
                        }
                    } else {
                        if(menuItem.tab?.isShowText == true) {
                            menuItem.setTextVisibility(showValue)
                        } else {
                            menuItem.setTextVisibility(View.GONE)
                        }
                    }

                    var itemStartScaleYIcon = startScaleYIcon

                    //sites tapp uses its own icon scale
                    if(menuItem.tab?.tappID == 393112) {
                        val davidMenuAnimSizeTapps = TypedValue()
                        resources.getValue(R.dimen.david_navigation_animation_icon_scale_sites_tapp, davidMenuAnimSizeTapps, true)
                        itemStartScaleYIcon = davidMenuAnimSizeTapps.float

                        if(scaleDown) {
                            endScaleYIcon = itemStartScaleYIcon
                            endScaleXIcon = itemStartScaleYIcon
                            itemStartScaleYIcon = startScaleYIcon
                        } else {
                            startScaleXIcon = itemStartScaleYIcon
                        }
                    }

                    val avImgY = ObjectAnimator.ofFloat(menuItem.iconView, "scaleY", itemStartScaleYIcon, endScaleYIcon)
                    // The final scale is pinned again once the animation ends.
                    avImgY.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            menuItem.iconView?.scaleY = endScaleYIcon
                        }
                    })

                    val avImgX = ObjectAnimator.ofFloat(menuItem.iconView, "scaleX", startScaleXIcon, endScaleXIcon)
                    avImgX.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            menuItem.iconView?.scaleX = endScaleXIcon
                        }
                    })

                    heightAnimationList.add(avImgY)
                    heightAnimationList.add(avImgX)

                    // The value carried here becomes the start scale for every later item, so a
                    // start or end scale set for the sites tapp also applies to the icons after
                    // it.
                    startScaleYIcon = itemStartScaleYIcon
                }
            }

            val davidHeightAnimation = ValueAnimator.ofInt(bottomNavViewHeightStart, bottomNavViewHeightEnd)
            davidHeightAnimation.addUpdateListener { valueAnimator ->
                rlBottomNavigationViewContainer?.let {
                    // The params are assigned back so the view lays itself out again with the new
                    // height.
                    val params = it.layoutParams as ConstraintLayout.LayoutParams
                    params.height = valueAnimator.animatedValue as Int
                    it.layoutParams = params
                }

                rlBottomNavigationView?.let {
                    val params = it.layoutParams as RelativeLayout.LayoutParams
                    params.height = valueAnimator.animatedValue as Int
                    it.layoutParams = params
                }
            }

            davidHeightAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {

                    rlBottomNavigationViewContainer?.let {
                        val params : ConstraintLayout.LayoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                        params.height = bottomNavViewHeightEnd
                        it.layoutParams = params
                    }

                    rlBottomNavigationView?.let {
                        val params : RelativeLayout.LayoutParams = it.layoutParams as RelativeLayout.LayoutParams
                        params.height = bottomNavViewHeightEnd
                        it.layoutParams = params
                    }
                }

                // On cancel the height still snaps to its end value, so an interrupted animation
                // never leaves a partial height behind.
                override fun onAnimationCancel(animation: Animator) {

                    rlBottomNavigationViewContainer?.let {
                        val params : ConstraintLayout.LayoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                        params.height = bottomNavViewHeightEnd
                        it.layoutParams = params
                    }

                    rlBottomNavigationView?.let {
                        val params : RelativeLayout.LayoutParams = it.layoutParams as RelativeLayout.LayoutParams
                        params.height = bottomNavViewHeightEnd
                        it.layoutParams = params
                    }

                }
            })
            heightAnimationList.add(davidHeightAnimation)

            val colorIconBitmap = if(ColorManager.getINSTANCE().mode == ColorManager.MODE.DARK) {
                ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_background_dark_mode)
            } else {
                ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_background_light_mode)
            }

            val animBottomDavidMenuMargin = ValueAnimator.ofInt(startBottomMarginDavidMenu.toInt(), endBottomMarginDavidMenu.toInt())

            animBottomDavidMenuMargin.addUpdateListener { valueAnimator ->
                davidMenuParams?.bottomMargin = valueAnimator.animatedValue as Int
                davidMenuLayout?.requestLayout()
            }

            animBottomDavidMenuMargin.addListener(object: AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator) {
                    davidMenuParams?.bottomMargin = endBottomMarginDavidMenu.toInt()
                    davidMenuLayout?.requestLayout()

                    // The flag was already set to the requested state before the set started, so
                    // the menu is hidden only after a collapse has finished sliding.
                    if(isDavidMenuVisible.not()) {
                        davidMenuLayout?.visibility = View.GONE
                    }

                    updateSmartClientBadges(davidBadges)
                }

                // A cancel only snaps the margin to its end value. It neither hides the menu nor
                // updates the badges.
                override fun onAnimationCancel(animation: Animator) {
                    davidMenuParams?.bottomMargin = endBottomMarginDavidMenu.toInt()
                    davidMenuLayout?.requestLayout()
                }
            })
            heightAnimationList.add(animBottomDavidMenuMargin)

            val animValueIconMenu = slidingUpPanelLayout.getAnimate(endTranslationYIconMenu, startTranslationYIconMenu)
            // A null animator is left out, and the other animations still run.
            if(animValueIconMenu != null) {
                heightAnimationList.add(animValueIconMenu)
            }

            val all2DAnimation = AnimatorSet()
            all2DAnimation.duration = animDuration.toLong()

            closeSlidingQRScanner()

            // Dispatchers.Main posts this block rather than running it at once, so
            // isDavidMenuVisible still holds the old state until it runs, and a call made before
            // then passes the check above with that old value.
            CoroutineScope(Dispatchers.Main).launch {
                davidMenuLayout?.setBackgroundColor(colorIconBitmap) //custom_bootom_nav_bar_background

                if(scaleDown) {
                    // The menu must be visible before an expand starts, or its slide-in would not
                    // be seen.
                    davidMenuLayout?.visibility = View.VISIBLE
                }

                isDavidMenuVisible = scaleDown
                all2DAnimation.playTogether(heightAnimationList)
                all2DAnimation.start()
            }
        } catch(e: Exception) {
            // Any failure while building the animations is only logged, and the menu stays as it
            // was.
            Log.w(TAG, e, "Could not animate david-menu")
        }

    }
}
