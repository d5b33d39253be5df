/*
 * Pairs a subscription with an integer type filter and forwards scanner callbacks to it. Lost,
 * updated and discovered events reach the subscription only when their type passes isType(filter),
 * while errors and whole-list updates always pass through. Equality and hashing use both
 * subscription and filter, so one subscription added with two different filters counts as two
 * distinct holders.
 */
package com.renrivo.android.utilities.ble

import com.renrivo.android.utilities.ble.models.AirdentifyBase
import com.renrivo.android.utilities.ble.models.isType
import java.util.Objects

internal class AirdentifySubscriptionHolder(val subscription: AirdentifySubscription, val filter: Int)
{
    fun onError(message: String, bluetoothCycle: Boolean, phoneRestart: Boolean) {
        subscription.onError(message, bluetoothCycle, phoneRestart)
    }

    fun onAirdentifyLost(id: String, type: AirdentifyBase.Type) {
        if (type.isType(filter))
            subscription.onAirdentifyLost(id, type)
    }

    fun onAirdentifyUpdated(id: String, rssiPercent: Int, type: AirdentifyBase.Type, batteryPercent: Int?) {
        if (type.isType(filter))
            subscription.onAirdentifyUpdated(id, rssiPercent, type, batteryPercent)
    }

    fun onAirdentifyDiscovered(id: String, rssiPercent: Int, type: AirdentifyBase.Type) {
        if (type.isType(filter))
            subscription.onAirdentifyDiscovered(id, rssiPercent, type)
    }

    /**
     * Not filtered: the subscription receives every entry, whatever its type.
     */
    fun onAirdentifyListUpdated(list: Array<Airdentify>) {
        subscription.onAirdentifyListUpdated(list)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AirdentifySubscriptionHolder

        if (subscription != other.subscription) return false
        if (filter != other.filter) return false

        return true
    }

    /**
     * Built from the same two fields that equals compares, so equal holders hash alike.
     */
    override fun hashCode(): Int {
        return Objects.hash(subscription, filter)
    }

}
