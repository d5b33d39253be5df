package com.Renrivo.android.slitte

import android.content.Intent
import android.hardware.SensorEventListener
import android.os.Handler
import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall
import com.Renrivo.android.chayns.calls.action.general.GetRadioInfoCall
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse
import com.Renrivo.android.chayns.calls.data.DavidServerResponse
import com.Renrivo.android.extensions.startServiceIntent
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnAppBackgroundUpdate
import com.Renrivo.android.slitte.events.OnAppleLoggedInEvent
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent
import com.Renrivo.android.slitte.events.OnDavidServerChangedEvent
import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent
import com.Renrivo.android.slitte.events.OnLoggedInEvent
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent
import com.Renrivo.android.slitte.events.OnProCardEvent
import com.Renrivo.android.slitte.events.OnShowKeyboardEvent
import com.Renrivo.android.slitte.events.OnSubTappChanged
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.NFCManager
import com.Renrivo.android.slitte.manager.SnackbarManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent
import com.Renrivo.android.slitte.network.events.OnUserImageChanged
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsCodesWebView
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory
import com.Renrivo.android.utils.thread.TaskExecutor
import com.squareup.otto.Subscribe
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, IChaynsWebView.AdContainerListener, SensorEventListener, KeyboardHeightObserver {
    companion object {
        internal val TAG: String = SlitteActivity::class.java.simpleName

        internal var UIHandler: Handler? = null
    }

    private var isKeyboardOpen: Boolean = false
    private var keyboardHeightInDp: Int = 0
    private var currentSiteId: String? = null
    private var currentBottomTabs: ArrayList<Tab>? = null
    private var chaynsCodesWebView: ChaynsCodesWebView? = null
    private var isNetworkConnected = false
    private var startedWithIntent: Boolean = false
    private var tappsChanged = false
    private var activityPaused = false

    @Subscribe
    fun onLoggedInEvent(_event: OnLoggedInEvent) {
        // Both login states refresh the offline header. Only ALREADY_LOGGED_IN also checks whether
        // the token needs renewing.
        if(_event.loginState == TobitLoginCall.STATES.ALREADY_LOGGED_IN) {
            checkRenewTokenReload()
            showHideErrorHeader(!NetworkUtils.isNetworkAvailable)
        } else if(_event.loginState == TobitLoginCall.STATES.SUCCESS) {
            showHideErrorHeader(!NetworkUtils.isNetworkAvailable)
        }
        Log.v(TAG, "onLoggedInEvent")
        if (_event.loginState == TobitLoginCall.STATES.SUCCESS || _event.loginState == TobitLoginCall.STATES.ALREADY_LOGGED_IN) {
            if (LoginManager.getInstance().isFBLoggedIn) {
                var input: InputStream? = null
                try {
                    val url = URL(LoginManager.getInstance().facebookProfilePicture)
                    val urlConnection = url.openConnection() as HttpURLConnection
                    urlConnection.connect()
                    if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                        input = urlConnection.inputStream
                        try {
                            // this is the download stream
                            val inBuffer = BufferedInputStream(urlConnection.inputStream,
                            5 * 1024)

                            // this is where we save the file
                            if (FileManager.saveFile(FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), inBuffer) && FileManager.renameFile(FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.facebookProfileImage, "facebookimage.jpg"))) {
                                EventBus.getInstance().post(OnUserImageChanged(true, false))
                            }
                        } catch (_ex: Exception) {
                            _ex.printStackTrace()
                        }

                    }
                } catch (_e: Exception) {
                    _e.printStackTrace()
                } finally {
                    // input is only set on HTTP 200, so nothing is closed for other responses or
                    // for failures before that point.
                    if (input != null) {
                        try {
                            input.close()
                        } catch (_ex: IOException) {
                            _ex.printStackTrace()
                        }

                    }
                }
            }
            if(UIHandler != null) {
                // A zero delay still queues the work behind pending handler messages. The cached
                // tabs are dropped only once the bottom navigation has items. Nothing runs while
                // UIHandler is null.
                UIHandler!!.postDelayed({
                    if (getBottomNavigationView().menu.size > 0) {
                        currentBottomTabs = null
                    }
                }, 0)
            }
        }
    }

    @Subscribe
    fun onAudioStreamStatusChange(_event: OnAudioStreamStatusChangedEvent) {
        Log.v(TAG, "onAudioStreamStatusChange",
        LogData().add("event", _event.status))
        SlitteApp.setPlayStream(_event.isIsPlaying)
        // With no location fragment, the stream state is still stored but no web view is notified.
        if (getNavigationManager().chaynsLocationFragment == null) return
        val callback = getNavigationManager().chaynsLocationFragment?.getWebView()?.chaynsWebView
        if(callback != null && callback.hasCallback(ChaynsWebViewCallback.RADIO_INFO_CHANGED)) {
            // Without an error type the callback gets the stream status; otherwise it gets the
            // error type and description.
            if (_event.errorType == null)
                callback
                .getCallback(ChaynsWebViewCallback.RADIO_INFO_CHANGED)
                .callback(
                GetRadioInfoCall.GetRadioInfoRetValue(_event.streamUrl,
                _event.status)
                )
            else callback
                .getCallback(ChaynsWebViewCallback.RADIO_INFO_CHANGED)
                .callback(
                GetRadioInfoCall.GetRadioInfoRetValue(_event.streamUrl,
                _event.errorType, _event.description)
                )
        }
    }

    fun onNFCReceivedFromService(_event: OnNFCReceivedFromSystemIntentEvent) {
        val currentFragment = getNavigationManager().currentFragment
        // The current fragment is read before the async task starts. Inside the task, the location
        // web view takes precedence over a NewURLFragment.
        TaskExecutor.executeAsynchronous {
            val webView = getNavigationManager().chaynsLocationFragment?.getWebView()
            if(webView != null && getNavigationManager().isShowLocation) {
                // With recognition on, the raw NFC intent goes to NFCRecognitionCheckService along
                // with the web view's interval and vibrate settings. This branch returns before
                // startedWithIntent is set.
                if(webView.isNFCRecognitionOn) {
                    val service = Intent(SlitteApp.appContext, NFCRecognitionCheckService::class.java)
                    service.putExtra("INTENT_EXTRA_NFC_DATA", _event.intent)
                    service.putExtra("INTENT_EXTRA_INTERVAL", webView.chaynsWebView.getNFCRecognitionInterval())
                    service.putExtra("INTENT_EXTRA_VIBRATE", webView.chaynsWebView.getNFCRecognitionVibrate())
                    try {
                        SlitteApp.appContext?.startServiceIntent(service)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    intent = null
                    return@executeAsynchronous
                } else if(webView.isNFCRfidCallbackOn) {
                    val rfid = NFCManager.getRFID(_event.intent, true)
                    if (rfid != null && rfid.isNotBlank()) {
                        EventBus.getInstance().post(OnProCardEvent(rfid))
                    }
                }
            } else if(currentFragment is NewURLFragment) {
                if(currentFragment.webView?.isNFCRecognitionOn == true) {
                    val service = Intent(SlitteApp.appContext, NFCRecognitionCheckService::class.java)
                    service.putExtra("INTENT_EXTRA_NFC_DATA", _event.intent)
                    service.putExtra("INTENT_EXTRA_INTERVAL", currentFragment.webView!!.chaynsWebView.getNFCRecognitionInterval())
                    service.putExtra("INTENT_EXTRA_VIBRATE", currentFragment.webView!!.chaynsWebView.getNFCRecognitionVibrate())
                    try {
                        (SlitteApp.appContext)?.startServiceIntent(service)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    intent = null
                    return@executeAsynchronous
                } else {
                    // The RFID is read in every case, but it is posted only when the RFID callback
                    // is on and the value is not blank.
                    val rfid = NFCManager.getRFID(_event.intent, true)
                    if(currentFragment.webView?.isNFCRfidCallbackOn == true) {
                        if (rfid != null && rfid.isNotBlank()) {
                            EventBus.getInstance().post(OnProCardEvent(rfid))
                        }
                    }
                }
            }
            // Reached when no recognition service was started. The intent is cleared and the start
            // is marked as handled.
            intent = null
            startedWithIntent = true
        }
    }

    @Subscribe
    fun onSlitteDataDownloadComplete(_event: OnUpdateCompleteEvent) {
        Log.v(TAG, "onSlitteDataDownloadComplete")
        // Bus events may arrive off the main thread, and the footer must be updated on the UI
        // thread.
        runOnUiThread(({
            updateFooter()
        }))

    }

    @Subscribe
    fun onKeyboardShown(_event: OnShowKeyboardEvent?) = if (_event == null) {
        Unit
    } else {
        if (_event.value > 0) {
            // density is pixels per dp, so an 840 px keyboard at density 2.625 gives 320 dp. A
            // value of 0 or less keeps the previous height.
            val densityDpi = resources.displayMetrics.density

            keyboardHeightInDp = (_event.value / densityDpi).toInt()
        }

        when {
            // Only state changes act, so repeated events with the same state are ignored. On close
            // the height is reset to 0 before the handlers run.
            _event.isShowing && !isKeyboardOpen -> {
                setKeyboardOpen(true)
                handleKeyboardOpened()
                handleScreenSizeChanged(true, 0)
            }
            !_event.isShowing && isKeyboardOpen -> {
                setKeyboardOpen(false)
                keyboardHeightInDp = 0
                handleKeyboardOpened()
                handleScreenSizeChanged(true, 0)
            }
            else -> {}
        }
    }


    @Subscribe
    fun onNetworkChangeEvent(_event: OnNetworkChangeEvent) {
        if(_event.response != null && _event.response!!.isConnected) {
            // Only a change from disconnected to connected reloads the codes web view. Because the
            // flag starts false, the first connected event also reloads. The snackbar is hidden on
            // every connected event.
            if(!isNetworkConnected) {
                isNetworkConnected = true
                runOnUiThread {
                    chaynsCodesWebView?.reload()
                }
            }
            SnackbarManager.getINSTANCE().hideSnackbar()
        } else {
            isNetworkConnected = false
        }
    }

    @Subscribe
    fun onAppBackgroundUpdate(_event: OnAppBackgroundUpdate) {
        if(_event.isBgChange) {
            setContainerBackground()
        }
    }

    @Subscribe
    fun onInstagramLoginDone(_event: OnInstaLoggedInEvent) {
        val response = AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Instagram, null)
        response.authorizationCode = _event.accessCode
        response.redirectURI = "https://login.vendor.example/redirect/v3/index.html"
        // Any non-canceled result is reported as Successful.
        response.loginState = if(_event.canceled) AuthProvidersLoginCall.LoginStates.Canceled.value else AuthProvidersLoginCall.LoginStates.Successful.value
        LoginManager.getInstance().login(response)
    }

    @Subscribe
    fun onAppleLoginDone(_event: OnAppleLoggedInEvent) {
        val response = AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Apple, null)
        response.authorizationCode = _event.accessCode
        response.redirectURI = "https://auth.vendor.example/v2/redirect/apple"
        response.loginState = if(_event.canceled) AuthProvidersLoginCall.LoginStates.Canceled.value else AuthProvidersLoginCall.LoginStates.Successful.value
        LoginManager.getInstance().login(response)
    }

    @Subscribe
    fun onSubTappChangedEvent(_event: OnSubTappChanged) {
        // A sub-tapp change is handled exactly like a tab change.
        onTabsChangedEvent(OnTabsChangedEvent(true))
    }

    @Subscribe
    fun onTabsChangedEvent(_event: OnTabsChangedEvent) {
        Log.v(TAG, "onTabsChangedEvent")
        // Tab changes are only flagged while paused. Changes that arrive while the activity is
        // active are not recorded.
        if(activityPaused) {
            tappsChanged = true
        }
    }

    @Subscribe
    fun onDavidServerChangedEvent(event: OnDavidServerChangedEvent?) {
        // A null event is ignored. Only the first tapp's fragment is notified, and only if it is a
        // NewURLFragment with a registered DAVID_SERVER_CHANGE callback.
        event?.let {
            val fragment = getNavigationManager().getFragmentById(SlitteApp.getFirstTappId())
            if (fragment is NewURLFragment) {
                val callback = fragment.webView?.chaynsWebView
                if(callback != null && callback.hasCallback(ChaynsWebViewCallback.DAVID_SERVER_CHANGE)) {
                    callback
                        .getCallback(ChaynsWebViewCallback.DAVID_SERVER_CHANGE)
                        .callback(
                            DavidServerResponse(SlitteApp.getDefaultServer())
                        )
                }
            }
        }
    }

    override fun pullToRefresh(_on: Boolean, webviewType: ChaynsUIFactory.WebviewType?, tappId: Int) {
        getNavigationManager().pullToRefresh(_on, webviewType, tappId)
    }

    /**
     * Pull-to-refresh can only be enabled for the main web view.
     */
    override fun isPTREnabled(webviewType: ChaynsUIFactory.WebviewType) =
    if(webviewType == ChaynsUIFactory.WebviewType.MAIN_WEBVIEW) getNavigationManager().isPTREnabled else false

    fun reLoginOnChaynsLocation() {
        val webView = getNavigationManager().chaynsLocationFragment?.getWebView()
        webView ?: return
        // No reload happens while the location is showing or when there is no web view.
        if(getNavigationManager().isShowLocation) return
        val headers : MutableMap<String, String> = HashMap()
        // The Authorization header is added only when a token exists.
        if (LoginManager.getInstance().currentToken != null) {
            headers["Authorization"] = "Bearer ${LoginManager.getInstance().currentToken}"
        }
        headers["X-mychanys"] = "7214"
        runOnUiThread {
            webView.url?.let { webView.loadUrl(it, headers, currentSiteId, false)}
        }
    }

    fun forceReRenderWebview() {
        // Fragments other than NewURLFragment are left unchanged.
        when(val fragment = getNavigationManager().currentFragment) {
            is NewURLFragment -> {
                fragment.forceReRenderWebview()
            }
        }
    }
}
