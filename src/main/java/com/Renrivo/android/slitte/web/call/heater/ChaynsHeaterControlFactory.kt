/*
 * Runs one heater control request from a web call: it asks for Bluetooth and location permission,
 * then runs an online auth step, then builds a device command for the ExtremeLineHeater module and
 * runs it on the shared device control instance. Each of these steps is asynchronous, so control
 * moves through nested callbacks, and every failure becomes an ERROR result on the same caller
 * callback. `getDeviceActions` turns the call's flags into an ordered action list, and
 * `parseDeviceData` turns each reported device into `HeaterData`. One request can send many
 * results to the caller, one for each mapped progress event of the running command.
 */
package com.Renrivo.android.slitte.web.call.heater

import android.app.Activity
import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall
import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall.HeaterControlResult
import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall.HeaterControlResult.HeaterException
import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall.HeaterData
import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall.TempSensorData
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.interfaces.BluetoothLocationPermissionCallback
import com.Renrivo.android.slitte.data.model.HeaterControlAuthResponse
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.models.BluetoothLocationPermissionResultCode
import com.Renrivo.android.slitte.web.call.ChaynsBleDevicesFactory
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.Device
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionState
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType
import com.renrivo.labs.deviceControlLibrary.DeviceProgress
import com.renrivo.labs.deviceControlLibrary.ModuleType
import com.renrivo.labs.extremelineheater.ElHeaterCmd.Enum.ElHeaterActionType
import com.renrivo.labs.extremelineheater.ElHeaterState.ElHeaterData

/**
 * `bleDevicesFactory` is only read when a command is built, for its `deviceControlAppInstance`. If
 * that instance is still null at that moment, the request ends with an error instead of a command.
 */
class ChaynsHeaterControlFactory(val bleDevicesFactory: ChaynsBleDevicesFactory) {

    internal val TAG = "ChaynsHeaterControlFactory"

    /**
     * A single auth helper is kept per factory and shared by every `heaterControl` call made
     * through this instance.
     */
    private val onlineAuthFactory = ChaynsHeaterOnlineAuthFactory()

