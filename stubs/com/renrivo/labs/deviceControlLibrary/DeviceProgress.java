// Stand-in for the maker's separate BLE device-control library (no registry serves it): one progress
// report of a running command.
package com.renrivo.labs.deviceControlLibrary;

import java.util.ArrayList;
import java.util.List;

public class DeviceProgress {
    private final ModuleType moduleType;
    private final DeviceCmd.ProgressType progressType;
    private final Device device;
    private final DeviceCmd.DeviceAction currentAction;
    private final List<Device> scanResult;
    private final DeviceCmd.Exception.DeviceException deviceException;

    public DeviceProgress(ModuleType moduleType, DeviceCmd.ProgressType progressType, Device device,
                          DeviceCmd.DeviceAction currentAction, List<Device> scanResult,
                          DeviceCmd.Exception.DeviceException deviceException) {
        this.moduleType = moduleType;
        this.progressType = progressType;
        this.device = device;
        this.currentAction = currentAction;
        this.scanResult = scanResult == null ? new ArrayList<>() : scanResult;
        this.deviceException = deviceException;
    }

    public ModuleType getModuleType() { return moduleType; }
    public DeviceCmd.ProgressType getProgressType() { return progressType; }
    public Device getDevice() { return device; }
    public DeviceCmd.DeviceAction getCurrentAction() { return currentAction; }
    public List<Device> getScanResult() { return scanResult; }
    public DeviceCmd.Exception.DeviceException getDeviceException() { return deviceException; }
}
