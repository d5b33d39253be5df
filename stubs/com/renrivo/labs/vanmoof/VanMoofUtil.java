// Stand-in for the maker's bike module of the BLE device-control library (no registry serves it):
// the write action for the gear shifting points (action 107, the six points as hex).
package com.renrivo.labs.vanmoof;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd;

public class VanMoofUtil {
    public static DeviceCmd.DeviceAction getShiftingPointsUpdateAction(VanMoofResponse.ShiftingPoints points) {
        StringBuilder hex = new StringBuilder();
        for (byte b : points.points) hex.append(String.format("%02x", b));
        return new DeviceCmd.DeviceAction(107, hex.toString());
    }
}