    /**
     * Results come back only through `callback`, which may be called several times. Errors are
     * sent through the same callback, with `ProgressType.ERROR` and a null data list.
     */
    fun heaterControl(
        activity: Activity,
        call: HeaterControlCall,
        callback: Callback<HeaterControlResult>
    ) {
        // This catch only covers exceptions thrown while the permission request is being started.
        // The permission, auth and progress callbacks run later, so each of them has its own
        // try/catch.
        try {
            PermissionManager.requestBluetoothAndLocationPermissionsWithResult(
                activity,
                callback = object : BluetoothLocationPermissionCallback {
                    override fun onResponse(resultCode: BluetoothLocationPermissionResultCode) {
                        // Any result other than `Ok` ends the request here with
                        // `PERMISSION_NOT_GRANTED`, and the auth step is never started.
                        if (resultCode != BluetoothLocationPermissionResultCode.Ok) {
                            returnErrorCallback(
                                callback,
                                HeaterException(
                                    ProgressErrorType.PERMISSION_NOT_GRANTED.numVal,
                                    "permission not granted"
                                )
                            )
                            return
                        }

                        // Auth runs only after permission is granted, and the device command is
                        // built only inside its success callback. A new password and a max heat
                        // time can only come from this auth response.
                        onlineAuthFactory.executeAuth(call, object : HeaterControlAuthResponse.Callback {
                            override fun onError(e: HeaterException) {
                                returnErrorCallback(callback, e)
                            }

                            // `authResponse` may be null. `getDeviceActions` then falls back to
                            // the call's own `setMaxHeatTime` and passes a null new password.
                            override fun onResponseReceived(
                                authResponse: HeaterControlAuthResponse?
                            ) {
                                try {
                                    val elHeaterModuleType = ModuleType.ExtremeLineHeater
                                    // The instance is read at this point, after the user has
                                    // answered the permission prompt and auth has finished, not
                                    // when `heaterControl` was called.
                                    val deviceControlAppInstance = bleDevicesFactory.deviceControlAppInstance ?: run {
                                        returnErrorCallback(
                                            callback,
                                            ProgressErrorType.UNHANDLED_EXCEPTION.numVal,
                                            "device control not initialized"
                                        )
                                        return
                                    }

                                    val moduleSettings = deviceControlAppInstance.getModule(elHeaterModuleType).settings
                                    moduleSettings.validateBookingUrl = ""

                                    // The booking carries the target `deviceId` and the login
                                    // token that is current when the command is built. The token
                                    // is null if `LoginManager` has no instance.
                                    val booking = getDummyBooking(call.deviceId)

                                    val deviceActions =
                                        getDeviceActions(call, authResponse)
                                    // This list is empty when `multiSearch` is off and the call
                                    // sets no write, read or disconnect option, so no command is
                                    // run.
                                    if (deviceActions.isEmpty()) {
                                        returnErrorCallback(callback,
                                            HeaterException(
                                                ProgressErrorType.INVALID_PARAMETER.numVal,
                                                "no valid action."
                                            )
                                        )
                                        return
                                    }
                                    val actions: Array<DeviceAction> = deviceActions

                                    val moduleCommandSettings = deviceControlAppInstance.getModule(elHeaterModuleType).defaultCommandSettings

                                    val command = DeviceCommand(
                                        elHeaterModuleType,
                                        booking,
                                        moduleCommandSettings,
                                        actions
                                    )
                                    // `preData` belongs to this one command run. It is written on
                                    // `ON_ACTION_FINISHED` and read on `ON_COMMAND_FINISHED` by
                                    // the same progress lambda.
                                    var preData: HeaterData? = null
                                    // The library calls this lambda once for each progress event.
                                    // A null progress is ignored, and so is every type that the
                                    // `when` below does not map.
                                    deviceControlAppInstance.executeCommand(command) { deviceProgress: DeviceProgress? ->
                                        if (deviceProgress == null) return@executeCommand
                                        try {
                                            Log.d(
                                                TAG,
                                                "executeCommand (module: ${elHeaterModuleType}), progressType: ${deviceProgress.progressType}"
                                            )

                                            // The library's progress types are reduced to the
                                            // caller's types. Both `ON_CONNECTED` and
                                            // `ON_CONNECTION_READY` become `CONNECTED`, and
                                            // `ON_DEVICE_FOUND` and `ON_DEVICE_UPDATED` both
                                            // become `FOUND`.
                                            val convertedProgressType: HeaterControlResult.ProgressType = when (deviceProgress.progressType) {
                                                ProgressType.ON_CONNECTED, ProgressType.ON_CONNECTION_READY -> HeaterControlResult.ProgressType.CONNECTED
                                                ProgressType.ON_SCAN_STARTED -> HeaterControlResult.ProgressType.SEARCHING
                                                ProgressType.ON_ACTION_FINISHED -> {
                                                    // cache the device data before the disconnect action (type 2) runs
                                                    if (
                                                        call.disconnect
                                                        && !call.multiSearch
                                                        && deviceProgress.currentAction != null
                                                        && deviceProgress.currentAction.type != 2
                                                    ) {
                                                        // `ON_ACTION_FINISHED` never reaches the caller. It
                                                        // only refreshes the cache, so after several actions
                                                        // the cache holds the device state from the last
                                                        // action that was not a disconnect.
                                                        val data = deviceProgress.device
                                                        if (data != null) {
                                                            preData = parseDeviceData(data)
                                                        }
                                                    }
                                                    return@executeCommand
                                                }
                                                ProgressType.ON_COMMAND_FINISHED -> HeaterControlResult.ProgressType.COMMAND_EXECUTED
                                                ProgressType.ON_DEVICE_FOUND, ProgressType.ON_DEVICE_UPDATED -> HeaterControlResult.ProgressType.FOUND
                                                ProgressType.ON_CONNECTING -> HeaterControlResult.ProgressType.CONNECTING
                                                ProgressType.ON_COMMAND_ERROR -> HeaterControlResult.ProgressType.ERROR
                                                else -> return@executeCommand
                                            }

                                            // In multi-search mode every device in the scan result
                                            // is reported. Otherwise the list holds only the
                                            // progress's own device, which may be null and is then
                                            // skipped by the `device?.let` below.
                                            val scanResult = if (call.multiSearch) {
                                                deviceProgress.scanResult
                                            } else {
                                                arrayListOf(deviceProgress.device)
                                            }
                                            val dataList = ArrayList<HeaterData?>()

                                            // Example: a single-device call with `disconnect` set
                                            // runs `HEAT_LEVEL` and then action 2. On
                                            // `ON_COMMAND_FINISHED` the caller gets the state
                                            // cached after `HEAT_LEVEL`, not the device's state
                                            // after the disconnect.
                                            val returnPreData =
                                                deviceProgress.progressType == ProgressType.ON_COMMAND_FINISHED
                                                    && call.disconnect
                                                    && !call.multiSearch
                                                    && scanResult.size == 1
                                                    && preData != null
                                            for (device in scanResult) {
                                                device?.let {
                                                    // When the cache is used, it replaces the parsed
                                                    // data of each entry. The `scanResult.size == 1`
                                                    // check above keeps this to exactly one entry.
                                                    val data = if(returnPreData) preData else parseDeviceData(device)
                                                    // Devices without heater data are left out, so the
                                                    // list can be empty even when a device was found.
                                                    if (data != null) {
                                                        dataList.add(data)
                                                    }
                                                }
                                            }

                                            // `true` only for `CONNECTED` or `CONNECTION_READY`. A
                                            // null device or a null connection state gives
                                            // `false`.
                                            val deviceConnected = deviceProgress.device?.connectionState != null
                                                    && (deviceProgress.device.connectionState == DeviceConnectionState.CONNECTED
                                                    || deviceProgress.device.connectionState == DeviceConnectionState.CONNECTION_READY)

                                            var heaterException: HeaterException? = null
                                            // An `ERROR` progress that carries no
                                            // `deviceException` is still reported as `ERROR`, but
                                            // with a null exception.
                                            if (convertedProgressType == HeaterControlResult.ProgressType.ERROR) {
                                                deviceProgress.deviceException?.let { deviceException ->
                                                    heaterException = HeaterException(
                                                        deviceException.exceptionType.numVal,
                                                        deviceException.message ?: deviceException.exceptionType.toString()
                                                    )
                                                }
                                            }

                                            val heaterControlResult = HeaterControlResult(
                                                dataList,
                                                deviceConnected,
                                                convertedProgressType,
                                                heaterException
                                            )
                                            callback.callback(heaterControlResult)
                                        } catch (e: Exception) {
                                            // A failure while handling one progress event becomes
                                            // an error result, and later progress events are still
                                            // handled.
                                            returnErrorCallback(
                                                callback,
                                                ProgressErrorType.UNHANDLED_EXCEPTION.numVal,
                                                "exception in chaynsCall progress update: ${e.message}"
                                            )
                                        }
                                    }
                                } catch (e: Exception) {
                                    // Covers exceptions thrown while the command is built or
                                    // started, for example from `getModule` or from
                                    // `getDeviceActions`.
                                    returnErrorCallback(
                                        callback,
                                        ProgressErrorType.UNHANDLED_EXCEPTION.numVal,
                                        "exception in chaynsCall progress update: ${e.message}"
                                    )
                                }
                            }
                        })
                    }
                }
            )
        } catch (e: Exception) {
            returnErrorCallback(
                callback,
                ProgressErrorType.UNHANDLED_EXCEPTION.numVal,
                "exception in chaynsCall: ${e.message}"
            )
        }
    }

