// Stand-in for the maker's separate BLE device-control library (no registry serves it): connection
// states, the range receiver and the scan settings (numbered in command JSON as Android's ScanSettings).
package com.renrivo.labs.deviceControlLibrary;

import android.bluetooth.le.ScanResult;
import com.google.gson.annotations.SerializedName;

public class DeviceBle {
    public enum DeviceConnectionState { DISCONNECTED, CONNECTING, CONNECTED, CONNECTION_READY }

    public interface DeviceConnectionReceiver {
        void onDeviceComesInRange(ScanResult scanResult);
        void onDeviceGoesOutOfRange(ScanResult scanResult);
        void onDeviceDataChanged(ScanResult scanResult);
    }

    public static class BleCommunication {
        public static class enums {
            public enum BleScanMode { @SerializedName("0") LOW_POWER, @SerializedName("1") BALANCED, @SerializedName("2") LOW_LATENCY }
            public enum BleMatchMode { @SerializedName("1") AGGRESSIVE, @SerializedName("2") STICKY }
        }
    }
}
