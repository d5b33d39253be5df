// Stand-in for the maker's all-devices module of the BLE device-control library (no registry serves
// it): its settings.
package com.renrivo.android.alldevices;

public class AllDevicesAppSettings {
    final long scanTimeoutMs;
    final String validateBookingUrl;

    public AllDevicesAppSettings(long scanTimeoutMs, String validateBookingUrl) {
        this.scanTimeoutMs = scanTimeoutMs;
        this.validateBookingUrl = validateBookingUrl;
    }
}