    /**
     * The booking holds fixed literal values, apart from the heater id passed in and the current
     * login token.
     */
    internal fun getDummyBooking(elHeaterId: String?): DeviceBooking {
        return DeviceBooking(
            "1",
            elHeaterId,
            null,
            LoginManager.getInstance()?.currentToken,
            1,
            2
        )
    }

    /**
     * Convenience overload that wraps an error type code and an optional message into a
     * `HeaterException` before sending the error result.
     */
    private fun returnErrorCallback(callback: Callback<HeaterControlResult>?, exType: Int, exMessage: String? = null, bleConnected: Boolean? = null) {
        returnErrorCallback(
            callback,
            HeaterException(
                exType,
                exMessage
            ),
            bleConnected
        )
    }

    /**
     * Sends the caller a result with no data list, `ProgressType.ERROR` and the given exception.
     * `bleConnected` stays null unless it is passed in. If the callback is null, nothing is sent.
     */
    private fun returnErrorCallback(callback: Callback<HeaterControlResult>?, exception: HeaterException, bleConnected: Boolean? = null) {
        callback?.callback(
            HeaterControlResult(
                null,
                bleConnected,
                HeaterControlResult.ProgressType.ERROR,
                exception
            )
        )
    }


    /**
     * The order of the actions is the order of the checks below: first writes, then max heat time,
     * then reads, then an optional disconnect as the last action. The result is empty when nothing
     * is requested and `multiSearch` is off.
     */
    internal fun getDeviceActions(
        call: HeaterControlCall,
        authResponse: HeaterControlAuthResponse?
    ): Array<DeviceAction> {
        // Multi-search ignores every other option in the call, including `disconnect`, so only the
        // search action runs.
        if (call.multiSearch) {
            // action type 0 only searches for devices
            return arrayOf(DeviceAction(0, null as String?));
        }
        val actionList: MutableList<DeviceAction> = ArrayList()

        if (call.setPassword) {
            // If the auth response is null, the password action is still added, with a null
            // password.
            val newPassword = authResponse?.newPassword
            actionList.add(DeviceAction(ElHeaterActionType.CHANGE_PASSWORD, newPassword))
        }

        if (call.setAntiFreezeActivated != null) {
            // The anti-freeze action is added whenever the flag is not null. `false` sends 0 and
            // still passes the temperature, which may be null.
            val useTemp = call.setAntiFreezeActivated == true
            actionList.add(
                DeviceAction(
                    ElHeaterActionType.ANTI_FREEZE,
                    if (useTemp) 1 else 0,
                    toLibString(call.setAntiFreezeTemperature)
                )
            )
        }

        if(call.setMaxRoomTemperature != null) {
            actionList.add(
                DeviceAction(
                    ElHeaterActionType.MAX_ROOM_TEMP,
                    toLibString(call.setMaxRoomTemperature)
                )
            )
        }

        if (call.deactivateTemperatureSensor) {
            actionList.add(
                DeviceAction(ElHeaterActionType.DEACTIVATE_TEMP_SENSOR, 1)
            );
        }

        if(call.setTimeModeActivated != null) {
            actionList.add(
                DeviceAction(
                    ElHeaterActionType.TIME_MODE_ACTIVATION,
                    if(call.setTimeModeActivated == true) 1 else 0
                )
            );
        }

        if (call.setHeatLevel != null) {
            actionList.add(DeviceAction(ElHeaterActionType.HEAT_LEVEL, call.setHeatLevel))
        }

        // A max heat time from the auth response wins over the call's own value. Example: auth
        // gives 30 and the call asks for 60, so the action uses 30. With a null response or a null
        // `maxHeatTime`, the call's 60 is used.
        var heatTime = authResponse?.maxHeatTime
        if(heatTime == null) {
            heatTime = call.setMaxHeatTime
        }
        heatTime?.let {
            actionList.add(DeviceAction(ElHeaterActionType.MAX_HEAT_TIME, it))
        }

        if (call.getHeatLevel) {
            actionList.add(getReadAction(ElHeaterActionType.HEAT_LEVEL))
        }

        if (call.getMaxHeatTime) {
            actionList.add(getReadAction(ElHeaterActionType.MAX_HEAT_TIME))
        }

        if (call.getSerialNumber) {
            actionList.add(getReadAction(ElHeaterActionType.GET_SERIAL_NUMBER))
        }

        if (call.getFirmwareVersion) {
            actionList.add(getReadAction(ElHeaterActionType.GET_FIRMWARE_VERSION))
        }

        if (call.getTempSensorData) {
            actionList.add(getReadAction(ElHeaterActionType.GET_TEMP_SENSOR_DATA))
        }

        if (call.getAntiFreezeInfo) {
            actionList.add(getReadAction(ElHeaterActionType.ANTI_FREEZE))
        }

        if (call.getMaxRoomTemperature) {
            actionList.add(getReadAction(ElHeaterActionType.MAX_ROOM_TEMP))
        }

        // Because it is added last, the disconnect follows all writes and reads. It is also the
        // action that the progress handler's cache skips, so data cached before it survives it.
        if (call.disconnect) {
            // action type 2 disconnects from the device
            actionList.add(DeviceAction(2, 1));
        }

        return actionList.toTypedArray()
    }

