// Stand-in for the maker's all-devices module of the BLE device-control library (no registry serves
// it): the module that scans for any device.
package com.renrivo.android.alldevices;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd;
import com.renrivo.labs.deviceControlLibrary.DeviceControlApp;
import com.renrivo.labs.deviceControlLibrary.DeviceModule;
import com.renrivo.labs.deviceControlLibrary.ModuleType;

public class AllDevicesModule extends DeviceModule {
    private AllDevicesModule(AllDevicesAppSettings settings, DeviceCmd.DeviceCommandSettings commandSettings) {
        super(ModuleType.AllDevices, commandSettings);
        getSettings().validateBookingUrl = settings.validateBookingUrl;
    }

    public static AllDevicesModule getInstance(DeviceControlApp app, AllDevicesAppSettings settings, DeviceCmd.DeviceCommandSettings commandSettings) {
        return new AllDevicesModule(settings, commandSettings);
    }
}
