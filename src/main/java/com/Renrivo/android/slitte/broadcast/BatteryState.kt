/*
 * Reads battery values once, in the constructor. Most come from the sticky battery broadcast; the
 * current comes from BatteryManager. Nothing is updated later, so new values need a new instance.
 */
package com.Renrivo.android.slitte.broadcast

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * Snapshot of the battery, read from the sticky ACTION_BATTERY_CHANGED broadcast when created.
 * Without a context or broadcast every value is its "unknown" default.
 */
class BatteryState(context: Context?) {
    val pluggedType: String
    /** volts */
    val voltage: Float
    /** degrees Celsius */
    val temperature: Float
    val level: Int
    val scale: Int
    val chargingEnabled: Boolean
    /** milliampere, negative while discharging */
    val current: Float
    val statusString: String

    init {
        // With a null receiver, registerReceiver only returns the sticky intent and registers
        // nothing, so there is nothing to unregister.
        val intent: Intent? = context?.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // A missing intent, 0 or any other plug value gives "NONE".
        pluggedType = when (intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            BatteryManager.BATTERY_PLUGGED_USB -> "USB"
            BatteryManager.BATTERY_PLUGGED_AC -> "AC"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> "WIRELESS"
            else -> "NONE"
        }
        // The extra is in millivolts, so 4200 becomes 4.2.
        voltage = (intent?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) ?: 0) / 1000f
        // The extra is in tenths of a degree, so 315 becomes 31.5.
        temperature = (intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0) / 10f
        // The charge fraction is level / scale, for example 57 / 100. Both are -1 when unknown.
        level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
        // FULL counts as charging too. A null status, when there is no intent, gives false.
        chargingEnabled = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        statusString = when (status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "CHARGING"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "DISCHARGING"
            BatteryManager.BATTERY_STATUS_FULL -> "FULL"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "NOT_CHARGING"
            else -> "UNKNOWN"
        }
        val batteryManager = context?.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
        // The property is in microamperes, so -350000 becomes -350. Without a BatteryManager the
        // value is 0.
        current = (batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) ?: 0) / 1000f
    }
}
