// Stand-in for the maker's all-devices module of the BLE device-control library (no registry serves
// it): what it reports of any device.
package com.renrivo.android.alldevices;

public class AllDevicesCMD {
    public static class AllDevicesState {
        public static class AllDevicesData {
            public String manufacturer;
            public Integer txPower;
        }
    }
}
