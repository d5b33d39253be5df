/*
 * Bridges Bluetooth LE work for one Activity in two ways: a one-shot scan for nearby devices
 * through a lazily built DeviceControlApp, and a bound BleServerService that reports server status
 * and runs Wi-Fi scans, Wi-Fi connects and LAN configuration. Scan results arrive asynchronously
 * and are converted device by device into Blescan.BleDevice objects before the caller's
 * ValueCallback fires. The server path keeps state across calls: bleServer(true) must bind the
 * service first, and the Wi-Fi and LAN methods forward only while bleServiceBounded is true.
 * bleServerCallback is stored before binding so that onServiceConnected can pass it to the
 * service's initialize.
 */
package com.Renrivo.android.slitte.manager

import android.app.Activity
import android.bluetooth.le.ScanResult
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.webkit.ValueCallback
import com.Renrivo.android.chayns.calls.action.general.BleServerCall
import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall
import com.Renrivo.android.chayns.calls.action.general.SetLanConfigOnBlePeripheralCall
import com.Renrivo.android.chayns.calls.data.Ble
import com.Renrivo.android.chayns.calls.data.BleCommand
import com.Renrivo.android.chayns.calls.data.BleServerResponse
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.ble.BleServerService
import com.Renrivo.android.slitte.service.SingletonServiceManager
import com.Renrivo.android.slitte.util.ProminentDisclosureUtil
import com.Renrivo.android.slitte.web.call.ChaynsBleDevicesFactory
import com.renrivo.android.alldevices.AllDevicesAppSettings
import com.renrivo.android.alldevices.AllDevicesCMD.AllDevicesState.AllDevicesData
import com.renrivo.android.alldevices.AllDevicesModule
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.Device
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleMatchMode
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleScanMode
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionReceiver
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandSettings
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType
import com.renrivo.labs.deviceControlLibrary.DeviceControlApp
import com.renrivo.loggerInterface.LogData
import java.util.ConcurrentModificationException
import unnamed.Blescan

class BleManager(private val activity: Activity) {
    companion object {
        val TAG: String = "BleManager"
    }

