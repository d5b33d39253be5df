/*
 * Runs a GATT server with one primary service holding one read/write/notify characteristic, and
 * advertises that service. A client binds through LocalBinder, calls initialize, then issues
 * commands. Each command method stores its callback in a field, and send serializes the command
 * into the characteristic and notifies the matching device. Answers arrive as writes to the
 * characteristic; onCharacteristicWriteRequest parses them and onResult routes them to the
 * callback the last command of that kind stored. The devices map is shared between the Bluetooth
 * callbacks and the command methods, and every access to it is inside a synchronized block.
 */
package com.Renrivo.android.slitte.ble

import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.ParcelUuid
import com.Renrivo.android.chayns.calls.action.general.BleServerCall
import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall
import com.Renrivo.android.chayns.calls.action.general.BleWifiScanCall
import com.Renrivo.android.chayns.calls.action.general.SetLanConfigOnBlePeripheralCall
import com.Renrivo.android.chayns.calls.data.Ble
import com.Renrivo.android.chayns.calls.data.BleCommand
import com.Renrivo.android.chayns.calls.data.BleDevice
import com.Renrivo.android.chayns.calls.data.BleResult
import com.Renrivo.android.chayns.calls.data.BleServerResponse
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.service.SingletonServiceManager
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import java.util.UUID

/**
 * The phone as a BLE peripheral for setting up devices: it advertises the setup service
 * (BleServerCall.SERVICE_UUID). A device that connects writes its info and its results as JSON
 * (BleResult) into the service's characteristic; the phone sends it commands (BleCommand as JSON)
 * as notifications of that characteristic, addressed by the device's setup key.
 */
@SuppressLint("MissingPermission")
class BleServerService : Service() {

    /**
     * Returned by onBind, so a bound client gets this service instance itself and calls its public
     * methods directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): BleServerService = this@BleServerService
    }

    private val binder = LocalBinder()
    private val gson = Gson()
    /**
     * Set by initialize. Until then send returns false and onDestroy has no server to close.
     */
    private var gattServer: BluetoothGattServer? = null
    private var characteristic: BluetoothGattCharacteristic? = null
    /**
     * Kept so onDestroy can stop the same advertisement that initialize started.
     */
    private var advertiseCallback: AdvertiseCallback? = null
    private var serverCallback: Callback<Any>? = null
    /**
     * Each of these holds the callback of the latest call of its kind. A second call before the
     * device answers replaces it, and answers then go to the newer caller only.
     */
    private var wifiScanCallback: Callback<Any>? = null
    private var connectWifiCallback: Callback<BleWifiConnectCall.BleConnectWifiCallResponse?>? = null
    private var lanConfigCallback: Callback<SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse?>? = null

    /**
     * Connected devices by address, with the info they sent (null until then).
     */
    private val devices = LinkedHashMap<String, Pair<BluetoothDevice, BleDevice?>>()

    override fun onBind(intent: Intent): IBinder = binder

    override fun onCreate() {
        super.onCreate()
        // Set here and cleared in onDestroy, so the flag in SingletonServiceManager spans exactly
        // the lifetime of this service.
        SingletonServiceManager.bleServerService = true
    }

