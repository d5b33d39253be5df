package com.Renrivo.android.slitte

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall
import com.Renrivo.android.chayns.calls.action.general.HotCardActionsCall
import com.Renrivo.android.chayns.calls.action.general.SetLanConfigOnBlePeripheralCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.network.events.OnUserImageChanged
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface, BaseFragmentActivity.IActivityResult,
        IChaynsWebView.AdContainerListener, SensorEventListener,
        KeyboardHeightObserver {


    val currentWebView: IChaynsWebView?
        /**
         * get chayns web view or chayns location web view instance
         *
         * @return chayns web view or chayns location web view or null
         */
        get() = when (val currentFragment = navigationManager.currentFragment) {
            is NewURLFragment -> {
                currentFragment.webView?.run {
                    chaynsWebView
                }
            }
            is ChaynsLocationFragment -> {
                currentFragment.webView?.run {
                    chaynsWebView
                }
            }
            else -> null
        }


    override fun showActionBar() {
    }

    enum class ACTIVITIES(val value: Int) {
        Preferences(0), Push(1)
    }

    fun hotCardsAction(action: HotCardActionsCall.ActionType) {
        when (action) {
            HotCardActionsCall.ActionType.HIDE_HOTCARDS -> {
                // Each call launches on the main dispatcher, so visibility changes run on the UI
                // thread whatever thread calls this.
                CoroutineScope(Dispatchers.Main).launch {
                    alHotCards?.changeVisibility(View.GONE)
                }
            }
            HotCardActionsCall.ActionType.SHOW_HOTCARDS -> {
                CoroutineScope(Dispatchers.Main).launch {
                    val showHotCards: Boolean? = currentWebView?.getShowHotCards()
                    // Hot cards are shown only outside the three excluded tapps, and only when the
                    // web view answers true; a missing web view yields null and hides nothing.
                    if (SlitteApp.currentTappId != smartClientTappId && SlitteApp.currentTappId != cardsTappId && SlitteApp.currentTappId != calendarTappId && showHotCards == true) {
                        alHotCards?.changeVisibility(View.VISIBLE)
                    }
                }
            }
            else -> {}
        }
    }

    fun checkHotCards() {
        // The flag is set before the check runs, even when alHotCards is null.
        SlitteApp.hotCardsChecked = true
        alHotCards?.checkHotCards(this)
    }

    override fun onTappScroll(_scrollY: Int, currentScrollPosition: Int) {
    }


    override fun getScrollY(): Float {
        return 0f
    }


    fun onCameraStateChanged(scannerState: String) {
        // The state is forwarded only when the page has registered the visibility callback.
        if (currentWebView != null && currentWebView?.hasCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED) == true) {
            currentWebView?.tappVisibilityChanged(scannerState)
        }
    }

    private fun reloadTapp() {}

    fun showAccountsMenu() {}
    private fun resetPanelContainerBackground() {}
    fun resetFragmentMargin(mEvent: OnSelectTapEvent) {}
    fun bleWifiScan(setupKey: String?, callback: Callback<Any?>?) {}
    fun bleConnectWifi(setupKey: String?, ssid: String?, security: Int, key: String?, username: String?, password: String?, callback: Callback<BleWifiConnectCall.BleConnectWifiCallResponse>?) {}
    fun bleSetLanConfig(setupKey: String?, activeDhcp: Boolean, ipAddress: String?, defaultGateway: String?, dnsServer: String?, subnetMask: String?, callback: Callback<SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse>?) {}
    fun closeChaynsSiteView() {}

    fun setShowNoSitesView(value: Boolean, apply: Boolean) {
    }

    fun setToolbarBackgroundColor(close: Boolean, checkLocation: Boolean, activity: Activity?) {}
    fun showHideErrorHeader(show: Boolean) {
    }

    fun setBottomNavigationItemsV2(force: Boolean) {}
    inner class MyWebViewClient : WebViewClient() {
        var updateHistoryCallback: ValueCallback<String>? = null
        private var isRedirected = false
        private var didLocationWebViewError = false
    }

    open inner class ChaynsLocationWebChromeClient : WebChromeClient() {
        private var mCallback: CustomViewCallback? = null
        private var mTempCustomView: View? = null
        private var customViewContainer: FrameLayout? = null
        private var mVideoProgressView: View? = null
        private var mOriginalSystemUiVisibility = 0
        var isFullscreen = false

        override fun getDefaultVideoPoster(): Bitmap? {
            // A blank 1×1 ARGB_8888 bitmap is returned instead of null, so the WebView gets this
            // poster rather than falling back to its own.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }

        override fun getVideoLoadingProgressView(): View? {
            // The progress view is inflated on first use and reused for every later video.
            if (mVideoProgressView == null) {
                val inflater: LayoutInflater = this@SlitteActivity.inflater
                // With a null parent, the layout_ attributes on the layout's root element are not
                // applied.
                mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null)
                val text: TextView? = mVideoProgressView?.findViewById(R.id.tvLoading)
                text?.text = TextStrings.ChaynsWebView.VideoLoadingProgress.loading
            }
            return mVideoProgressView
        }

        /**
         * Only one custom view is tracked at a time; a second request is dismissed at once and the
         * first stays in place.
         */
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            super.onShowCustomView(view, callback)
            // if a view already exists then immediately terminate the new one
            if (mTempCustomView != null) {
                callback.onCustomViewHidden()
                return
            }
            isFullscreen = true
            mTempCustomView = view
            callback.onCustomViewHidden()
        }

        override fun onHideCustomView() {
            super.onHideCustomView()
            // With no tracked view there is nothing to remove, so the flag is cleared at once,
            // without the delay used below.
            if (mTempCustomView == null) {
                isFullscreen = false
                return
            }
            // The view is removed and the saved system UI visibility restored only when a
            // container exists.
            if (customViewContainer != null) {
                customViewContainer?.removeView(mTempCustomView)
                mTempCustomView = null
                customViewContainer?.systemUiVisibility = mOriginalSystemUiVisibility
            }
            if (mCallback != null) {
                mCallback!!.onCustomViewHidden()
            }
            // mCallback is dropped even when it was null, so it can never be invoked twice for one
            // custom view.
            mCallback = null

            // Clearing the flag is deferred by 500 ms, so isFullscreen still reads true for that
            // time after the custom view is hidden.
            Handler(Looper.getMainLooper()).postDelayed(Runnable { isFullscreen = false }, 500)
        }
    }

    private fun reOpenIntercom() {}
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    private fun startCollectingBeacons(firstCollectDurationMs: Int?) {}

    @Subscribe
    fun onSelectTabEvent(_event: OnSelectTapEvent) {
    }

    /**
     * select the smart client tab
     */
    fun selectSmartClient(tab: Tab?) {
        // Delegates with false as the first argument.
        selectSmartClient(false, tab)
    }

    @Subscribe
    fun onUserImageChanged(event: OnUserImageChanged) {
    }

    private fun handleBeaconNotification(intent: Intent) {
    }

    /**
     * method to reload app when switching to another chayns account
     */
    fun reloadOnSwitchedAccount(renewedToken: Boolean) {}

    companion object {
        internal var UIHandler: Handler? = null
        private var shouldFinishOnNextDuplicateCreate = false
        private var instance: SlitteActivity? = null
        var BOTTOM_TAPPS: String = ""
        var BOTTOM_TAPPS_LIST: String = ""
        var BOTTOM_TAPPS_STYLE: String = ""
        var BOTTOM_SELECTED_TAPP: String = ""
        var MIN_NUMBER_BOTTOM_TAPPS = 0

        @JvmStatic
        fun getInstance(): SlitteActivity? {
            return instance
        }

        @JvmStatic
        fun runOnUI(runnable: Runnable) {
            // The handler is created lazily on the main looper. The runnable is always posted, so
            // even from the main thread it runs later, not inline.
            if (UIHandler == null) UIHandler = Handler(Looper.getMainLooper())
            UIHandler?.post(runnable)
        }

        @JvmStatic
        fun isFirstTabSelected(): Boolean {
            // True only when the tapp id held by TabManager equals SlitteApp.firstTappId.
            return TabManager.INSTANCE.currentTappId == SlitteApp.firstTappId
        }

        @JvmStatic
        fun finishOnNextDuplicateCreate() {
            // Only sets the flag; nothing is finished here.
            shouldFinishOnNextDuplicateCreate = true
        }
    }
}