    /**
     * Built on first use by getDeviceControlAppInstance and reused for every later scan from this
     * manager.
     */
    private var deviceControlApp: DeviceControlApp? = null
    /**
     * Binding callbacks for BleServerService; these callbacks and bleServer share the three flags
     * and the service reference below.
     */
    private val mBleServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            bleServiceBounded = true
            // If the binder is not a BleServerService.LocalBinder, the safe cast yields null,
            // initialize is skipped, and the null-safe comparison below is not true, so the
            // warning is logged.
            mBluetoothLeService = (service as? BleServerService.LocalBinder)?.getService()
            // Uses whatever callback bleServer stored just before calling bindService, so that
            // assignment must happen before binding.
            if (mBluetoothLeService?.initialize(activity, bleServerCallback) != true) {
                Log.w("BleScanService", "Unable to initialize Bluetooth")
            }

        }

        // Android calls this only when the connection is lost unexpectedly, not after
        // unbindService, which is why bleServer clears the same state itself.
        override fun onServiceDisconnected(name: ComponentName) {
            mBluetoothLeService = null
            bleServiceBounded = false
        }
    }
    /**
     * True only between onServiceConnected and either a disconnect or bleServer(false); the Wi-Fi
     * and LAN methods check it before forwarding.
     */
    private var bleServiceBounded = false
    /**
     * Holds the result of bindService, so bleServer(false) can still unbind a binding that was
     * requested but has not connected yet.
     */
    private var bleServiceBindRequested = false
    private var mBluetoothLeService: BleServerService? = null
    private var bleServerCallback: Callback<Any>? = null
    /**
     * Required by DeviceControlApp.getInstance; all three range and data notifications are ignored
     * here.
     */
    private val deviceConnectionReceiver: DeviceConnectionReceiver = object : DeviceConnectionReceiver {
        override fun onDeviceComesInRange(scanResult: ScanResult?) {
        }

        override fun onDeviceGoesOutOfRange(scanResult: ScanResult?) {
        }

        override fun onDeviceDataChanged(scanResult: ScanResult?) {
        }
    }

    /**
     * Creates and configures the instance only while the field is null, so the module, restart
     * hint and finished callback are registered once per manager. If SlitteApp.getAppContext()
     * returns null, the !! throws, and scanAllBleDevices' outer catch absorbs it.
     */
    private fun getDeviceControlAppInstance(): DeviceControlApp? {
        if (deviceControlApp == null) {
            deviceControlApp =
                DeviceControlApp.getInstance(SlitteApp.getAppContext()!!, deviceConnectionReceiver, Log.asLogInstance())
            deviceControlApp?.addModule(
                AllDevicesModule.getInstance(
                    deviceControlApp,
                    AllDevicesAppSettings(30000, ""),
                    DeviceCommandSettings(
                        15000F.toLong(),
                        10_000F.toLong(),
                        10000F.toLong(),
                        5000F.toLong(),
                        5,
                        BleScanMode.LOW_LATENCY,
                        BleMatchMode.AGGRESSIVE,
                        5,
                        false,
                        50
                    )
                )
            )

            deviceControlApp?.setTresholdRestartDeviceHint(0)
            deviceControlApp?.setGlobalCommandFinishedCallback(ChaynsBleDevicesFactory.getCommandFinishedCallback())
        }
        return deviceControlApp
    }


    /**
     * Runs one scan command and reports the collected devices once. The callback receives null
     * when no DeviceControlApp is available. It is never called if the disclosure check fails or
     * if building or starting the command throws.
     */
    fun scanAllBleDevices(callback: ValueCallback<ArrayList<Blescan.BleDevice>?>) {
        try {
            // Without the Bluetooth prominent disclosure, the method returns before any scanning
            // and gives the caller no value.
            if (!ProminentDisclosureUtil.wasBluetoothProminentDisclosureGranted()) {
                return
            }
            // The JSON command has a single action, and its own settings block is separate from
            // the DeviceCommandSettings passed to the module.
            val deviceCommand: DeviceCommand = DeviceCommand.parseString(
                "{" +
                        "    \"actions\": [" +
                        "      {" +
                        "        \"type\": 0," +  // Scan
                        "        \"value\": 0" +  // dummy
                        "      }" +
                        "    ]," +
                        "    \"booking\": {" +
                        "      \"beginTimestampMs\": 1," +
                        "      \"deviceId\": \"\"," +
                        "      \"deviceName\": \"\"," +
                        "      \"endTimestampMs\": 1," +
                        "      \"id\": \"0\"\n" +
                        "    },\n" +
                        "    \"currentActionIndex\": 0," +
                        "    \"executedBleReadCommandIds\": []," +
                        "    \"finished\": false," +
                        "    \"moduleType\": \"10\"," +
                        "    \"settings\": {" +
                        "      \"actionPauseMs\": 5," +
                        "      \"actionTimeoutMs\": 5000,\n" +
                        "      \"authenticateTimeoutMs\": 15000," +
                        "      \"connectTimeoutMs\": 1000," +
                        "      \"forceAuthentificationRequest\": false," +
                        "      \"matchMode\": 0," +
                        "      \"maxCommandQueueSize\": 5," +
                        "      \"scanMode\": 2," +
                        "      \"scanTimeoutMs\": 5000" +
                        "    }" +
                        "  }"
            )
            val deviceControlApp: DeviceControlApp? = getDeviceControlAppInstance()
            if (deviceControlApp == null) {
                Log.e(TAG, "ScanAllBleDevices. No DeviceControlApp")
                callback.onReceiveValue(null)
                return
            }
            val resultList = ArrayList<Blescan.BleDevice>()
            // The lambda may be invoked for several progress stages; only the two terminal ones
            // below produce a result.
            deviceControlApp.executeCommand(
                deviceCommand,
                { scanResult ->
                    try {
                        // A result is delivered on an error as well as on normal completion, so
                        // the caller may receive a partial or empty list after a failed scan.
                        if (scanResult != null && (scanResult.getProgressType() == ProgressType.ON_COMMAND_FINISHED || scanResult.getProgressType() == ProgressType.ON_COMMAND_ERROR)) {
                            // Iterate over a copy of the scan result
                            val deviceList: MutableList<Device> = scanResult.getScanResult().toMutableList()
                            for (device in deviceList) {
                                try {
                                    // Each field is set only when its source is non-null, so
                                    // missing name, MAC or manufacturer data leaves that field
                                    // unset rather than set to null.
                                    val bleDevice: Blescan.BleDevice.Builder = Blescan.BleDevice.newBuilder()
                                    if (device.getName() != null) {
                                        bleDevice.setDisplayName(device.getName())
                                    }
                                    if (device.mac != null) {
                                        bleDevice.setMacAddress(device.mac)
                                    }
                                    // Manufacturer and txPower are read only when the device data
                                    // is an AllDevicesData; other data types leave both null.
                                    val manufacturer: String?
                                    manufacturer = if (device.getData() != null && device.getData() is AllDevicesData) {
                                        (device.getData() as AllDevicesData?)?.manufacturer
                                    } else {
                                        null
                                    }
                                    if (manufacturer != null) {
                                        bleDevice.setManufacturerName(manufacturer)
                                    }
                                    // The scan builder is created on demand by whichever of RSSI
                                    // or txPower is present first. For example, RSSI -70 with no
                                    // txPower gives a scan with signal strength -70 and no
                                    // measured power.
                                    var scan: Blescan.BleDeviceScan.Builder? = null
                                    if (device.rssi != null) {
                                        scan = Blescan.BleDeviceScan.newBuilder()
                                        scan.setSignalStrength(device.rssi!!.toInt())
                                    }
                                    val txPower: Int?
                                    txPower = if (device.getData() != null && device.getData() is AllDevicesData) {
                                        (device.getData() as AllDevicesData?)?.txPower
                                    } else {
                                        null
                                    }
                                    if (txPower != null) {
                                        if (scan == null) {
                                            scan = Blescan.BleDeviceScan.newBuilder()
                                        }
                                        scan.setMeasuredPower(txPower)
                                    }
                                    // The scan block is attached only when at least one of RSSI or
                                    // txPower was present.
                                    if (scan != null) {
                                        bleDevice.setBleDeviceScan(scan.build())
                                    }
                                    resultList.add(bleDevice.build())
                                } catch (e: ConcurrentModificationException) {
                                    e.printStackTrace()
                                    Log.e(TAG, e, "ScanAllBleDevices, Could not add device (ConcurrentModificationException)")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Log.e(TAG, e, "ScanAllBleDevices. Could not add device")
                                }
                            }
                            // The logged size counts devices in the copy, which can exceed the
                            // returned list when some devices failed to convert.
                            Log.v(
                                TAG, "ScanAllBleDevices. Device result", LogData()
                                    .add("size", deviceList.size)
                            )
                            callback.onReceiveValue(resultList)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e(TAG, e, "ScanAllBleDevices. Failed to handle scanResult")
                    }
                })
        } catch (e: Exception) {
            // Exceptions thrown while setting up the command end here, and the callback is not
            // invoked.
            e.printStackTrace()
            Log.e(TAG, e, "ScanAllBleDevices. Failed to scan")
            return
        }
    }

    /**
     * Starts or stops the BLE server service and always replaces the stored server callback first.
     * With enabled=true and the service already bound, but
     * SingletonServiceManager.bleServerService false, nothing is sent until a later call.
     */
    fun bleServer(enabled: Boolean, callback: Callback<Any>?) {

        val gattServiceIntent = Intent(activity, BleServerService::class.java)
        bleServerCallback = callback
        if (enabled) {
            // When the singleton flag reports the server running, connected devices are reported
            // through the current service reference; if that reference is null, the null-safe call
            // does nothing and the callback hears nothing.
            if (SingletonServiceManager.bleServerService) {
                mBluetoothLeService?.sendConnectedDevices(callback)
            } else if (!bleServiceBounded) {
                bleServiceBindRequested =
                    activity.bindService(gattServiceIntent, mBleServiceConnection, Context.BIND_AUTO_CREATE)
            }
        } else {
            // The local state is reset before unbindService because no onServiceDisconnected
            // follows a normal unbind.
            if (bleServiceBounded || bleServiceBindRequested) {
                mBluetoothLeService = null
                bleServiceBounded = false
                bleServiceBindRequested = false
                activity.unbindService(mBleServiceConnection)
            }
            // A STOPPED response is sent whether or not a binding existed, so callers of disable
            // always receive confirmation.
            if (callback != null) {
                val callResponse = BleServerResponse()
                callResponse.bleStatus = BleServerCall.BleServerStatus.STOPPED.value
                callback.callback(callResponse)
            }
        }
    }

    /**
     * The server as the scan for the device with setupKey (call 148): callback hears that
     * device's Ble.BleStatus, CONNECTED once it has connected, SCANNING until then, STOPPED at the end.
     */
    fun startBleServer(enabled: Boolean, setupKey: String?, callback: Callback<Int>?) {
        bleServer(enabled) { response ->
            val server = response as BleServerResponse
            // STOPPED is checked first, so a stopped server with a matching device still reports
            // STOPPED. A null devices list makes the comparison with true fail, which yields
            // SCANNING. A null setupKey matches only devices whose setupKey is also null.
            callback?.callback(when {
                server.bleStatus == BleServerCall.BleServerStatus.STOPPED.value -> Ble.BleStatus.STOPPED.value
                server.devices?.any { it.setupKey == setupKey } == true -> Ble.BleStatus.CONNECTED.value
                else -> Ble.BleStatus.SCANNING.value
            })
        }
    }

    /**
     * Forwards only while bound; when the service is not bound, the callback is never invoked.
     */
    fun bleWifiScan(setupKey: String?, callback: Callback<Any>?) {
        if (bleServiceBounded) {
            mBluetoothLeService?.startWifiScan(setupKey, callback)
        }
    }

    fun bleConnectWifi(
        setupKey: String?,
        ssid: String?,
        security: Int,
        key: String?,
        username: String?,
        password: String?,
        callback: Callback<BleWifiConnectCall.BleConnectWifiCallResponse?>?
    ) {
        // Like the Wi-Fi scan, this forwards only while bound, and otherwise the callback receives
        // nothing.
        if (bleServiceBounded) {
            mBluetoothLeService?.bleConnectWifi(
                setupKey,
                ssid,
                security,
                key,
                username,
                password,
                callback
            )
        }
    }

    fun bleSetLanConfig(
        setupKey: String?,
        activeDhcp: Boolean,
        ipAddress: String?,
        defaultGateway: String?,
        dnsServer: String?,
        subnetMask: String?,
        callback: Callback<SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse?>?
    ) {
        if (bleServiceBounded) {
            // The five LAN arguments are packed into one LanConfiguration in constructor order:
            // DHCP flag, IP, gateway, DNS, subnet mask.
            val config = BleCommand.LanConfiguration(activeDhcp, ipAddress, defaultGateway, dnsServer, subnetMask)
            mBluetoothLeService?.bleSetLanConfig(setupKey, config, callback)
        }
    }
}