    override fun onDestroy() {
        // Stops advertising only if initialize got as far as creating the advertise callback; a
        // null adapter or advertiser skips the stop.
        advertiseCallback?.let { (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter?.bluetoothLeAdvertiser?.stopAdvertising(it) }
        gattServer?.close()
        SingletonServiceManager.bleServerService = false
        super.onDestroy()
    }

    /**
     * Opens the GATT server and starts advertising; false without an enabled Bluetooth adapter.
     * callback hears ADVERTISING, then STARTED with the connected devices whenever they change.
     */
    fun initialize(context: Context, callback: Callback<Any>?): Boolean {
        // Stored before any check, so it is kept even when initialize returns false.
        serverCallback = callback
        val manager = getSystemService(BLUETOOTH_SERVICE) as? BluetoothManager ?: return false
        // With Bluetooth switched off, nothing is opened or advertised and the caller gets false.
        val adapter = manager.adapter?.takeIf { it.isEnabled } ?: return false
        // gattCallback receives the connection changes and the write requests of every device that
        // connects to this server.
        val server = manager.openGattServer(context, gattCallback) ?: return false
        // Devices write their results into this characteristic, and commands go back to them as
        // notifications of the same characteristic.
        val characteristic = BluetoothGattCharacteristic(
            UUID.fromString(BleServerCall.CHARACTERISTIC_UUID),
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        // Writes to this descriptor are acknowledged in onDescriptorWriteRequest, but their value
        // is not kept.
        characteristic.addDescriptor(BluetoothGattDescriptor(UUID.fromString(BleServerCall.DISCRIPTOR_UUID),
            BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        val service = BluetoothGattService(UUID.fromString(BleServerCall.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(characteristic)
        server.addService(service)
        gattServer = server
        this.characteristic = characteristic

        // Advertising starts asynchronously. Success reports ADVERTISING to serverCallback; a
        // failure is only logged, so the caller gets no status for it.
        val advertiseCallback = object : AdvertiseCallback() {
            override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
                respond(serverCallback, BleServerCall.BleServerStatus.ADVERTISING)
            }

            override fun onStartFailure(errorCode: Int) {
                Log.w(TAG, "advertising failed: $errorCode")
            }
        }
        this.advertiseCallback = advertiseCallback
        // If the adapter has no LE advertiser, nothing is started and no advertise callback fires,
        // yet initialize still returns true.
        adapter.bluetoothLeAdvertiser?.startAdvertising(
            AdvertiseSettings.Builder().setConnectable(true).build(),
            AdvertiseData.Builder().addServiceUuid(ParcelUuid.fromString(BleServerCall.SERVICE_UUID)).build(),
            advertiseCallback
        )
        return true
    }

    fun sendConnectedDevices(callback: Callback<Any>?) {
        // Reports the current list at once with STARTED, without waiting for a connection change.
        respond(callback, BleServerCall.BleServerStatus.STARTED)
    }

    /**
     * The device answers with the networks it sees (BleResult) and its scan status (Int);
     * NODEVICE when no connected device has the setup key.
     */
    fun startWifiScan(setupKey: String?, callback: Callback<Any>?) {
        wifiScanCallback = callback
        // NODEVICE is passed as the bare Int value, the same type a device's SCAN_WIFI_STATUS
        // answer delivers in onResult.
        if (!send(setupKey, BleCommand(Ble.BleCommands.SCAN_WIFI.value))) {
            callback?.callback(BleWifiScanCall.ScanStatus.NODEVICE.value)
        }
    }

    fun bleConnectWifi(
        setupKey: String?, ssid: String?, security: Int, key: String?, username: String?, password: String?,
        callback: Callback<BleWifiConnectCall.BleConnectWifiCallResponse?>?
    ) {
        connectWifiCallback = callback
        val command = BleCommand(Ble.BleCommands.CONNECT_WIFI.value)
        // Null strings are sent as empty strings, so the JSON always carries all five fields.
        command.wifiConfiguration = BleCommand.WifiConfiguration(ssid ?: "", security, key ?: "", username ?: "", password ?: "")
        if (!send(setupKey, command)) {
            // A command that could not be sent is reported in the same shape as a device's answer:
            // a CONNECT_WIFI_STATUS result with DISCONNECTED.
            val result = BleResult(Ble.BleResults.CONNECT_WIFI_STATUS.value)
            result.result = BleWifiConnectCall.WifiStatus.DISCONNECTED.value
            callback?.callback(BleWifiConnectCall.BleConnectWifiCallResponse(result))
        }
    }

    fun bleSetLanConfig(
        setupKey: String?, config: BleCommand.LanConfiguration,
        callback: Callback<SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse?>?
    ) {
        lanConfigCallback = callback
        val command = BleCommand(Ble.BleCommands.SET_LAN_CONFIG.value)
        command.lanConfiguration = config
        // DEVICE_NOT_CONNECTED is reported when no device matched the key or the notification
        // failed.
        if (!send(setupKey, command)) {
            callback?.callback(SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse(
                SetLanConfigOnBlePeripheralCall.LanConnectionState.DEVICE_NOT_CONNECTED.value))
        }
    }

    private fun respond(callback: Callback<Any>?, status: BleServerCall.BleServerStatus) {
        // The list is copied under the lock. Devices that have connected but not yet sent their
        // info (second is null) are left out of every report.
        val devices = synchronized(devices) { devices.values.mapNotNull { it.second } }
        callback?.callback(BleServerResponse(status.value, devices))
    }

    /**
     * Notifies the connected device with the setup key of the command; false when there is none.
     */
    private fun send(setupKey: String?, command: BleCommand): Boolean {
        // Takes the first match in connection order. A null setupKey also matches a device that
        // has not sent its info yet, because null == null. For example, with one unidentified
        // device connected, send(null, …) targets that device.
        val device = synchronized(devices) { devices.values.firstOrNull { it.second?.setupKey == setupKey }?.first } ?: return false
        val characteristic = characteristic ?: return false
        // The single characteristic's value is overwritten by each command, and the notification
        // carries the whole JSON text.
        characteristic.value = gson.toJson(command).toByteArray()
        // True only if a server exists and the notification call succeeded. Every false makes the
        // calling method report its not-connected status.
        return gattServer?.notifyCharacteristicChanged(device, characteristic, false) == true
    }

    private fun onResult(device: BluetoothDevice, result: BleResult) {
        // Routes by result.command; commands not listed here are ignored.
        when (result.command) {
            Ble.BleResults.BLE_DEVICE_INFO.value -> {
                result.bleDevice?.connected = true
                // Replaces the null placeholder stored on connect. The key is the address, so a
                // device that sends its info again overwrites its entry.
                synchronized(devices) { devices[device.address] = device to result.bleDevice }
                respond(serverCallback, BleServerCall.BleServerStatus.STARTED)
            }
            // The scan callback gets both the Int status here and the whole BleResult below, so it
            // must handle both types.
            Ble.BleResults.SCAN_WIFI_STATUS.value -> wifiScanCallback?.callback(result.result)
            Ble.BleResults.SCAN_WIFI_RESULT.value -> wifiScanCallback?.callback(result)
            Ble.BleResults.CONNECT_WIFI_STATUS.value -> connectWifiCallback?.callback(BleWifiConnectCall.BleConnectWifiCallResponse(result))
            Ble.BleResults.CONNECT_LAN_STATUS.value ->
                lanConfigCallback?.callback(SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse(result.result))
        }
    }

    private val gattCallback = object : BluetoothGattServerCallback() {
        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A connect only stores a placeholder. STARTED is reported once the device has
                // sent its info.
                synchronized(devices) { devices[device.address] = device to null }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect removes the device and reports the remaining identified devices;
                // other states are ignored.
                synchronized(devices) { devices.remove(device.address) }
                respond(serverCallback, BleServerCall.BleServerStatus.STARTED)
            }
        }

        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic,
            preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray
        ) {
            // The success response echoes the value and is sent before parsing, so the device gets
            // success even for text that cannot be read.
            if (responseNeeded) gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value)
            try {
                // Each write is parsed on its own; text that is not a BleResult is logged and
                // dropped.
                onResult(device, gson.fromJson(String(value), BleResult::class.java))
            } catch (e: Exception) {
                Log.w(TAG, e, "unreadable result from ${device.address}")
            }
        }

        override fun onDescriptorWriteRequest(
            device: BluetoothDevice, requestId: Int, descriptor: BluetoothGattDescriptor,
            preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray
        ) {
            // Descriptor writes are only acknowledged; nothing is stored.
            if (responseNeeded) gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value)
        }
    }

    private companion object {
        const val TAG = "BleServerService"
    }
}
