/*
 * Exposes Bluetooth operations to the web layer by mapping ten methods to numeric call ids in
 * initFactory. Most methods first request Bluetooth permissions through PermissionManager against
 * webView.activity, and then pass the request on to the host activity. The host is chosen by
 * runtime type, either WebActivity or SlitteActivity, and the lambda is wrapped in Callback where
 * the SlitteActivity or BluetoothManager side takes one. Status checks go to the BluetoothManager
 * singleton, while beacon search and device listing are posted to the UI thread before reaching
 * the web view. No state is kept beyond the web view reference.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall
import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall
import com.Renrivo.android.chayns.calls.action.general.GetBleDevicesCall
import com.Renrivo.android.chayns.calls.action.general.SetLanConfigOnBlePeripheralCall
import com.Renrivo.android.chayns.calls.data.Ble
import com.Renrivo.android.chayns.calls.data.BluetoothEnabledCallResponse
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.interfaces.PermissionCallback
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.WebActivity
import com.Renrivo.android.slitte.manager.BluetoothManager
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.web.IChaynsWebView
import kotlin.reflect.KFunction

/**
 * Holds only the web view, and every permission prompt and activity type check reads
 * webView.activity when each call runs, so the activity attached at that moment decides where a
 * request goes.
 */
class ChaynsBluetoothFactory(private val webView: IChaynsWebView) : ChaynsCallFactory {

    companion object {
        private const val TAG = "ChaynsBluetoothFactory"
    }

    /**
     * Reports true at once if Bluetooth is already on. Otherwise the permission request also asks
     * the user to switch Bluetooth on, and reports true only when both succeeded.
     */
    fun enabledBluetooth(callback: (Boolean) -> Unit) {
        if (isBluetoothEnabledInner()) {
            callback(true)
        } else {
            PermissionManager.requestBluetoothPermissionsWithResult(
                webView.activity,
                callback = object : PermissionCallback {
                    override fun onGranted() {
                        callback(true)
                    }

                    override fun onDenied() {
                        callback(false)
                    }
                },
            )
        }
    }

    fun isBluetoothEnabled(
        interval: Int,
        ongoing: Boolean,
        getStatusChange: Boolean,
        callback: (BluetoothEnabledCallResponse) -> Unit,
    ) {
        // The three flags are passed through unchanged, and checkBluetoothStatus, not this method,
        // decides how often the wrapped lambda fires.
        BluetoothManager.getInstance().checkBluetoothStatus(interval, ongoing, getStatusChange, Callback(callback))
    }

    fun bleScanDevices(enabled: Boolean, setupKey: String, callback: (Int) -> Unit) {
        PermissionManager.requestBluetoothPermissionsWithResult(
            webView.activity,
            callback = object : PermissionCallback {
                override fun onGranted() {
                    // getInstance() is nullable here, so when no SlitteActivity instance exists
                    // the server is not started and the callback is not invoked.
                    SlitteActivity.getInstance()?.startBleServer(enabled, setupKey, Callback(callback))
                }

                override fun onDenied() {
                    // A denial is reported as the Int value of the NO_LOCATION_PERMISSION status
                    // rather than as a boolean, so the caller must read it as a status code.
                    callback(Ble.BleStatus.NO_LOCATION_PERMISSION.value)
                }
            },
        )
    }

    fun handleBleWifiScanCall(enabled: Boolean, setupKey: String?, callback: (Any?) -> Unit) {
        // Enabling with a null setupKey does nothing and leaves the callback uncalled, while
        // disabling ignores setupKey entirely.
        if (enabled) {
            if (setupKey != null) {
                bleWifiScan(setupKey, Callback(callback))
            }
        } else {
            stopBleWifiScan()
        }
    }

    private fun stopBleWifiScan() {}

    fun bleConnectWifi(
        setupKey: String,
        ssid: String,
        security: Int,
        key: String?,
        username: String?,
        password: String?,
        callback: (BleWifiConnectCall.BleConnectWifiCallResponse) -> Unit,
    ) {
        // This block runs only once permissions are granted, and if the activity is neither
        // WebActivity nor SlitteActivity nothing is sent and the callback never fires.
        PermissionManager.requestBluetoothPermissions(webView.activity) {
            // WebActivity receives the raw lambda, while SlitteActivity receives it wrapped in
            // Callback.
            if (webView.activity is WebActivity) {
                (webView.activity as WebActivity).bleConnectWifi(
                    setupKey,
                    ssid,
                    security,
                    key,
                    username,
                    password,
                    callback,
                )
            } else if (webView.activity is SlitteActivity) {
                (webView.activity as SlitteActivity).bleConnectWifi(
                    setupKey,
                    ssid,
                    security,
                    key,
                    username,
                    password,
                    Callback(callback),
                )
            }
        }
    }

