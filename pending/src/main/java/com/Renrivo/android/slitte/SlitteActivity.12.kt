package com.Renrivo.android.slitte

import android.hardware.SensorEventListener
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.components.AccountsMenu
import com.Renrivo.android.slitte.data.model.MyChaynsPushData
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.MyChaynsPushManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.qrscanner.LocationAutoLoginHelper
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.Renrivo.android.slitte.web.call.ChaynsScreenRecordingFactory
import com.renrivo.android.tobittextlib.TobitTextLib
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogstashData
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SlitteActivity :
        BaseFragmentActivity(),
        BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface,
        BaseFragmentActivity.IActivityResult,
        IChaynsWebView.AdContainerListener,
        SensorEventListener,
        KeyboardHeightObserver {
    private var _colorMode: String? = null
    private var accountsMenu: AccountsMenu? = null
    private var activityPaused: Boolean = false
    private var additionParam: String? = null
    private var chaynsSiteColorMode: ColorManager.MODE? = null
    private var externalUrl: String? = null
    private var chaynsSiteViewColor: String? = null
    private var createChaynsSiteOnNextResumeBundle: Bundle? = null
    private var currentQrCode: String? = null
    private var currentSiteId: String? = null
    private var differentLocation: Boolean = false
    private var lastBundle: Bundle? = null
    private var lastIntercomBundle: Bundle? = null
    private var rlBottomNavigationViewContainer: RelativeLayout? = null
    private var showLocationOutAnimation = false
    private var showNoSitesView = false
    private var login = false
    private var noPushNotification: Boolean = false
    private var forceSelectLocation: Boolean = false
    private var centerIcon: ImageView? = null
    private var headers: HashMap<String, String?>? = null
    private var wasIntercomTokenExpired: Boolean = false
    private var wasLocationTokenExpired: Boolean = false

    private var checkTutorial: Boolean = false

    /**
     * Stores the bundle of the intercom thread and checks the web token.
     *
     * @return true if the token is expired and loading the thread has to wait
     */
    fun setLastIntercomBundle(bundle: Bundle): Boolean {
        lastIntercomBundle = bundle
        return if (LoginManager.getInstance().isWebTokenExpired) {
            val viewId = bundle.getString("VIEW_ID")
            Log.w(
                TAG,
                "Token expired. Prevent loading Intercom Thread.",
                LogstashData().setPersonId(LoginManager.getInstance().currentPersonId
                        ?: "null").add("viewId", viewId)
            )
            renewTokenActions(true, isIntercom = true)
            true
        } else {
            renewTokenActions()
            false
        }
    }

    /**
     * Handles all steps to open a chayns location (new page or tapp parameters)
     *
     * @param bundle Bundle
     */
    fun createChaynsSiteView(bundle: Bundle?) {
        Log.v(TAG, "createChaynsSiteView")
        if (bundle == null) return

        if (activityPaused) {
            Log.v(TAG, "Opted out of createChaynsSiteView() because activity is paused.")
            return
        }
        // Nothing is opened without an external URL, so all state below stays untouched.
        if (bundle.getString("INTENT_EXTRA_URL_EXTERN") == null) return

        // A pending QR code is forwarded to the location through the bundle.
        if (!TextUtils.isEmpty(currentQrCode)) bundle.putString(
            "SITE_TAPP_QRCODE",
            currentQrCode
        )

        lastBundle = bundle
        login = bundle.getBoolean("INTENT_LOGIN")
        accountsMenu?.hide()
        // For a logged-in open with an expired token, a non-sticky location is not loaded now; it
        // is retried from lastBundle after the delayed renewal. A sticky location keeps loading
        // and only triggers an immediate renewal run.
        if (LoginManager.getInstance().isWebTokenExpired && login) {
            // Calling chaynsLocationUrl with expired token -> set flag
            if (!bundle.getBoolean("BUNDLE_STICKY_LOCATION", false)) {
                Log.w(
                    TAG,
                    "Token expired. Prevent loading Location.",
                    LogstashData().setPersonId(LoginManager.getInstance().currentPersonId
                            ?: "null").add("siteId", bundle.getString("INTENT_SITEID"))
                )
                renewTokenActions(true, isLocation = true)
                return
            } else {
                Log.w(
                    TAG,
                    "Token expired. Prevent loading SmartClient.",
                    LogstashData().setPersonId(LoginManager.getInstance().currentPersonId ?: "null")
                )
                renewTokenActions()
            }
        } else {
            renewTokenActions()
        }

        ChaynsScreenRecordingFactory.getInstance().currentChaynsLocationWebview = bundle
        externalUrl = bundle.getString("INTENT_EXTRA_URL_EXTERN")
        additionParam = bundle.getString("TAPP_ADDITIONAL_PARAM")
        // currentSiteId still holds the previous site here because it is overwritten further down,
        // so this comparison must stay above that assignment. differentLocation is only updated
        // when the location fragment already exists.
        if (navigationManager.isChaynsLocationFragmentCreated) {
            if (!TextUtils.isEmpty(currentSiteId) && currentSiteId == bundle.getString(
                    "INTENT_SITEID"
                )
            ) {
                differentLocation = false
                bundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false)
            } else {
                differentLocation = true
            }
        }
        showLocationOutAnimation = bundle.getBoolean("BUNDLE_SHOW_ANIMATION_OUT", true)
        _colorMode = bundle.getString("INTENT_COLOR_MODE")
        chaynsSiteViewColor = bundle.getString("INTENT_MAIN_COLOR")
        currentSiteId = bundle.getString("INTENT_SITEID")
        val isUpdateForTheToolbar = bundle.getInt("INTENT_FRAGMENT_TAPPID") != smartClientTappId
        val myChaynsPushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(currentSiteId)
        // && binds tighter than ||, so this reads (color and mode both set) or (smart client
        // tapp). The smart client tapp always takes this branch, even with null colors.
        if (chaynsSiteViewColor != null && _colorMode != null || !isUpdateForTheToolbar) setBackgroundColor(
            _colorMode,
            isUpdateForTheToolbar
        ) else if (myChaynsPushData != null) {
            // The push data color is prefixed with '#' before it is stored, so it is kept without
            // one.
            chaynsSiteViewColor = "#" + myChaynsPushData.color
            bundle.putString("INTENT_MAIN_COLOR", chaynsSiteViewColor)
            setBackgroundColor(myChaynsPushData.colorMode.toString(), isUpdateForTheToolbar)
        } else {
            chaynsSiteColorMode = ColorManager.getINSTANCE().mode
            val color = ColorManager.getINSTANCE().getColor(1.0f)
            try {
                // The mask drops the alpha byte and %06X zero-pads, e.g. 0xFF0000FF becomes
                // "#0000FF".
                chaynsSiteViewColor = String.format(
                    "#%06X",
                    0xFFFFFF and color
                )
                setBackgroundColor(chaynsSiteColorMode?.ordinal.toString(), isUpdateForTheToolbar)
                bundle.putString("INTENT_MAIN_COLOR", chaynsSiteViewColor)
            } catch (e: Exception) {
                Log.e(TAG, e, "createChaynsSiteView: String.format")
            }
        }
        WebDialogWrapper.getInstance()?.setWebViewDialogServerUrl()

        // Captures the previous showNoSitesView before the next call clears it.
        checkTutorial = showNoSitesView
        setShowNoSitesView(false, true)

        noPushNotification = bundle.getBoolean("INTENT_NOPUSHNOTIFICATION")
        forceSelectLocation = bundle.getBoolean("BUNDLE_FORCE_SELECT_LOCATION")
        // Headers are rebuilt on every call. Authorization is only added when a token exists, and
        // chayns-login mirrors the bundle's login flag.
        headers = hashMapOf()
        val token = LoginManager.getInstance().currentToken
        headers?.let {
            if (token != null) {
                it["Authorization"] = "Bearer $token"
            }
            it["X-mychanys"] = "7214"
            it["chayns-login"] = if (login) "1" else "0"
            it["Accept-Language"] = TobitTextLib.getAppLang()
        }

        externalUrl = bundle.getString("INTENT_EXTRA_URL_EXTERN")
        if (externalUrl == null) return
        bundle.putBoolean("INTENT_ASYNC_LOAD_URL", true)
        Log.v(TAG, "Opening location")
        val tapp = bundle.getString("TAPP_ID")
        // Only a non-empty TAPP_ID leads to the main account switch.
        if (tapp != null && tapp.isNotEmpty()) {
            switchingToMainAccount(bundle.getBoolean("BUNDLE_PREVENT_SWITCH", false))
        }
        // Runs on the IO dispatcher alongside the fragment handling below; nothing waits for it.
        CoroutineScope(Dispatchers.IO).launch {
            LocationAutoLoginHelper.loadAutoLoginSiteIds(this@SlitteActivity)
        }
        handleLocationFragment(bundle)
        // A push entry is created for the site only on login, when pushes are not suppressed and
        // none exists yet.
        if (login && !noPushNotification && !MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(
                currentSiteId
            )
        ) {
            val pushContents = MyChaynsPushContents()
            pushContents.isEnabled = true
            pushContents.siteId = currentSiteId
            MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(MyChaynsPushData(pushContents), null)
        }
    }

    fun renewTokenActions(
        activate: Boolean = false,
        isIntercom: Boolean = false,
        isLocation: Boolean = false
    ) {
        // The handler lives in the companion object, so all instances share it. It is bound to the
        // looper of the first caller, or the main looper if that thread has none.
        if (expireTokenActionHandler == null) {
            expireTokenActionHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        }
        // Activating cancels any pending run, so only the latest delayed retry survives. Intercom
        // and location flags are exclusive; with neither set, both keep their values.
        if (activate) {
            expireTokenActionHandler?.removeCallbacks(renewTokenRunnable)
            if (isIntercom) {
                wasIntercomTokenExpired = true
                wasLocationTokenExpired = false
            } else if (isLocation) {
                wasLocationTokenExpired = true
                wasIntercomTokenExpired = false
            }
            expireTokenActionHandler?.postDelayed(
                renewTokenRunnable,
                5000
            )
        } else {
            expireTokenActionHandler?.let { handler -> handler.post(renewTokenRunnable) }
        }
    }

    /**
     * Runs either immediately or 5000 ms after an expired token. While the activity is alive it
     * passes the stored intercom bundle to the chat fragment and retries whichever load was
     * flagged. The flags are cleared afterwards in every case, including when the activity is no
     * longer alive.
     */
    private var renewTokenRunnable = Runnable {
        if (isAlive) {
            lastIntercomBundle?.let { (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_INTERCOM) as? IChatFragment)?.handleIntercomThread(
                it,
                true
            ) }
            // setLastIntercomBundle checks the token again and, if it is still expired, schedules
            // another delayed run.
            if (wasIntercomTokenExpired) setLastIntercomBundle(lastIntercomBundle!!)
            if (wasLocationTokenExpired && lastBundle != null) openChaynsLocation(
                lastBundle!!
            )
        }
        wasLocationTokenExpired = false
        wasIntercomTokenExpired = false
    }

    /**
     * While paused, the bundle is kept for the next resume instead of touching fragments.
     */
    private fun handleLocationFragment(bundle: Bundle) {
        if (activityPaused) {
            Log.v(TAG, "Opted out of handleLocationFragment() because activity is paused")
            createChaynsSiteOnNextResumeBundle = bundle
            return
        }
        createChaynsSiteOnNextResumeBundle = null
        // Writes the resolved external URL back so the fragment reads the same URL that was stored
        // here.
        bundle.putString("INTENT_EXTRA_URL_EXTERN", externalUrl)
        val stickyLocation = bundle.getBoolean("BUNDLE_STICKY_LOCATION", false)
        runOnUiThread {
            // An existing non-sticky location fragment is reused. For the same site with the first
            // tapp showing, only the tapp is switched through JavaScript; otherwise the location
            // URL is reloaded.
            if (isChaynsSiteViewCreated && !stickyLocation) {
                navigationManager.showHideChaynsLocationFragment(
                    SlitteApp.getFirstTappId(),
                    true
                )
                navigationManager.chaynsLocationFragment?.let {
                    it.setCustomDomain(bundle.getString("BUNDLE_CUSTOM_DOMAIN", null))
                }
                hideChaynsLogo()
                onLocationAnimationInStart()
                if (navigationManager.chaynsLocationFragment?.siteId == currentSiteId && SlitteApp.getCurrentTappId() == SlitteApp.getFirstTappId()) {
                    bundle.getString("TAPP_ID", null)?.let {
                        selectTappJavascript(
                            it.toInt(),
                            additionParam
                        )
                    }
                } else {
                    navigationManager.chaynsLocationFragment?.loadLocationUrl(
                        externalUrl ?: "",
                        additionParam,
                        bundle
                    ) { _, _ -> }
                }
                if (navigationManager.chaynsLocationFragment?.siteId == currentSiteId) {
                    centerIcon?.visibility = View.GONE
                }
            } else {
                // A visible NewURLFragment is told its tapp is being left before the location
                // replaces it.
                val currentFragment = navigationManager.currentFragment
                val fragment = if (currentFragment is NewURLFragment) currentFragment else null
                if (fragment != null) {
                    val webView: ChaynsWebView? = fragment.webView
                    webView?.chaynsWebView?.tappVisibilityChanged("onLeave")
                }

                navigationManager.lastSelectedTappId = SlitteApp.getFirstTappId()
                navigationManager.openChaynsLocation(bundle, true)
                hideChaynsLogo()
                navigationManager.chaynsLocationFragment?.loadLocationUrl(
                    externalUrl ?: "",
                    additionParam,
                    bundle
                ) { _, _ -> }

                val locationFragment = navigationManager.chaynsLocationFragment
                // The center icon is only taken from a non-sticky fragment, and the previous one
                // is kept when the fragment has none.
                if (locationFragment == null || !locationFragment.isStickyLocation) {
                    centerIcon = navigationManager.chaynsLocationFragment?.centerIcon ?: centerIcon
                }
            }
            rlBottomNavigationViewContainer?.alpha = 1f
        }
    }

    companion object {
        val TAG: String = SlitteActivity::class.java.simpleName
        private var expireTokenActionHandler: Handler? = null
    }

}
