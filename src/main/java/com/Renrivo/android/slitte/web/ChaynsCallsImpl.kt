/*
 * Implements the web-view side of the chayns call bridge. registerCallInterface builds the call
 * registry from factories that are handed this object, and those calls then read and change the
 * view, activity and tab through its methods. State the page sets through calls, such as
 * callbacks, error listeners, NFC and upload settings, lives in fields here and is read back by
 * later calls. Timed work, the live geolocation loop and the BLE scan timeout, runs on a
 * main-thread handler, and each new BLE scan stops the previous one first.
 */
package com.Renrivo.android.slitte.web

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.chayns.calls.ChaynsCallInterface
import com.Renrivo.android.chayns.calls.ChaynsCalls
import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall
import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall
import com.Renrivo.android.chayns.calls.action.general.GetBleDevicesCall
import com.Renrivo.android.chayns.calls.action.general.SetActionCallbackCall
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall
import com.Renrivo.android.chayns.calls.data.CallTypes
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.GPSManager
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.util.ChaynsCallLogger
import com.Renrivo.android.slitte.utils.callbacks.ICallback
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.Renrivo.android.slitte.web.call.ChaynsAudioFactory
import com.Renrivo.android.slitte.web.call.ChaynsBleDevicesFactory
import com.Renrivo.android.slitte.web.call.ChaynsBluetoothFactory
import com.Renrivo.android.slitte.web.call.ChaynsCompassFactory
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory
import com.Renrivo.android.slitte.web.call.ChaynsDeviceFactory
import com.Renrivo.android.slitte.web.call.ChaynsDialogFactory
import com.Renrivo.android.slitte.web.call.ChaynsGeoLocationFactory
import com.Renrivo.android.slitte.web.call.ChaynsLoginFactory
import com.Renrivo.android.slitte.web.call.ChaynsNFCFactory
import com.Renrivo.android.slitte.web.call.ChaynsNetworkFactory
import com.Renrivo.android.slitte.web.call.ChaynsPaymentFactory
import com.Renrivo.android.slitte.web.call.ChaynsQRCodeFactory
import com.Renrivo.android.slitte.web.call.ChaynsTappFactory
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory
import com.Renrivo.android.slitte.widgets.CounterFab
import com.facebook.CallbackManager

/**
 * The IChaynsWebView of one web view: the bridge's calls reach the view, its activity and its tab
 * through this object, and the page's registered callbacks are kept here.
 */