    fun bleServer(enabled: Boolean, callback: (Any?) -> Unit) {
        PermissionManager.requestBluetoothPermissions(webView.activity) {
            // The enable request is made only when Bluetooth reports off, and the forwarding below
            // runs in the same block either way.
            if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
                BluetoothManager.getInstance().enableBluetooth(webView.activity)
            }

            if (webView.activity is WebActivity) {
                (webView.activity as WebActivity).bleServer(enabled, callback)
            } else if (webView.activity is SlitteActivity) {
                (webView.activity as SlitteActivity).bleServer(enabled, Callback(callback))
            }
        }
    }

    fun startBleBeaconSearch(
        enable: Boolean,
        filter: Int?,
        callback: (FindBleAirdentifyCall.FindBleDevicesRetValue) -> Unit,
        msg: String?,
    ) {
        PermissionManager.requestBluetoothPermissions(webView.activity) {
            // The work is posted to the UI thread before it touches the web view, and the web view
            // call takes the callback before the filter, unlike this method's own parameter order.
            webView.activity.runOnUiThread {
                webView.startBleBeaconSearch(enable, Callback(callback), filter, msg)
            }
        }
    }

    /**
     * Always returns false and does not read enable.
     */
    fun bleIdentifierAdvertised(enable: Boolean?): Boolean {
        return false
    }

    fun getBleDevices(filter: Int?, callback: (GetBleDevicesCall.GetBleDevicesRetValue) -> Unit) {
        PermissionManager.requestBluetoothPermissions(webView.activity) {
            // As with beacon search, the call is posted to the UI thread after the permission
            // grant, and a null filter is passed on as it is.
            webView.activity.runOnUiThread { webView.getBleDevices(Callback(callback), filter) }
        }
    }

    fun setLanConfigOnBlePeripheral(
        setupKey: String,
        activeDhcp: Boolean,
        ipAddress: String?,
        defaultGateway: String?,
        dnsServer: String?,
        subnetMask: String?,
        callback: (SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse) -> Unit,
    ) {
        // Any of the nullable address fields are forwarded as null without checks, and when
        // activeDhcp is set the handling of those fields is left to the activity.
        PermissionManager.requestBluetoothPermissions(webView.activity) {
            if (webView.activity is WebActivity) {
                (webView.activity as WebActivity).bleSetLanConfig(
                    setupKey,
                    activeDhcp,
                    ipAddress,
                    defaultGateway,
                    dnsServer,
                    subnetMask,
                    callback,
                )
            } else if (webView.activity is SlitteActivity) {
                (webView.activity as SlitteActivity).bleSetLanConfig(
                    setupKey,
                    activeDhcp,
                    ipAddress,
                    defaultGateway,
                    dnsServer,
                    subnetMask,
                    Callback(callback),
                )
            }
        }
    }

    /**
     * Reached only from handleBleWifiScanCall with a non-null setupKey, and the callback arrives
     * already wrapped, so both activity branches receive the same Callback object.
     */
    private fun bleWifiScan(setupKey: String, callback: Callback<Any>) {
        PermissionManager.requestBluetoothPermissions(webView.activity) {
            if (webView.activity is WebActivity) {
                (webView.activity as WebActivity).bleWifiScan(setupKey, callback)
            } else if (webView.activity is SlitteActivity) {
                (webView.activity as SlitteActivity).bleWifiScan(setupKey, callback)
            }
        }
    }

    /**
     * enabledBluetooth uses this to skip the permission prompt when Bluetooth is already on.
     */
    fun isBluetoothEnabledInner(): Boolean = BluetoothManager.getInstance().isBluetoothEnabled()

    /**
     * Keys are the call ids that select each method and are not contiguous, for example 44, 45 and
     * then 148; if an id were repeated in mapOf, only the later entry would survive.
     */
    override fun initFactory(): Map<Int, KFunction<*>> = mapOf(
        44 to ::enabledBluetooth,
        45 to ::isBluetoothEnabled,
        148 to ::bleScanDevices,
        149 to ::handleBleWifiScanCall,
        150 to ::bleConnectWifi,
        156 to ::bleServer,
        179 to ::startBleBeaconSearch,
        180 to ::bleIdentifierAdvertised,
        204 to ::getBleDevices,
        275 to ::setLanConfigOnBlePeripheral,
    )
}
