/*
 * Runs a bike control request from the web layer: it asks for Bluetooth and location permission,
 * gets online authorisation through BikeOnlineAuthFactory, turns the call's flags into a
 * DeviceCommand and runs it through the device control app held by bleDevicesFactory. Each
 * progress update from that command is mapped to a BikeControlCallResult and handed to the same
 * callback, so one call can yield many results. The steps run as a fixed chain of permission, then
 * auth, then command, and a failure anywhere in it ends in an ERROR result built by
 * returnErrorCallback. Only the VanMoof module is handled, and a null or empty bikeId switches the
 * whole chain to a multi-device scan.
 */
package com.Renrivo.android.slitte.web.call.bike

import android.app.Activity
import androidx.annotation.VisibleForTesting
import com.Renrivo.android.chayns.calls.action.general.BikeControlCall
import com.Renrivo.android.chayns.calls.action.general.BikeControlCall.BikeControlCallResult
import com.Renrivo.android.chayns.calls.action.general.BikeControlCall.BikeControlCallResult.BikeException
import com.Renrivo.android.chayns.calls.action.general.BikeControlCall.BikeControlCallResult.BikeInfo
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.interfaces.BluetoothLocationPermissionCallback
import com.Renrivo.android.slitte.data.model.BikeActionBundle
import com.Renrivo.android.slitte.data.model.BikeControlAuthResponse
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.models.BluetoothLocationPermissionResultCode
import com.Renrivo.android.slitte.web.call.ChaynsBleDevicesFactory
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.Device
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionState
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType
import com.renrivo.labs.deviceControlLibrary.ModuleType
import com.renrivo.labs.vanmoof.VanMoofResponse.ShiftingPoints
import com.renrivo.labs.vanmoof.VanMoofResponse.VanMoofData
import com.renrivo.labs.vanmoof.VanMoofUtil
import org.json.JSONObject

/**
 * bleDevicesFactory is only read for its deviceControlAppInstance. When that instance is null,
 * every call that passes auth ends with a "device control app not available" error.
 */
