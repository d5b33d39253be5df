/*
 * Tracks one scanned BLE device: its RSSI, tx power and battery, a rolling RSSI history sized by
 * BleManager.nearbyHistoryTimeout, and times of last sighting and last update. Scan results arrive
 * through update(), while calcUpdate() feeds a scaled value between sightings. hasChanged and
 * hasAvgChanged consume one-shot change flags. Expiry checks compare the time since last seen
 * against BleManager timeouts. getCbType copies the current state into an Airdentify, and equality
 * depends only on runtime class, type and id.
 */
package com.renrivo.android.utilities.ble.models

import com.renrivo.android.utilities.ble.Airdentify
import com.renrivo.android.utilities.ble.BleManager
import com.renrivo.android.utilities.ble.DiscoveryType
import java.util.Objects
import kotlin.math.max
import kotlin.math.min

abstract class AirdentifyBase(
    val type: Type,
    private val macAddress: String,
    val id: String,
    val os: String,
    var rssi: Int,
    var txPower: Int,
    val uid: String? = null,
    var batteryPercent: Int? = null
) {

    /**
     * Set at construction, and set again when a device marked lost reports once more.
     */
    var newDevice = false
    var lostDevice = false
    var configPending = false

    /**
     * The flags are distinct single bits, except Unknown (0) and All (-1, every bit set).
     */
    enum class Type(val flag: Int) {
        Unknown(0),
        PersonId(1),
        DeviceId(2),
        Beacon(4),
        All(-1);

        val value: Int = flag
    }

    /**
     * A true result from addValue is what raises the average-changed flag.
     */
    private var _lastRssiValues = RssiHistory(BleManager.nearbyHistoryTimeout)
    private var _lastSeen = System.currentTimeMillis()
    private var _lastUpdate = System.currentTimeMillis()
    private var _rssiAvgChanged = false
    private var _rssiChanged = false
    private var _expired = false

    internal fun markExpired(){
        _expired = true
    }

    /**
     * Returns elapsed milliseconds since the last sighting, not a timestamp.
     */
    internal fun lastSeen(): Long {
        return System.currentTimeMillis() - _lastSeen
    }

    internal fun distance(): Double {
        return BleManager.calculateDistance(rssi, txPower)
    }

    private fun lastUpdate(): Long {
        return System.currentTimeMillis() - _lastUpdate
    }

    private fun rssiPercent(): Int {
        return BleManager.calculateRssiPercentage(rssi)
    }

    private fun avgRssiPercent(): Int {
        return BleManager.calculateRssiPercentage(_lastRssiValues.getAvgRssi())
    }

    private fun avgDistance(): Double {
        return BleManager.calculateDistance(_lastRssiValues.getAvgRssi(), txPower)
    }

    init {
        newDevice = true
        // A positive tx power is clamped, so 4 becomes 0 while -59 is kept.
        if (txPower > 0) {
            txPower = 0
        }
        _lastRssiValues.addValue(rssi)

        // A negative battery reading is stored as null.
        if (batteryPercent != null && batteryPercent!! < 0) {
            batteryPercent = null
        }
    }

    fun update(rssi: Int, battery: Int) {
        // Expiry is permanent: once marked, every later sighting is ignored.
        if (_expired)
            return
        if (_lastRssiValues.addValue(rssi)) {
            _rssiAvgChanged = true
        }

        if (this.rssi != rssi) {
            _rssiChanged = true
            this.rssi = rssi
        }
        // A negative battery value keeps the previous reading.
        if (battery >= 0) {
            this.batteryPercent = battery
        }
        // A device that was marked lost and reports again is flagged as new.
        if (lostDevice) {
            lostDevice = false
            newDevice = true
        }

        _lastSeen = System.currentTimeMillis()
        _lastUpdate = _lastSeen
    }

    // Feeds a scaled RSSI into the history, scaled by the time since the device was last seen
    fun calcUpdate() {
        // The time is divided by 2000 in integer steps. At 1999 ms the factor is max(1, 0) = 1, so
        // the RSSI is unchanged. At 4500 ms the factor is 25*2 = 50, so -80 becomes -1, because
        // integer division truncates toward zero. Only _lastUpdate moves here, so lastSeen() keeps
        // growing.
        val factor = max(1, (25 * (lastSeen() / 2000).toInt()))
        val calcRssi = rssi / factor
        if (_lastRssiValues.addValue(calcRssi)) {
            _rssiAvgChanged = true
        }
        _lastUpdate = System.currentTimeMillis()
    }

    /**
     * Reading the flag clears it, so a second call returns false until the average changes again.
     */
    fun hasAvgChanged(): Boolean {
        var returnValue = false
        if (_rssiAvgChanged) {
            _rssiAvgChanged = false
            returnValue = true
        }
        return returnValue
    }

    /**
     * Clears both flags, which also consumes the average change that hasAvgChanged would have
     * reported.
     */
    fun hasChanged(): Boolean {
        var returnValue = false
        if (_rssiChanged) {
            _rssiChanged = false
            returnValue = true
        }
        if (_rssiAvgChanged) {
            _rssiAvgChanged = false
            returnValue = true
        }
        return returnValue
    }

    fun hasExpired(): Boolean {
        // Uses the shorter of the two timeouts, while outOfTimeRange uses the longer. A device can
        // therefore be expired yet still in time range.
        val deviceTimeout = min(BleManager.nearbyDeviceTimeout, BleManager.nearbyHistoryTimeout)
        return lastSeen() > deviceTimeout || _expired
    }

    fun outOfTimeRange(): Boolean {
        val maxTimeout = max(BleManager.nearbyDeviceTimeout, BleManager.nearbyHistoryTimeout)
        return lastSeen() > maxTimeout || _expired
    }

    fun needUpdate(): Boolean {
        // Compared in milliseconds against the time since the last update() or calcUpdate().
        return lastUpdate() > UpdateTimeout
    }

    fun getCbType(dType: DiscoveryType): Airdentify {
        // Passes _lastSeen as an absolute timestamp, whereas toString prints the elapsed
        // lastSeen().
        return Airdentify(
            id,
            rssi,
            _lastRssiValues.getAvgRssi(),
            txPower,
            rssiPercent(),
            avgRssiPercent(),
            distance(),
            avgDistance(),
            batteryPercent,
            type,
            os,
            dType,
            uid,
            configPending,
            _lastSeen
        )
    }

    override fun equals(other: Any?): Boolean {
        if (other == null)
            return false

        // Instances of different subclasses are never equal, even with the same type and id.
        if (other.javaClass != this.javaClass)
            return false

        val otherBase = other as AirdentifyBase
        return (this.type === otherBase.type && this.id == otherBase.id)
    }

    override fun hashCode(): Int {
        return Objects.hash(this.id, this.type)
    }

    override fun toString(): String {
        return toString(true)
    }

    fun toString(full: Boolean):String{
        if(full)
            return "AirdentifyBase(type=$type, id='$id', os='$os', macAddress='$macAddress', rssi=$rssi, rssiPercent=${rssiPercent()}" +
                    "txPower=$txPower, uid=$uid, distance=${distance()}, batteryPercent=$batteryPercent, timeStamp=${lastSeen()}" +
                    ", newDevice=$newDevice, lostDevice=$lostDevice)"
        else
            return "os='$os', macAddress='$macAddress', rssi=$rssi, txPower=$txPower, rssiPercent=${rssiPercent()}" +
                    ", uid=$uid, distance=${distance()}, batteryPercent=$batteryPercent, timeStamp=${lastSeen()}" +
                    ", newDevice=$newDevice, lostDevice=$lostDevice"
    }

    companion object{
        const val UpdateTimeout = 1000
    }
}
