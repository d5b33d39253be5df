package com.Renrivo.android.slitte

import android.animation.ValueAnimator
import android.content.Intent
import android.hardware.SensorEventListener
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.extensions.canShowScanner
import com.Renrivo.android.helpers.SlitteURLHelper
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.smartclient.Email
import com.Renrivo.android.slitte.smartclient.EmailActionObject
import com.Renrivo.android.slitte.web.IChaynsWebView
import java.util.HashMap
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

    private var bottomMarginValueAnimator: ValueAnimator? = null
    private var wasSmartClientTokenExpired: Boolean = false
    private var chaynsSiteViewColor: String? = null
    private var chaynsSiteColorMode: ColorManager.MODE? = null
    private var chaynsSiteViewCreated: Boolean = false
    private var currentSiteId: String? = null
    private var centerIcon: ImageView? = null
    private var isAccountSwitched: Boolean = false
    private var isKeyboardOpen: Boolean = false

    private fun openDavid3Location(
        inApp: Boolean,
        folderEntryId: String?,
        params: String?
    ) {
        // Nothing opens unless the user is logged in and the smart client tapp exists.
        if (!LoginManager.getInstance().isLoggedIn) return
        val tapp = TabManager.INSTANCE.getTapp(smartClientTappId) ?: return
        // A refreshed token clears the expired flag, so opening works again after a renewal.
        if (wasSmartClientTokenExpired && !LoginManager.getInstance().isWebTokenExpired) {
            wasSmartClientTokenExpired = false
        }
        // While the flag stays set, calls do nothing until the token is valid again.
        if (!wasSmartClientTokenExpired) {
            val davidSiteId = SlitteApp.getDefaultServer()
            // An empty or null entry id keeps the placeholder; "42" becomes "/folders/42".
            val folderId = if (TextUtils.isEmpty(folderEntryId)) null else "/folders/$folderEntryId"
            val urlRule = SlitteURLHelper.checkAndCorrectUrl(
                tapp.url,
                null,
                arrayOf(
                    Pair("##davidSiteId##", davidSiteId ?: "##davidSiteId##"),
                    Pair("##folderId##", folderId ?: "##folderId##")
                ),
                true
            )
            val tappServer = TabManager.INSTANCE.getTapp(smartClientTappId)
            tappServer?.url = urlRule
            val event = OnSelectTapEvent(
                smartClientTappId,
                params,
                OnSelectTapEvent.TapEventType.TAPPID,
                false,
                false,
                false
            )
            // Records the token state at dispatch, so the next call is skipped if it has expired
            // by then.
            wasSmartClientTokenExpired = LoginManager.getInstance().isWebTokenExpired || false
            // Even with zero delay, the selection runs only after the current main-thread message
            // finishes.
            Handler(Looper.getMainLooper())
                .postDelayed({ onSelectTabEvent(event) }, 0L)
        }
    }

    private fun handleOpenEmail(intent: Intent) {
        val mailId = intent.getStringExtra("NOTIFICATION_EMAIL_ID")
        val siteId = intent.getStringExtra("NOTIFICATION_SERVER_SITEID")
        val folderId = intent.getStringExtra("NOTIFICATION_FOLDER_ID")
        intent.getStringExtra("NOTIFICATION_PERSON_ID") // Not used
        // Clears the activity intent so later reads of it no longer carry these notification
        // extras.
        setIntent(null)
        // All three extras are required; otherwise nothing is opened.
        if (mailId != null && siteId != null && folderId != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                openEmail(siteId, folderId, mailId, null)
            }, 200L)

        }
    }

    fun openEmail(siteId: String, folderId: String?, mailId: String?, type: String?) {
        var url = "https://chayns.de/david/$siteId/folders/$folderId"
        var rest = ""
        // With mailId "5" and type "x", rest becomes "id=5&type=x"; with neither, rest stays
        // empty.
        if (mailId != null || type != null) {
            if (mailId != null) {
                rest += "id=$mailId"
            }
            if (type != null) {
                if (!rest.endsWith("?")) {
                    rest += "&"
                }
                rest += "type=$type"
            }
        }
        url += rest

        val david3fragment =
            navigationManager.getFragmentById(smartClientTappId)

        // Des hier is für die action wenn du von außerhalb der App auf eine Notification klickst
        // und das fenster schon offen ist.

        if (david3fragment is NewURLFragment) {
            // The web view is touched only on the UI thread.
            runOnUiThread {
                val webview = david3fragment.webView
                if (webview != null) {
                    val mailActionCallback = webview.getMailActionCallback()
                    // A page that registered a mail callback gets the mail pushed to it instead of
                    // a reload.
                    if (mailActionCallback != null) {
                        val jsonObject: MutableMap<String, Any> = HashMap()
                        jsonObject["mailPush"] = EmailActionObject(siteId, Email(mailId, folderId, type))
                        mailActionCallback.callback(jsonObject)
                    } else {
                        val headers: MutableMap<String, String> = HashMap()
                        val token = LoginManager.getInstance().getWebToken()
                        // The bearer header is sent only while a web token is present.
                        if (token != null) {
                            headers["Authorization"] = "Bearer $token"
                        }
                        headers["X-mychanys"] = "7214"
                        headers["hotCardsLayoutHeight"] =
                            calculateCardsLayoutHeight(true).toString()
                        webview.loadUrl(url, headers)
                    }
                }
                // Brings the smart client to the front if the mail was opened behind it.
                if (!isSmartClientVisible) {
                    selectSmartClient(tab = null)
                }
            }
        } else {
            // Without a NewURLFragment, the mail opens through openDavid3Location after 2 s, with
            // rest passed as params.
            Handler(Looper.getMainLooper()).postDelayed({
                animateDavidMenu(true)
                openDavid3Location(false, folderId, rest)
            }, 2000L)
        }
    }

    val isChaynsSiteViewCreated: Boolean
        get() = navigationManager.isChaynsLocationFragmentCreated

    fun setChaynsSiteViewCreated(chaynsSiteViewCreated: Boolean) {
        this.chaynsSiteViewCreated = chaynsSiteViewCreated
    }

    /**
     * Updates the bottom margin of the fragment container based on various conditions.
     *
     * @param margin            The desired bottom margin for the fragment container; it is recalculated
     *                          when negative or when the keyboard is closed.
     * @param animate           Indicates whether the margin update should be animated.
     * @param navigationPercent Slide offset of the navigation that scales the calculated margins. */
    fun updateFragmentBottomMargin(
        margin: Int = -1,
        animate: Boolean = false,
        navigationPercent: Float = 0f
    ) {
        var bottomMargin = margin
        // Without RelativeLayout params the margin is left as it is.
        val params = rlFragmentContainer.layoutParams as? RelativeLayout.LayoutParams ?: return
        var hotCardMargin: Int? = null
        // A given non-negative margin is kept only while the keyboard is open; otherwise it is
        // recalculated.
        if (bottomMargin < 0 || !isKeyboardOpen) {
            // The offset falls from 1 to 0 as the navigation slides; navigationPercent 0.25 gives
            // 0.75.
            val dynamicTopOffset = if (!slidingUpPanelLayout.isScannerFullWidth && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                1 - navigationPercent
            } else 1f

            val hasIC = shouldDisplayScanner()

            val icMargin = if (hasIC)
                (
                        resources.getDimension(R.dimen.fragment_bottom_margin_infocenter) *
                                dynamicTopOffset
                        ).toInt()
            else 0

            val smartClientNavSpacing =
                resources.getDimensionPixelSize(R.dimen.smartclient_bottom_navigation_height) -
                        (resources.displayMetrics.density * 3f).toInt()

            // Total is the base height, plus the smart client spacing when it is visible, plus the
            // scanner and hot card offsets.
            bottomMargin = resources.getDimensionPixelSize(R.dimen.bottom_navigation_height).let { base ->
                if (isSmartClientVisible) base + smartClientNavSpacing else base
            }

            var hotCardHeightOffset = 0
            if (alHotCards != null) {
                if (alHotCards!!.visibility == View.VISIBLE &&
                    isChaynsSiteViewVisible &&
                    currentWebView?.showHotCards == true
                ) {
                    val headerHeight = resources.getDimension(R.dimen.hotcard_header_height)
                    val topSpacing = resources.getDimension(R.dimen.hotcard_top_margin)
                    // Header 60 px, top margin 12 px and offset 0.5 give 24 px.
                    hotCardHeightOffset = ((headerHeight - topSpacing) * dynamicTopOffset).toInt()
                }
            }
            // The hot cards are lifted by the info center margin
            hotCardMargin = icMargin
            bottomMargin += icMargin + hotCardHeightOffset
        }

        // The previous animator is stopped and stripped of listeners first, so two animations
        // never write the margin at once.
        CoroutineScope(Dispatchers.Main).launch {
            bottomMarginValueAnimator?.cancel()
            bottomMarginValueAnimator?.removeAllListeners()
            bottomMarginValueAnimator?.removeAllUpdateListeners()
            if (animate) {
                bottomMarginValueAnimator =
                    ValueAnimator.ofInt(params.bottomMargin, bottomMargin).apply {
                        this.setDuration(300)
                        this.addUpdateListener {
                            params.bottomMargin = it.animatedValue as Int
                            rlFragmentContainer.layoutParams = params
                        }
                        start()
                    }
            } else {
                params.bottomMargin = bottomMargin
                rlFragmentContainer.layoutParams = params
                rlFragmentContainer.requestLayout()
            }

            // hotCardMargin is null when the given margin was kept, and the hot cards are then
            // left unchanged.
            hotCardMargin?.let { alHotCards?.updateBottomMargin(it) }
        }
    }

    private fun shouldDisplayScanner(): Boolean {

        // The scanner needs the sliding QR scanner enabled, plus either canShowScanner or a
        // current tapp other than the smart client.
        if (this.canShowScanner() || TabManager.INSTANCE.currentTappId != smartClientTappId) {
            if (SlitteApp.isEnableSlidingQrScanner() == true) {
                return true
            }
        }

        return false
    }

    fun onLocationAnimationInStart() {
        if (navigationManager.chaynsLocationFragment?.isStickyLocation != true) {
            centerIcon = navigationManager.chaynsLocationFragment?.centerIcon
            centerIcon?.visibility = View.VISIBLE
        }

        getChaynsViewIcon(currentSiteId)
        chaynsSiteViewCreated = true

        // After 10 s the center icon and the progress bar are hidden whether loading finished or
        // not.
        Handler(Looper.getMainLooper()).postDelayed({
            centerIcon?.visibility = View.GONE
            pbChaynsWebview?.visibility = View.GONE
        }, 10000L)

        updateFragmentBottomMargin()
    }

    fun onLocationAnimationOutStart() {
        chaynsSiteViewCreated = false

        // The reload for an account switch waits until the location view closes; resetting the
        // flag makes it run once.
        if (isAccountSwitched) {
            forceReloadTapp(SlitteApp.getFirstTappId())
            isAccountSwitched = false
        }

        updateFragmentBottomMargin()
    }

    fun onLocationAnimationInEnd() {
        runOnUiThread {
            val currentFragment = navigationManager.currentFragment
            hideWaitCursor()
            var color = 0
            if (currentFragment is ChaynsLocationFragment) {
                chaynsSiteColorMode =
                    if ((navigationManager.currentFragment as? ChaynsLocationFragment)?.fragmentTappId == resources.getInteger(
                            R.integer.david3_tappid
                        )
                    ) {
                        if (SlitteApp.isDarkModeOn(
                                instance
                            )
                        ) ColorManager.MODE.DARK else ColorManager.MODE.LIGHT
                    } else {
                        (navigationManager.currentFragment as? ChaynsLocationFragment)?.colorMode
                            ?: ColorManager.MODE.LIGHT
                    }
                chaynsSiteViewColor =
                    (navigationManager.currentFragment as? ChaynsLocationFragment)?.chaynsSiteMainColor

                // The fragment is marked shown 500 ms after the animation ends.
                Handler(Looper.getMainLooper()).postDelayed({
                    currentFragment.isShown = true
                }, 500)
            }
            chaynsSiteColorMode = ColorManager.getINSTANCE().mode
            navigationManager.isShowLocation = true
            if (navigationManager.chaynsLocationFragment?.view != null &&
                navigationManager.chaynsLocationFragment?.view?.visibility == View.VISIBLE &&
                navigationManager.chaynsLocationFragment?.isStickyLocation == false
            ) {
                // Hide the info center while a non-sticky location view is visible
                navigationManager.hideInfoCenterFragment()
            }
            animateDavidMenu(false)
            // The light color is the default; the dark one is used only in DARK mode.
            color = ContextCompat.getColor(
                this@SlitteActivity,
                R.color.custom_bootom_nav_bar_background_light_mode
            )
            if (chaynsSiteColorMode == ColorManager.MODE.DARK) {
                // set new colors after animation
                color = ContextCompat.getColor(
                    this@SlitteActivity,
                    R.color.custom_bootom_nav_bar_background_dark_mode
                )
            }
            CoroutineScope(Dispatchers.Main).launch {
                window.navigationBarColor = color
            }
        }
    }

    companion object {
        @JvmStatic
        var instance: SlitteActivity? = null
            private set
    }
}