class BikeControlFactory(
    val bleDevicesFactory: ChaynsBleDevicesFactory
) {

    companion object {
        fun isOffline() = !NetworkUtils.isNetworkAvailable()
        /**
         * Uses !! on LoginManager.getInstance(), so it throws a NullPointerException when no
         * instance exists. bikeControl calls it while building the auth bundle.
         */
        fun getTobitUserId(): Int = LoginManager.getInstance()!!.currentTobitUserId
    }

    /**
     * One auth factory is reused for every call made through this instance.
     */
    private val onlineAuthFactory = BikeOnlineAuthFactory()
    /**
     * Serialises call.requestBody into a JSON string, which is then parsed again as a JSONObject
     * for the auth bundle.
     */
    private val gson = Gson()

    val TAG = "BikeControlFactory"

    /**
     * Reports only through callback, and possibly many times: once per mapped progress update, or
     * once with an ERROR result when a step fails.
     */
    fun bikeControl(call: BikeControlCall, callback: Callback<BikeControlCallResult>?, activity: Activity) {

        // With no callback there is nowhere to report, so no permission is requested and nothing
        // is executed.
        if (callback == null) {
            return
        }

        try {
            // Everything after this point runs inside the permission callback, which fixes the
            // order: permission result first, then auth, then the device command.
            PermissionManager.requestBluetoothAndLocationPermissionsWithResult(activity, callback = object : BluetoothLocationPermissionCallback {
                override fun onResponse(resultCode: BluetoothLocationPermissionResultCode) {
                    // Any result code other than Ok ends the call with PERMISSION_NOT_GRANTED
                    // before auth is attempted.
                    if (resultCode != BluetoothLocationPermissionResultCode.Ok) {
                        returnErrorCallback(callback,
                                BikeControlCallResult.BikeException(ProgressErrorType.PERMISSION_NOT_GRANTED.numVal, "permission not granted"))
                        return
                    }

                    // A null or empty bikeId means a scan for many bikes. This flag later decides
                    // where the bike type comes from, which actions are built and where device
                    // data is read from.
                    val isMultiDeviceSearch = isMultiDeviceSearch(call.bikeId)
                    var requestJson: JSONObject? = null
                    // A serialisation failure is only logged. requestJson then stays null and auth
                    // still runs without a body.
                    try {
                        if (call.requestBody != null) {
                            requestJson = JSONObject(gson.toJson(call.requestBody))
                        }
                    }
                    catch(e: Exception) {
                        Log.w(TAG, "bikeControl, failed to parse requestBody to json")
                    }

                    val authBundle = BikeActionBundle(call.bikeId, getTobitUserId(), isMultiDeviceSearch, call.authType, requestJson, call.qa)

                    onlineAuthFactory.executeAuth(authBundle, object : BikeControlAuthResponse.Callback {
                        // Auth failures are passed through unchanged as the ERROR result.
                        override fun onError(e: BikeControlCallResult.BikeException) {
                            returnErrorCallback(callback, e)
                        }

                        override fun onResponseReceived(authResponse: BikeControlAuthResponse?) {
                            try {
                                // A single-bike call takes the type from the auth response, which
                                // may be null. A scan takes it from call.multiSearchBikeType
                                // instead.
                                val bikeType = if (!isMultiDeviceSearch) authResponse?.bikeType else call.multiSearchBikeType
                                // Only type 1 maps to a module. For example, a type of 2 or a null
                                // type gives null, and the next check rejects it with
                                // INVALID_PARAMETER.
                                val moduleType = when (bikeType) {
                                    1 -> ModuleType.VanMoof
                                    else -> null
                                }

                                if (moduleType == null || !isSupportedBikeModule(moduleType)) {
                                    returnErrorCallback(callback, BikeControlCallResult.BikeException(ProgressErrorType.INVALID_PARAMETER.numVal, "invalid device type."))
                                    return
                                }
                                // Without a device control app instance this returns an error
                                // result.
                                val deviceControlApp = bleDevicesFactory.deviceControlAppInstance ?: run {
                                    returnErrorCallback(callback, BikeControlCallResult.BikeException(ProgressErrorType.UNHANDLED_EXCEPTION.numVal, "device control app not available."))
                                    return
                                }
                                deviceControlApp.getModule(moduleType).settings.validateBookingUrl = ""
                                // The booking is built with the bikeId but without a bike name.
                                val bikeBooking = getBikeModuleBooking(call.bikeId, null)

                                // The list can only be empty for a single-bike call that has no
                                // auth response and no flags set. A scan always gets exactly one
                                // action.
                                val deviceActions = getDeviceActions(moduleType, isMultiDeviceSearch, authResponse, call)
                                if (deviceActions.isEmpty()) {
                                    returnErrorCallback(callback, BikeControlCallResult.BikeException(ProgressErrorType.INVALID_PARAMETER.numVal, "no valid action."))
                                    return
                                }

                                // All actions go into one command built with the module's default
                                // command settings. Progress for that command comes back through
                                // the lambda below.
                                val command = DeviceCommand(moduleType, bikeBooking, deviceControlApp.getModule(moduleType).defaultCommandSettings, deviceActions)

                                // A one-slot array lets the lambda store a value during one
                                // progress update and read it again in a later update of the same
                                // command.
                                val disconnectedBike = arrayOfNulls<BikeInfo>(1) // this needs to be cached if using cmd with disconnect: true
                                deviceControlApp.executeCommand(command) { progress ->
                                    if (progress == null) {
                                        // Null updates are dropped without sending a result.
                                        return@executeCommand
                                    }
                                    try {
                                        Log.d(TAG, "executeCommand (module: ${moduleType}), progressType: ${progress.progressType}")

                                        val progressType = progress.progressType
                                        val resultProgressType: BikeControlCallResult.ProgressType
                                        val uiInfoList = mutableListOf<BikeInfo>()
                                        // Maps library progress types to the smaller set of result
                                        // types. ON_ACTION_FINISHED and any type not listed return
                                        // early, so they never produce a callback.
                                        when (progressType) {
                                            ProgressType.ON_CONNECTED,
                                            ProgressType.ON_CONNECTION_READY -> {
                                                resultProgressType = BikeControlCallResult.ProgressType.CONNECTED
                                            }
                                            ProgressType.ON_SCAN_STARTED -> {
                                                resultProgressType = BikeControlCallResult.ProgressType.SEARCHING
                                            }
                                            ProgressType.ON_ACTION_FINISHED -> {
                                                // cache parsed bike data for the next (on_command_finished) callback, if one-off command with disconnect
                                                val currentAction = progress.currentAction
                                                // Caching happens only for a single-bike call with
                                                // disconnect set. Actions of type 2 are skipped,
                                                // since that is the type getDeviceActions appends
                                                // for the disconnect. Each later finished action
                                                // overwrites the slot, so it holds data from the
                                                // last non-disconnect action.
                                                if (call.disconnect && !isMultiDeviceSearch && currentAction != null && currentAction.type != 2) {
                                                    val device = progress.device
                                                    if (device != null) {
                                                        disconnectedBike[0] = parseDeviceData(progress.moduleType, device)
                                                    }
                                                }
                                                // don't return command result just yet
                                                return@executeCommand
                                            }
                                            ProgressType.ON_COMMAND_FINISHED -> {
                                                resultProgressType = BikeControlCallResult.ProgressType.COMMAND_EXECUTED
                                            }
                                            ProgressType.ON_DEVICE_FOUND,
                                            ProgressType.ON_DEVICE_UPDATED -> {
                                                resultProgressType = BikeControlCallResult.ProgressType.FOUND
                                            }
                                            ProgressType.ON_CONNECTING -> {
                                                resultProgressType = BikeControlCallResult.ProgressType.CONNECTING
                                            }
                                            ProgressType.ON_COMMAND_ERROR -> {
                                                resultProgressType = BikeControlCallResult.ProgressType.ERROR
                                            }
                                            else -> {
                                                // don't return anything at other process updates for now
                                                return@executeCommand
                                            }
                                        }

                                        // A scan reports every device in scanResult. A single-bike
                                        // call reports only progress.device, which may be null and
                                        // is then skipped.
                                        val deviceDataList = if (isMultiDeviceSearch) progress.scanResult else listOf(progress.device)

                                        // if we have data from the last onActionFinished before the disconnect, we should map it to the result (when onCommandFinished* finishes)
                                        val disconnectOnlyMode = isMultiDeviceSearch == false && call.disconnect
                                        // Example: a single-bike call with disconnect finishes an
                                        // action and caches its data, and then ON_COMMAND_FINISHED
                                        // arrives. The list has one entry and the cache is set, so
                                        // the cached BikeInfo is returned instead of parsing the
                                        // now-disconnected device. For a single-bike call the size
                                        // check always holds, because the list is built with
                                        // listOf.
                                        val isOnlyOneCachedDisconnectAction = disconnectOnlyMode && resultProgressType == BikeControlCallResult.ProgressType.COMMAND_EXECUTED && deviceDataList.size == 1 && disconnectedBike[0] != null

                                        // Null devices and devices that parseDeviceData cannot map
                                        // are left out, so uiInfoList may be empty.
                                        for (device in deviceDataList) {
                                            if (device == null) {
                                                continue
                                            }
                                            val uiBikeInfo = if (isOnlyOneCachedDisconnectAction) disconnectedBike[0] else parseDeviceData(progress.moduleType, device)
                                            if (uiBikeInfo != null) {
                                                uiInfoList.add(uiBikeInfo)
                                            }
                                        }

                                        // This is true only for CONNECTED or CONNECTION_READY. A
                                        // null device or any other state gives false.
                                        val bleConnected = progress.device?.connectionState != null && (progress.device?.connectionState == DeviceConnectionState.CONNECTED || progress.device?.connectionState == DeviceConnectionState.CONNECTION_READY)

                                        var bikeException: BikeException? = null
                                        // Exception details are attached only to ERROR results. If
                                        // the update carries no deviceException, the ERROR result
                                        // has a null exception. A null message falls back to the
                                        // exception type's toString().
                                        if (resultProgressType == BikeControlCallResult.ProgressType.ERROR) {
                                            progress.deviceException?.let {
                                                bikeException = BikeException(it.exceptionType.numVal, (it.message ?: it.exceptionType.toString()))
                                            }
                                        }

                                        // The progress type is sent as its enum ordinal, so
                                        // reordering BikeControlCallResult.ProgressType changes
                                        // the numbers the caller receives.
                                        val result = BikeControlCallResult(uiInfoList, bleConnected, resultProgressType.ordinal, bikeException)
                                        callback.callback(result)
                                    } catch (e: Exception) {
                                        // A failure while mapping one update is reported as an
                                        // ERROR result built from the exception message.
                                        returnErrorCallback(callback, BikeControlCallResult.BikeException(ProgressErrorType.UNHANDLED_EXCEPTION.numVal, "exception in chaynsCall progress update: ${e.message}"))
                                    }
                                }

                            } catch (e: Exception) {
                                // Catches failures while choosing the module, building the actions
                                // and starting the command. The message text is the same one used
                                // for progress update failures.
                                returnErrorCallback(callback, BikeControlCallResult.BikeException(ProgressErrorType.UNHANDLED_EXCEPTION.numVal, "exception in chaynsCall progress update: ${e.message}"))
                            }
                        }
                    })
                }
            })
        } catch (e: Exception) {
            // Catches exceptions thrown while requesting the permissions.
            returnErrorCallback(callback, BikeControlCallResult.BikeException(ProgressErrorType.UNHANDLED_EXCEPTION.numVal, "exception in chaynsCall: ${e.message}"))
        }
    }

    /**
     * Reads the current token from LoginManager, which is null when no instance exists. The other
     * constructor values are the same for every booking.
     */
    @VisibleForTesting
    internal fun getBikeModuleBooking(bikeId: String?, bikeName: String?): DeviceBooking {
        val token = LoginManager.getInstance()?.currentToken
        return DeviceBooking("1", bikeId, bikeName, token, 1, 2)
    }

    /**
     * Builds the actions in a fixed order: first the auth action when an auth response exists,
     * then one write for each non-null setting, then reads for each set get flag, and last the
     * disconnect action when call.disconnect is set.
     */
    @VisibleForTesting
    internal fun getDeviceActions(moduleType: ModuleType, isMultiSearch: Boolean, authResponse: BikeControlAuthResponse?, call: BikeControlCall): Array<DeviceAction> {

        // A scan ignores every per-bike setting, including disconnect, and sends only action 0
        // with a null value.
        if (isMultiSearch) {
            return arrayOf(DeviceAction(0, null as String?))
        }

        val deviceActions = mutableListOf<DeviceAction>()

        when (moduleType) {
            ModuleType.VanMoof -> {
                authResponse?.let {
                    // This is added first, so whenever authResponse is not null it leads the list.
                    deviceActions.add(DeviceAction(300, it.bikeUserKeyId, it.bikeKey))
                }
                call.setSleepMode?.let {
                    // true sends 1 and false sends 0.
                    val value = if (it) 1 else 0
                    deviceActions.add(DeviceAction(105, value))
                }
                if (call.getModuleState) {
                    // Reads code 105, the same code that setSleepMode writes.
                    deviceActions.add(getReadAction(105))
                }
                call.unlock?.let {
                    // The mapping is inverted: unlock true sends 0 and unlock false sends 1.
                    // getUnlocked later reads the same code, 100.
                    val value = if (it) 0 else 1
                    deviceActions.add(DeviceAction(100, value))
                }
                call.lightMode?.let {
                    deviceActions.add(DeviceAction(101, it))
                }
                call.powerMode?.let {
                    deviceActions.add(DeviceAction(102, it))
                }
                call.region?.let {
                    deviceActions.add(DeviceAction(106, it))
                }
                call.shiftingMode?.let {
                    deviceActions.add(DeviceAction(108, it))
                }
                call.shiftingPoints?.let {
                    // Each field is converted with toByte, and VanMoofUtil builds the update
                    // action from these points.
                    val points = ShiftingPoints(it.upTwo.toByte(), it.upThree.toByte(), it.upFour.toByte(), it.downOne.toByte(), it.downTwo.toByte(), it.downThree.toByte())
                    deviceActions.add(VanMoofUtil.getShiftingPointsUpdateAction(points))
                }
                call.alarmEnabled?.let {
                    val value = if (it) 1 else 0
                    deviceActions.add(DeviceAction(104, value))
                }

                if (call.getUnlocked) {
                    deviceActions.add(getReadAction(100))
                }
                if (call.getLightMode) {
                    deviceActions.add(getReadAction(101))
                }
                if (call.getPowerMode) {
                    deviceActions.add(getReadAction(102))
                }
                if (call.getRegion) {
                    deviceActions.add(getReadAction(106))
                }
                if (call.getShiftingPoints) {
                    deviceActions.add(getReadAction(107))
                }
                if (call.getShiftingMode) {
                    deviceActions.add(getReadAction(108))
                }
                if (call.getMainBatteryInfo) {
                    // Main battery info adds two reads, 200 and 204. Sub battery info below
                    // likewise adds 201 and 205.
                    deviceActions.add(getReadAction(200))
                    deviceActions.add(getReadAction(204))
                }
                if (call.getSubBatteryInfo) {
                    deviceActions.add(getReadAction(201))
                    deviceActions.add(getReadAction(205))
                }
                if (call.getDistance) {
                    deviceActions.add(getReadAction(202))
                }
                if (call.getFirmwareInfo) {
                    deviceActions.add(getReadAction(203))
                }
                if (call.getAlarmInfo) {
                    // Alarm info reads both 103 and 104. Code 104 is also the one alarmEnabled
                    // writes.
                    deviceActions.add(getReadAction(103))
                    deviceActions.add(getReadAction(104))
                }
            }
            else -> {}
        }

        // This is added after all other actions, so the disconnect runs last. Its type 2 is the
        // one the progress handler excludes when caching data.
        if (call.disconnect) {
            deviceActions.add(DeviceAction(2, 1))
        }

        return deviceActions.toTypedArray()
    }

    /**
     * value -1 is supposed to indicate "read case" to module lib
     */
    private fun getReadAction(actionType: Int): DeviceAction {
        // Each get flag in getDeviceActions pairs its action code with this marker value.
        return DeviceAction(actionType, -1)
    }

    /**
     * Returns null for a null device or for any module other than VanMoof. For VanMoof, name and
     * MAC are always set, but the other fields keep BikeInfo's defaults when device.data is not
     * VanMoofData.
     */
    @VisibleForTesting
    internal fun parseDeviceData(moduleType: ModuleType, device: Device?): BikeInfo? {
        if (device == null) {
            return null
        }

        val uiInfo = BikeInfo()
        uiInfo.bikeName = device.name
        uiInfo.bikeId = device.mac

        when (moduleType) {
            ModuleType.VanMoof -> {
                // The safe cast gives null for any other data type instead of throwing.
                val vanMoofData: VanMoofData? = device.data as? VanMoofData
                vanMoofData?.let {
                    uiInfo.bleAuthOk = it.bleAuthOk
                    uiInfo.unlocked = it.unlocked
                    // Numeric device values are converted with toInt and stay null when the device
                    // has not reported them.
                    uiInfo.lightMode = it.lightMode?.toInt()
                    uiInfo.powerMode = it.powerLevel?.toInt()
                    uiInfo.region = it.regionType

                    uiInfo.batVal = it.motorBatVal?.toInt()
                    uiInfo.subBatVal = it.moduleBatVal?.toInt()
                    uiInfo.distance = it.distance
                    uiInfo.batState = it.motorBatState?.toInt()
                    uiInfo.subBatState = it.moduleBatState?.toInt()

                    uiInfo.alarmState = it.alarmState?.toInt()
                    uiInfo.alarmMode = it.alarmMode?.toInt()
                    uiInfo.moduleState = it.moduleState

                    uiInfo.shiftingMode = it.shiftingMode?.toInt()
                    // Copies the device's shifting points into the call's ShiftingPoints type, but
                    // only when the device reported them.
                    it.shiftingPoints?.let { shiftingPoints ->
                        uiInfo.shiftingPoints = BikeControlCall.ShiftingPoints(shiftingPoints.upTwo, shiftingPoints.upThree, shiftingPoints.upFour, shiftingPoints.downThree, shiftingPoints.downTwo, shiftingPoints.downOne)
                    }

                    // Only the bike field of Firmware is filled, and only when a firmware version
                    // was reported.
                    it.bikeFirmwareVersion?.let { firmware ->
                        BikeInfo.Firmware().let { firmwareInfo ->
                            firmwareInfo.bike = firmware
                            uiInfo.firmware = firmwareInfo
                        }
                    }
                }
            }
            else -> return null // only supported module now
        }

        return uiInfo
    }

    /**
     * Only VanMoof passes; null and every other type fail.
     */
    @VisibleForTesting
    internal fun isSupportedBikeModule(type: ModuleType?): Boolean {
        // supported
        return type == ModuleType.VanMoof
    }

    /**
     * Example: null or an empty string gives a multi-device scan, while any other id targets that
     * one bike.
     */
    private fun isMultiDeviceSearch(bikeId: String?) = bikeId.isNullOrEmpty()

    /**
     * @param bleConnected: null is default value, but can be overridden
     */
    private fun returnErrorCallback(callback: Callback<BikeControlCallResult>?, exception: BikeException, bleConnected: Boolean? = null) {
        // Every error result carries an empty bike list and ERROR's ordinal. bleConnected stays
        // null unless a caller passes it, and no call in this class does.
        callback?.callback(BikeControlCallResult(mutableListOf(), bleConnected, BikeControlCallResult.ProgressType.ERROR.ordinal, exception))
    }

}