    /**
     * Returns null when the device is null or carries no data, so such devices are dropped from
     * the result list. The data is cast to `ElHeaterData`, and any other type throws
     * `ClassCastException`, which the progress handler's catch turns into an error result. The `?:
     * return null` only fires for null data, since the `let` block returns `Unit`.
     */
    internal fun parseDeviceData(device: Device?) : HeaterData? {
        if (device == null) return null
        val deviceData = HeaterData()
        deviceData.deviceName = device.name
        deviceData.deviceId = device.mac

        device.data?.let {
            val elHeaterData = it as ElHeaterData
            deviceData.heatLevel = elHeaterData.heatLevel
            deviceData.heatMode = elHeaterData.heatMode
            deviceData.maxHeatTime = elHeaterData.maxHeatTime
            deviceData.maxRoomTemp = elHeaterData.maxRoomTemp
            deviceData.serialNumber = elHeaterData.serialNumber
            deviceData.firmwareVersion = elHeaterData.firmwareVersion
            deviceData.antiFreezeActivated = elHeaterData.antiFreezeActivated
            deviceData.antiFreezeTemp = elHeaterData.antiFreezeTemp

            val tempSensorData = TempSensorData()
            tempSensorData.activated = elHeaterData.tempSensor.activated
            tempSensorData.batVal = elHeaterData.tempSensor.batVal
            tempSensorData.connected = elHeaterData.tempSensor.connected
            tempSensorData.currentTemp = elHeaterData.tempSensor.currentTemp
            tempSensorData.currentHumidity = elHeaterData.tempSensor.currentHumidity
            tempSensorData.macAddress = elHeaterData.tempSensor.macAddress

            deviceData.tempSensor = tempSensorData
        } ?: return null

        return deviceData
    }


    private fun getReadAction(actionType: Int): DeviceAction {
        // a value of -1 reads the current value instead of setting one
        return DeviceAction(actionType, -1)
    }

    /**
     * Null stays null. Otherwise the value is turned into a string with a dot as the decimal
     * separator, so 21.5 becomes "21.5".
     */
    private fun toLibString(value: Double?): String? {
        return value?.toString()?.replace(",", ".")
    }
}
