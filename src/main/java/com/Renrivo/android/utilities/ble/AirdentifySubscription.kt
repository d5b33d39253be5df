package com.renrivo.android.utilities.ble

import com.renrivo.android.utilities.ble.models.AirdentifyBase

/**
 * Receives what a BLE scan for Airdentify devices finds; AirdentifySubscriptionHolder passes the
 * per-device calls on only for the types of its filter.
 */
interface AirdentifySubscription {
    fun onError(message: String, bluetoothCycle: Boolean, phoneRestart: Boolean)
    fun onAirdentifyLost(id: String, type: AirdentifyBase.Type)
    fun onAirdentifyUpdated(id: String, rssiPercent: Int, type: AirdentifyBase.Type, batteryPercent: Int?)
    fun onAirdentifyDiscovered(id: String, rssiPercent: Int, type: AirdentifyBase.Type)
    fun onAirdentifyListUpdated(list: Array<Airdentify>)
}
