// Stand-in for the maker's separate BLE device-control library (no registry serves it): the module
// types its callers name.
package com.renrivo.labs.deviceControlLibrary;

import com.google.gson.annotations.SerializedName;

public enum ModuleType {
    @SerializedName("1") VanMoof,
    @SerializedName("4") ViansLock,
    @SerializedName("5") ExtremeLineHeater,
    @SerializedName("10") AllDevices
}
