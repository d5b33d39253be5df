// Stand-in for the maker's separate BLE device-control library (no registry serves it): a device
// module (one kind of device) with its settings and default command settings.
package com.renrivo.labs.deviceControlLibrary;

public class DeviceModule {
    public static class Settings {
        public String validateBookingUrl;
    }

    private final ModuleType moduleType;
    private final Settings settings = new Settings();
    private final DeviceCmd.DeviceCommandSettings defaultCommandSettings;

    public DeviceModule(ModuleType moduleType, DeviceCmd.DeviceCommandSettings defaultCommandSettings) {
        this.moduleType = moduleType;
        this.defaultCommandSettings = defaultCommandSettings;
    }

    public ModuleType getModuleType() { return moduleType; }
    public Settings getSettings() { return settings; }
    public DeviceCmd.DeviceCommandSettings getDefaultCommandSettings() { return defaultCommandSettings; }
}
