// Stand-in for the maker's separate BLE device-control library (no registry serves it): a device as
// the library reports it (address, name, signal, connection state, module-specific data).
package com.renrivo.labs.deviceControlLibrary;

public class Device {
    private final String mac;
    private final String name;
    private final Integer rssi;
    private final Object data;
    private final DeviceBle.DeviceConnectionState connectionState;

    public Device(String mac, String name, Integer rssi, Object data, DeviceBle.DeviceConnectionState connectionState) {
        this.mac = mac;
        this.name = name;
        this.rssi = rssi;
        this.data = data;
        this.connectionState = connectionState;
    }

    public String getMac() { return mac; }
    public String getName() { return name; }
    public Integer getRssi() { return rssi; }
    public Object getData() { return data; }
    public DeviceBle.DeviceConnectionState getConnectionState() { return connectionState; }
}
