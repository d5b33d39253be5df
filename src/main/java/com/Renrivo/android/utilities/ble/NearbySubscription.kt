package com.renrivo.android.utilities.ble

import com.renrivo.android.utilities.ble.models.AirdentifyBase

/**
 * Receives the devices that a Nearby subscription finds and loses.
 */
interface NearbySubscription {
    fun onAirdentifyDiscovered(id: String, os: String, type: AirdentifyBase.Type)
    fun onAirdentifyLost(id: String, type: AirdentifyBase.Type)
}
