// Stand-in for the maker's separate BLE device-control library (no registry serves it). This host has
// no BLE radio and no devices: a command reports the scan start and, after the scan time, that no
// device was found (a pure scan finishes with an empty result); with Bluetooth off it fails at once.
package com.renrivo.labs.deviceControlLibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

public class DeviceControlApp {
    public interface CommandCallback {
        void onProgress(DeviceProgress progress);
    }

    private static DeviceControlApp instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ModuleType, DeviceModule> modules = new EnumMap<>(ModuleType.class);
    private CommandCallback globalCommandFinishedCallback;

    private DeviceControlApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceControlApp getInstance(Context context, DeviceBle.DeviceConnectionReceiver receiver, Object logInstance) {
        if (instance == null) instance = new DeviceControlApp(context);
        return instance;
    }

    public void addModule(DeviceModule module) {
        modules.put(module.getModuleType(), module);
    }

    public synchronized DeviceModule getModule(ModuleType type) {
        DeviceModule module = modules.get(type);
        if (module == null) {
            module = new DeviceModule(type, new DeviceCmd.DeviceCommandSettings(15000, 15000, 15000, 10000, 5,
                    DeviceBle.BleCommunication.enums.BleScanMode.LOW_LATENCY, DeviceBle.BleCommunication.enums.BleMatchMode.AGGRESSIVE, 5, false));
            modules.put(type, module);
        }
        return module;
    }

    public void setTresholdRestartDeviceHint(int threshold) {
    }

    public void setGlobalCommandFinishedCallback(CommandCallback callback) {
        globalCommandFinishedCallback = callback;
    }

    public void executeCommand(DeviceCmd.DeviceCommand command, CommandCallback callback) {
        DeviceCmd.DeviceBooking booking = command.booking;
        Device device = booking == null ? null
                : new Device(booking.deviceId, booking.deviceName, null, null, DeviceBle.DeviceConnectionState.DISCONNECTED);
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            finish(command, callback, device, DeviceCmd.ProgressType.ON_COMMAND_ERROR, new DeviceCmd.Exception.DeviceException(
                    DeviceCmd.ProgressErrorType.UNHANDLED_EXCEPTION, "bluetooth is not enabled"));
            return;
        }
        callback.onProgress(new DeviceProgress(command.moduleType, DeviceCmd.ProgressType.ON_SCAN_STARTED, device, null, null, null));
        boolean scanOnly = true;
        for (DeviceCmd.DeviceAction action : command.actions) scanOnly &= action.getType() == 0;
        long scanTime = command.settings == null ? 0 : command.settings.scanTimeoutMs;
        boolean finishedScan = scanOnly;
        handler.postDelayed(() -> {
            if (finishedScan) finish(command, callback, device, DeviceCmd.ProgressType.ON_COMMAND_FINISHED, null);
            else finish(command, callback, device, DeviceCmd.ProgressType.ON_COMMAND_ERROR, new DeviceCmd.Exception.DeviceException(
                    DeviceCmd.ProgressErrorType.DEVICE_NOT_FOUND, "device not found"));
        }, scanTime);
    }

    private void finish(DeviceCmd.DeviceCommand command, CommandCallback callback, Device device, DeviceCmd.ProgressType type,
                        DeviceCmd.Exception.DeviceException exception) {
        DeviceProgress progress = new DeviceProgress(command.moduleType, type, device, null, new ArrayList<>(), exception);
        callback.onProgress(progress);
        if (globalCommandFinishedCallback != null) globalCommandFinishedCallback.onProgress(progress);
    }
}
