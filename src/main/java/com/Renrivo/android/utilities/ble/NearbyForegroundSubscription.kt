package com.renrivo.android.utilities.ble

import com.google.android.gms.nearby.messages.BleSignal
import com.google.android.gms.nearby.messages.Distance
import com.google.android.gms.nearby.messages.Message
import com.google.android.gms.nearby.messages.MessageListener
import com.renrivo.android.utilities.ble.models.AirdentifyBase

/**
 * A Nearby subscription while the app is in front: the messages of BLE beacons come in as beacon
 * sightings. A beacon's message content (UTF-8) is its id; beacons have no os.
 */
abstract class NearbyForegroundSubscription : MessageListener(), NearbySubscription {

    abstract fun onSubscriptionExpired()
    abstract fun onBleSignalChanged(id: String, type: AirdentifyBase.Type, bleSignal: BleSignal?)
    abstract fun onDistanceChanged(id: String, type: AirdentifyBase.Type, distance: Distance?)

    override fun onFound(message: Message) {
        BleManager.log?.v(TAG, "onFound: ${idOf(message)}")
        onAirdentifyDiscovered(idOf(message), "n/a", AirdentifyBase.Type.Beacon)
    }

    override fun onLost(message: Message) {
        onAirdentifyLost(idOf(message), AirdentifyBase.Type.Beacon)
    }

    override fun onDistanceChanged(message: Message, distance: Distance) {
        onDistanceChanged(idOf(message), AirdentifyBase.Type.Beacon, distance)
    }

    override fun onBleSignalChanged(message: Message, bleSignal: BleSignal) {
        onBleSignalChanged(idOf(message), AirdentifyBase.Type.Beacon, bleSignal)
    }

    private fun idOf(message: Message) = String(message.content, Charsets.UTF_8)

    private companion object {
        const val TAG = "com.renrivo.android.utilities.ble.NearbyForegroundSubscription"
    }
}
