/*
 * A snapshot of one discovered device: raw and averaged signal readings, distance estimates,
 * battery, type, discovery kind and the time it was captured. All fields are read-only, so a newer
 * reading needs a new instance, and lastSeen() reports its age against the current clock.
 */
package com.renrivo.android.utilities.ble

import com.renrivo.android.utilities.ble.models.AirdentifyBase

open class Airdentify(val id: String,
                      val rssi: Int,
                      val avgRssi: Int,
                      val txPower: Int,
                      val signal: Int,
                      val avgSignal: Int,
                      val distance: Double,
                      val avgDistance: Double,
                      val battery: Int?,
                      val type: AirdentifyBase.Type,
                      val os: String,
                      val dType: DiscoveryType,
                      val uid: String?,
                      val cfgPending: Boolean,
                      val timeStamp: Long)
{
    /**
     * Empty record: distances -1.0, battery and uid null, type Unknown, dType None and timeStamp
     * 0, so lastSeen() on it returns the whole current epoch time in milliseconds.
     */
    constructor() : this("", 0, 0, 0, 0,0, -1.0, -1.0, null, AirdentifyBase.Type.Unknown, "", DiscoveryType.None, null, false, 0)

    /**
     * Milliseconds since timeStamp, e.g. a timeStamp taken 1500 ms ago yields 1500; a timeStamp in
     * the future would yield a negative value.
     */
    fun lastSeen(): Long =  (System.currentTimeMillis() - timeStamp)

    /**
     * id and os are printed in quotes; a null battery or uid prints as null.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("Airdentify(id='").append(id).append("', ").append("rssi=").append(rssi).append(", avgRssi=").append(avgRssi).append(", txPower=").append(txPower)
        sb.append(", signal=").append(signal).append(", avgSignal=").append(avgSignal)
        sb.append(", distance=").append(distance).append(", avgDistance=").append(avgDistance)
        sb.append(", battery=").append(battery)
        sb.append(", type=").append(type)
        sb.append(", os='").append(os).append("'")
        sb.append(", dType=").append(dType)
        sb.append(", uid=").append(uid)
        sb.append(", cfgPending=")
        sb.append(cfgPending)
        sb.append(", timeStamp=").append(timeStamp)
        sb.append(")")
        return sb.toString()
    }

}