class ChaynsCallsImpl(
    val chaynsWebView: BaseChaynsWebView,
    private val mActivity: Activity,
    private val mTab: Tab?,
    private val fabButton: CounterFab?,
    private val callBridge: IChaynsWebView.CallBridge?
) : IChaynsWebView {

    /**
     * One callback per type; setting a type again replaces the previous one.
     */
    private val callbacks = HashMap<ChaynsWebViewCallback, IValueCallback<Any?>>()
    /**
     * Keyed by the page's callback id, so registering the same id again replaces the listener.
     */
    private val errorListener = HashMap<String, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>>()
    /**
     * Main-looper handler that runs the geolocation loop and the BLE scan timeout, so those steps
     * and their callbacks run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** The token the page last knew; checkAccessTokenChange compares the current one against it. */
    internal var knownToken: String? = LoginManager.getInstance().currentToken
        /**
         * Only checkAccessTokenChange updates it; outside code can read it but not reset it.
         */
        private set

    private var nfcSilentDisconnectCallback: String? = null
    private var nfcRecognitionInterval = 0
    private var nfcRecognitionVibrate = false
    private var ftlEnabled = false
    /**
     * getBackgroundColor returns this copy, which stays transparent until the page sets a colour.
     */
    private var backgroundColor = Color.TRANSPARENT
    private var fileUploadServerUrl: String? = null
    private var isChaynsWebsite = false
    private var isChoosePicture = false
    private var tobitLoginExtraParams: String? = null
    /**
     * Never null: the setter turns null into an empty list.
     */
    private var fbPermissions = ArrayList<String>()
    private var facebookCallbackManager: CallbackManager? = null
    /**
     * Non-null exactly while the live geolocation loop is scheduled; isGPSScanning reads it.
     */
    private var liveGeoLocation: Runnable? = null
    /**
     * The one running BLE scan, or null; a newer scan replaces it only after the old one was
     * stopped.
     */
    private var bleScan: ScanCallback? = null

    /**
     * Registers the JavaScript bridge on the wrapped view the way ChaynsCodesWebView does: every
     * call factory under the general calls, the payment factory under CallTypes.Payment.
     */
    fun registerCallInterface(type: ChaynsUIFactory.WebviewType, environment: ChaynsCallInterface.Environment): ChaynsCallInterface {
        // The registry and the interface get separate logger instances.
        val chaynsCalls = ChaynsCalls(ChaynsCallLogger())
        // The factories' call maps are merged left to right with Map plus, so if two factories
        // register the same key, the later one in this list wins.
        chaynsCalls.addCalls(listOf<ChaynsCallFactory>(
                ChaynsCompassFactory(this),
                ChaynsAudioFactory(this),
                ChaynsBluetoothFactory(this),
                ChaynsDataFactory(this),
                ChaynsDialogFactory(this),
                ChaynsGeoLocationFactory(this),
                ChaynsLoginFactory(this),
                ChaynsNetworkFactory(this),
                ChaynsQRCodeFactory(this),
                ChaynsTappFactory(this),
                ChaynsUIActionFactory(this),
                ChaynsNFCFactory(this),
                ChaynsDeviceFactory(this),
                ChaynsBleDevicesFactory(this),
                ChaynsUIFactory(this, type)
        ).fold(mapOf()) { acc, factory -> acc + factory.initFactory() })
        // Payment calls go into their own call type instead of the general map above.
        chaynsCalls.addCalls(ChaynsPaymentFactory(this).initFactory(), CallTypes.Payment)
        return ChaynsCallInterface(this, chaynsCalls, ChaynsCallLogger(), environment)
    }

    override fun getActivity(): Activity = mActivity

    /** A tapp page's tab; a site view shows the selected tapp, so its page calls for that one. */
    override fun getTab(): Tab? = mTab ?: (chaynsWebView as? ChaynsLocationWebView)?.let {
        // A location view without its own tab gets the current tapp's Tab, or a bare Tab carrying
        // just the id when TabManager does not know it. Any other view without a tab gets null.
        val id = TabManager.INSTANCE.currentTappId
        TabManager.INSTANCE.getTapp(id) ?: Tab().apply { tappID = id }
    }

    /**
     * Null when the view uses a client of another type.
     */
    override fun webviewClient(): ChaynsWebViewClient? = chaynsWebView.webViewClient as? ChaynsWebViewClient

    /**
     * Null unless the activity implements IActivityResult.
     */
    override fun getActivityResult(): BaseFragmentActivity.IActivityResult? = mActivity as? BaseFragmentActivity.IActivityResult

    // ICallsWebview: the bridge talks to the wrapped view
    override fun addJavascriptInterface(`object`: Any, name: String) = chaynsWebView.addJavascriptInterface(`object`, name)

    override fun removeJavascriptInterface(name: String) = chaynsWebView.removeJavascriptInterface(name)

    override fun post(runnable: Runnable): Boolean = chaynsWebView.post(runnable)

    override fun loadUrl(url: String) = chaynsWebView.loadUrl(url)

    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) = chaynsWebView.evaluateJavascript(script, resultCallback)

    override fun setOverScrollMode(overScrollMode: Int) {
        chaynsWebView.overScrollMode = overScrollMode
    }

    override fun getOverScrollMode(): Int = chaynsWebView.overScrollMode

    override fun getTag(): Any? = chaynsWebView.tag

    override fun getBackgroundColor(): Int = backgroundColor

    override fun setBackgroundColor(color: Int) {
        backgroundColor = color
        // The stored value and the view are updated together, so the getter matches what is shown.
        chaynsWebView.setBackgroundColor(color)
    }

    override fun setKeepScreenOn(keepOn: Boolean) {
        // keepScreenOn is a view property, so it is set on the UI thread; runOnUiThread runs it at
        // once when already there.
        mActivity.runOnUiThread { chaynsWebView.keepScreenOn = keepOn }
    }

    // callbacks the page registered through the bridge
    override fun hasCallback(callbackType: ChaynsWebViewCallback): Boolean = callbacks.containsKey(callbackType)

    /** The page's callback of this type; ask hasCallback first, there may be none. */
    override fun getCallback(callbackType: ChaynsWebViewCallback): IValueCallback<Any?> = callbacks.getValue(callbackType)

    @Suppress("UNCHECKED_CAST")
    override fun setCallback(callbackType: ChaynsWebViewCallback, callback: IValueCallback<*>?) {
        // A null callback works as removal; the cast lets one map hold callbacks of every value
        // type.
        if (callback == null) callbacks.remove(callbackType) else callbacks[callbackType] = callback as IValueCallback<Any?>
    }

    override fun removeCallback(callbackType: ChaynsWebViewCallback) {
        callbacks.remove(callbackType)
    }

    override fun removeCallbacks() {
        callbacks.clear()
    }

    /** Hands the visibility states to the page's ON_TAPP_VISIBILITY_CHANGED listener as one text. */
    override fun tappVisibilityChanged(vararg visible: String) {
        // With states "true" and "false" the listener gets "true,false"; without a listener
        // nothing happens.
        callbacks[ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED]?.callback(visible.joinToString(","))
    }

    override fun setTappActionCallback(callback: Callback<Map<String, Any>>) = chaynsWebView.setTappActionCallback(callback)

    override fun setActionCallback(callback: Callback<Map<String, Any>>, action: SetActionCallbackCall.ActionTypes) = chaynsWebView.setActionCallback(callback, action)

    /**
     * Tells the page about a new login: true when the token changed since the page last knew it and
     * the page's ACCESS_TOKEN_CHANGE listener (call 66) or, for a site view loaded while the token
     * was expired, a reload with the new login took it.
     */
    override fun checkAccessTokenChange(): Boolean {
        val token = LoginManager.getInstance().currentToken
        // The same token as before, null included, means there is nothing to report.
        if (token == knownToken) return false
        // Stored before any delivery, so the same change is reported at most once, even if no
        // listener took it.
        knownToken = token
        val locationWebView = chaynsWebView as? ChaynsLocationWebView
        // A site view that loaded with an expired token is reloaded once the web token is valid
        // again. The flag is cleared first, so the next change does not reload it again.
        if (locationWebView != null && locationWebView.wasTokenExpired && !LoginManager.getInstance().isWebTokenExpired) {
            locationWebView.wasTokenExpired = false
            locationWebView.reloadInitUrl()
            return true
        }
        // Without an ACCESS_TOKEN_CHANGE listener the change is dropped and false is returned.
        val callback = callbacks[ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE] ?: return false
        callback.callback(token)
        return true
    }

    /**
     * Only a ChaynsWebView has a DOM-ready hook; other views ignore the call.
     */
    override fun setDOMReady() {
        (chaynsWebView as? ChaynsWebView)?.onDOMReady()
    }

    override fun addErrorListener(callbackid: String, valueCallback: IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>) {
        errorListener[callbackid] = valueCallback
    }

    /**
     * Returns the live map, not a copy, so callers that change it change this object's listeners.
     */
    override fun getErrorListener(): HashMap<String, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>> = errorListener

    override fun setShowHotCards(showHotcard: Boolean) {
        chaynsWebView.showHotCards = showHotcard
    }

    override fun getShowHotCards(): Boolean = chaynsWebView.showHotCards

    // floating action button of the tapp
    override fun showFabButton(btnColor: String?, textColor: Int, btnText: String?, btnUrl: String?, icon: String?, progress: UpdateFloatingActionButtonCall.Progress?, position: UpdateFloatingActionButtonCall.FAB_POSITION?, margin: Int, iCallback: ICallback?, dialogContent: String?) {
        // Without a button nothing is shown.
        val fab = fabButton ?: return
        mActivity.runOnUiThread {
            // An unparsable or missing colour string keeps the current tint instead of throwing.
            btnColor?.let { runCatching { Color.parseColor(it) }.getOrNull() }?.let { fab.backgroundTintList = ColorStateList.valueOf(it) }
            // Lifts the button by the page's margin plus the bridge's FAB margin: margin 16 and
            // FAB margin 56 give translationY -72.
            fab.translationY = -(margin + (callBridge?.getFABMargin() ?: 0)).toFloat()
            // Each call replaces the click listener, so only the latest callback runs.
            fab.setOnClickListener { iCallback?.callback() }
            fab.visibility = View.VISIBLE
        }
    }

    override fun hideFabButton() {
        val fab = fabButton ?: return
        mActivity.runOnUiThread { fab.visibility = View.GONE }
    }

    override fun initNewURLTabCaptionButton(btnColorString: String?, callback: Callback<Void?>?) {
        // Reuses showFabButton with no margin, passing only a colour and a click that calls back
        // with null.
        showFabButton(btnColorString, Color.WHITE, null, null, null, null, null, 0, { callback?.callback(null) }, null)
    }

    // live geolocation: the last location is handed to the GEO_LOCATION listener every few seconds
    override fun startLiveGeoLocation() {
        // Stopping first keeps at most one loop running when the page starts it again.
        stopLiveGeoLocation()
        val update = object : Runnable {
            override fun run() {
                // Null locations are skipped. The GEO_LOCATION listener is looked up on each tick,
                // so a listener set later is picked up.
                GPSManager.getLastLocation { location -> if (location != null) callbacks[ChaynsWebViewCallback.GEO_LOCATION]?.callback(location) }
                // Reschedules itself every 3000 ms until stopLiveGeoLocation removes it.
                handler.postDelayed(this, LIVE_GEO_LOCATION_INTERVAL)
            }
        }
        liveGeoLocation = update
        // The first update runs without delay.
        handler.post(update)
    }

    override fun stopLiveGeoLocation() {
        liveGeoLocation?.let { handler.removeCallbacks(it) }
        liveGeoLocation = null
    }

    override fun isGPSScanning(): Boolean = liveGeoLocation != null

    // BLE devices around the phone, found with the system's BLE scanner
    override fun getBleDevices(value: Callback<GetBleDevicesCall.GetBleDevicesRetValue>?, timeout: Int?) {
        // A new request ends any running scan, including a beacon search.
        stopBleScan()
        val found = LinkedHashMap<String, ScanResult>()
        // With Bluetooth unavailable the caller gets an error result at once and nothing is
        // scheduled.
        if (!scanBle(found)) {
            value?.callback(GetBleDevicesCall.GetBleDevicesRetValue(null, null, true, null, "Bluetooth is off"))
            return
        }
        val scan = bleScan
        // The wait is 3000 ms when the timeout is null or not above 0, so a timeout of 5000 waits
        // 5000 ms. The scan is then stopped only if no newer scan replaced it, and the devices
        // found so far are reported.
        handler.postDelayed({
            if (bleScan === scan) stopBleScan()
            // Each device is reported with its last RSSI passed three times.
            value?.callback(GetBleDevicesCall.GetBleDevicesRetValue(ArrayList(found.values.map {
                GetBleDevicesCall.AirdentifyDevice(it.device.address, 1, it.rssi, it.rssi, it.rssi, 0, null, 0, null)
            })))
        }, (timeout ?: 0).toLong().takeIf { it > 0 } ?: BLE_SCAN_DURATION)
    }

    override fun startBleBeaconSearch(b: Boolean, value: Callback<FindBleAirdentifyCall.FindBleDevicesRetValue>?, timeout: Int?, startCode: String?) {
        stopBleScan()
        // Passing false only stops the running scan.
        if (!b) return
        val found = LinkedHashMap<String, ScanResult>()
        // Every new result reports the whole list found so far, so the page gets growing lists;
        // the scan runs until another scan call stops it.
        val started = scanBle(found) {
            value?.callback(FindBleAirdentifyCall.FindBleDevicesRetValue(ArrayList(found.values.map {
                FindBleAirdentifyCall.AirdentifyDevice(it.device.address, 1, it.rssi, it.rssi, it.rssi, 0, null, null, null)
            })))
        }
        if (!started) value?.callback(FindBleAirdentifyCall.FindBleDevicesRetValue(null, null, true, null, "Bluetooth is off"))
    }

    @SuppressLint("MissingPermission")
    private fun scanBle(found: MutableMap<String, ScanResult>, onFound: (() -> Unit)? = null): Boolean {
        // False when there is no Bluetooth manager, adapter or LE scanner, or when Bluetooth is
        // off.
        val scanner = (mActivity.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
                ?.takeIf { it.isEnabled }?.bluetoothLeScanner ?: return false
        val scan = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // Keyed by device address, so repeated results of one device replace its entry
                // while LinkedHashMap keeps first-seen order.
                found[result.device.address] = result
                onFound?.invoke()
            }
        }
        // Recorded before starting, so stopBleScan can reach the running scan.
        bleScan = scan
        scanner.startScan(scan)
        return true
    }

    @SuppressLint("MissingPermission")
    private fun stopBleScan() {
        val scan = bleScan ?: return
        // Cleared before stopping, so a second stop call returns early.
        bleScan = null
        (mActivity.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.bluetoothLeScanner?.stopScan(scan)
    }

    override fun injectChaynsCodeAPI() {
        ChaynsCodesHelper.prepareCodesAPI(mActivity, this)
    }

    override fun getFacebookCallbackManager(): CallbackManager {
        // Created on first use and reused afterwards.
        return facebookCallbackManager ?: CallbackManager.Factory.create().also { facebookCallbackManager = it }
    }

    override fun setNFCSilentDisconnectCallback(identifier: String?) {
        nfcSilentDisconnectCallback = identifier
    }

    override fun getNFCSilentDisconnectCallback(): String? = nfcSilentDisconnectCallback

    override fun setNFCRecognitionInterval(nfcRecognitionInterval: Int) {
        this.nfcRecognitionInterval = nfcRecognitionInterval
    }

    override fun getNFCRecognitionInterval(): Int = nfcRecognitionInterval

    override fun setNFCRecognitionVibrate(nfcRecognitionVibrate: Boolean) {
        this.nfcRecognitionVibrate = nfcRecognitionVibrate
    }

    override fun getNFCRecognitionVibrate(): Boolean = nfcRecognitionVibrate

    /**
     * Needs both the enabled flag and a registered FTL callback.
     */
    override fun isFTLRegistered(): Boolean = ftlEnabled && hasCallback(ChaynsWebViewCallback.FTL)

    override fun enabledFTLGame(enabled: Boolean) {
        ftlEnabled = enabled
    }

    override fun setFileUploadServerUrl(serverUrl: String?) {
        fileUploadServerUrl = serverUrl
    }

    override fun getFileUploadServerUrl(): String? = fileUploadServerUrl

    override fun setIsChaynsWebsite(isChaynsWebsite: Boolean) {
        this.isChaynsWebsite = isChaynsWebsite
    }

    override fun isChaynsWebsite(): Boolean = isChaynsWebsite

    /**
     * Reads the same flag as isChaynsWebsite.
     */
    override fun isChaynsWeb(): Boolean = isChaynsWebsite

    override fun setIsChoosePicture(isChoosePicture: Boolean) {
        this.isChoosePicture = isChoosePicture
    }

    override fun isChoosePicture(): Boolean = isChoosePicture

    override fun setTobitLoginExtraParams(extraParams: String?) {
        tobitLoginExtraParams = extraParams
    }

    override fun getFBPermissions(): ArrayList<String> = fbPermissions

    override fun setFBPermissions(fbPermissions: ArrayList<String>?) {
        this.fbPermissions = fbPermissions ?: ArrayList()
    }

    companion object {
        /**
         * Interval of the live geolocation loop in milliseconds.
         */
        private const val LIVE_GEO_LOCATION_INTERVAL = 3000L
        /**
         * BLE scan time in milliseconds when the page gives no positive timeout.
         */
        private const val BLE_SCAN_DURATION = 3000L
    }
}
