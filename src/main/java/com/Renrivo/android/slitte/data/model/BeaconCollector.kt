/*
 * Keeps an in-memory history of BLE beacon sightings, with one Beacon per id holding its latest
 * event type, distance rounded to two decimals and update time. Entries that
 * StaticMethods.isTimeout reports as older than two hours are dropped. Found and lost events enter
 * through onFoundBeacon, onLostBeacon and onLostBeaconDelayed, which all funnel into addBeacon; a
 * delayed lost event is a LostHandler per id that a later found event can cancel. Readers either
 * take the live list or get filtered arrays judged against validTime or a caller-given timestamp,
 * and startCallbackCountdown delivers such an array after a delay. Three separate locks guard the
 * list, the pending countdown and the lost-handler list.
 */
package com.Renrivo.android.slitte.data.model

import android.os.Handler
import android.os.Looper
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.data.model.BeaconLocationRequest.Beacon
import com.Renrivo.android.slitte.data.model.BeaconLocationRequest.Beacon.EventType
import com.Renrivo.android.slitte.manager.Beacon.BeaconLocationManager
import com.Renrivo.android.slitte.manager.Beacon.LocalPushManager
import com.renrivo.android.utilities.ble.models.AirdentifyBase
import com.renrivo.javaLogger.Log
import kotlin.math.roundToLong

/**
 * validTime is the age window, passed to StaticMethods.isTimeout the same way as collectTime, that
 * decides whether an entry still counts as valid.
 */
class BeaconCollector(private val validTime: Int) {

    /**
     * Two hours in milliseconds (7,200,000); entries whose last update is older are pruned by
     * removeOldBeacons.
     */
    private val collectTime = 2 * 60 * 60 * 1000
    private val beacons: MutableList<Beacon> = ArrayList<Beacon>()
    private val syncBeaconList = Any()
    private val syncCountdown = Any()
    private val syncLostHandler = Any()

    /**
     * Non-null means a delayed delivery is already queued on the main looper; at most one is
     * pending.
     */
    private var countdownHandler: Handler? = null
    /**
     * Pending delayed lost events, at most one per beacon id, because onLostBeaconDelayed removes
     * the old one before adding.
     */
    private val lostHandlers = mutableListOf<LostHandler>()


    /**
     * starts a countdown (only if none is running yet) and returns the found beacon-list
     * (valid and not-expired) via callback when the countdown has finished
     */
    fun startCallbackCountdown(
        waitTimeMs: Int,
        minTimeLastUpdated: Long,
        collectFinishedCallback: CollectFinishedCallback
    ) {
        // A call made while a countdown is pending does nothing, so its callback is never invoked;
        // only the first caller's callback and minTimeLastUpdated are used.
        synchronized(syncCountdown) {
            try {
                if (countdownHandler == null) {
                    countdownHandler = Handler(Looper.getMainLooper())
                    countdownHandler!!.postDelayed({
                        try {
                            val beaconsResponse =
                                deepCopyValidBeacons(minTimeLastUpdated)
                            // The handler is cleared before the callback runs, so the callback
                            // itself can start a new countdown.
                            synchronized(syncCountdown) {
                                countdownHandler = null
                            }
                            collectFinishedCallback.onCollectFinished(beaconsResponse)
                        } catch (e: Exception) {
                            Log.w(TAG, "failed handle countdown finish")
                            synchronized(syncCountdown) {
                                countdownHandler = null
                            }
                        }
                    }, waitTimeMs.toLong())
                }
            } catch (ex: Exception) {
                Log.w(TAG, "failed to start countdown")
                synchronized(syncCountdown) {
                    countdownHandler = null
                }
            }
        }
    }

    /**
     * Records a sighting. With clearHandler set, a pending delayed lost event for the id is
     * cancelled first, so it cannot later overwrite this event with EXIT. Non-Beacon types get
     * null back from addBeacon.
     */
    fun onFoundBeacon(
        id: String,
        eventType: Beacon.EventType,
        type: AirdentifyBase.Type,
        distance: Double,
        clearHandler: Boolean
    ): Beacon? {
        Log.v(
            TAG,
            "onFoundBeacon(), id: " + id + ", eventType: " + eventType.name + ", type: " + type.name + ", clearHandler: " + clearHandler
        )
        if (clearHandler) {
            removeOnLostHandler(id)
        }
        return addBeacon(
            id, type, eventType, distance
        )
    }

    fun onLostBeacon(
        id: String,
        type: AirdentifyBase.Type,
        clearHandler: Boolean
    ): Beacon? {
        // Non-Beacon types are dropped before logging or cancelling any pending handler.
        if (type != AirdentifyBase.Type.Beacon) {
            return null
        }
        Log.v(
            TAG,
            "onLostBeacon(), id: " + id + ", type: " + type.name + ", clearHandler: " + clearHandler
        )
        if (clearHandler) {
            removeOnLostHandler(id)
        }
        return addBeacon(
            id, type, EventType.EXIT, NO_DISTANCE
        )
    }

    fun onLostBeaconDelayed(
        id: String,
        type: AirdentifyBase.Type,
        onLostDelayMs: Int,
        callback: OnLostFinishedCallback
    ) {
        try {
            Log.v(
                TAG,
                "onLostBeaconDelayed() starting..., id: " + id + ", type: " + type.name + ", onLostDelayMs: " + onLostDelayMs
            )
            // Replacing any pending handler for the id restarts the delay, so repeated lost
            // reports push the EXIT back. The nested lock in removeOnLostHandler is the same
            // monitor and is reentrant.
            synchronized(syncLostHandler) {
                removeOnLostHandler(id)
                val handler = LostHandler(id)
                lostHandlers.add(handler)
                // Runs on the main thread after the delay and records an EXIT; the callback fires
                // only when addBeacon returned a beacon.
                handler.postDelayed({
                    try {
                        val beacon = addBeacon(
                            id,
                            type,
                            EventType.EXIT,
                            NO_DISTANCE
                        )
                        if (beacon != null) {
                            callback.onLostSet(beacon)
                        }
                    } catch (ex: Exception) {
                        Log.w(TAG, ex, "onLostBeaconDelayed() error")
                    }
                }, onLostDelayMs.toLong())
            }
        } catch (ex: Exception) {
            Log.w(TAG, ex, "onLostBeacon() error")
        }
    }

    /**
     * Filters on the stored event value regardless of age and returns a new list holding the same
     * Beacon objects.
     */
    fun getFoundBeacons(): List<Beacon> {
        val result = mutableListOf<Beacon>()
        synchronized(syncBeaconList) {
            for (beacon in beacons) {
                if (beacon.eventType != EventType.EXIT.value) {
                    result.add(beacon)
                }
            }
        }
        return result
    }

    private fun removeOnLostHandler(beaconId: String) {
        synchronized(syncLostHandler) {
            for (i in 0 until lostHandlers.size) {
                val handler = lostHandlers[i]
                // An empty id on either side never matches.
                if (handler.beaconId.isNotEmpty() && beaconId.isNotEmpty()) {
                    if (handler.beaconId == beaconId) {
                        handler.removeCallbacksAndMessages(null)
                        // The break stops the loop right after removeAt, which shifts later
                        // elements down; only the first match is removed.
                        lostHandlers.removeAt(i)
                        break
                    }
                }
            }
        }
    }

    private fun addBeacon(beaconId: String, type: AirdentifyBase.Type, eventType: EventType, distance: Double): Beacon? {
        try {
            if (type == AirdentifyBase.Type.Beacon) {
                var newDistance = distance

                // Zero and negative distances such as NO_DISTANCE stay unchanged. For example,
                // 3.14159 becomes 314.159, rounds to 314 and ends as 3.14.
                if(newDistance > 0){
                    //round value to two decimal places
                    newDistance = (newDistance * 100.0).roundToLong() / 100.0
                }

                // An EXIT also tells LocalPushManager the beacon is no longer found, before the
                // list is touched.
                if (eventType == EventType.EXIT) {
                    LocalPushManager.getInstance().updateBeaconFound(beaconId, false)
                }

                val timestamp = System.currentTimeMillis()

                synchronized(syncBeaconList) {
                    var beacon = hasBeacon(beaconId)
                    // The enter time is used only when the entry is created; updating an existing
                    // entry keeps its original enter time.
                    var enterTimeStamp =
                        if (eventType == EventType.ENTER) System.currentTimeMillis() else -1
                    if (beacon == null) {
                        beacon = Beacon(
                            beaconId,
                            eventType,
                            newDistance,
                            timestamp,
                            enterTimeStamp
                        )
                        beacons.add(beacon)
                    } else {
                        // Existing entries are changed in place, so arrays returned earlier by
                        // deepCopyValidBeacons also see the change.
                        beacon.setEventType(eventType)
                        beacon.distance = newDistance
                        beacon.updatedTimestamp = timestamp
                        Log.v(
                            TAG,
                            "updated beacon " + beacon.beaconId + ", eventType: " + eventType + ", new beacon-size: " + beacons.size
                        )
                    }
                    // Pruning runs on every add, so the list holds only beacons updated within
                    // collectTime.
                    removeOldBeacons()
                    return beacon
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, e, "add beacon failed")
        }
        return null
    }

    fun removeOldBeacons() {
        synchronized(this.syncBeaconList) {
            //remove old and out-range beacons
            var i = 0
            // After a removal, i is stepped back so the following i++ rechecks the element that
            // shifted into the same index.
            while (i < beacons.size) {
                if (StaticMethods.isTimeout(beacons[i].updatedTimestamp, collectTime)) {
                    beacons.removeAt(i)
                    i--
                    Log.v(TAG, "remove beacon $i, new beacon-size: ${beacons.size}")
                }
                i++
            }
        }
    }

    /**
     * Linear search returning the live entry, or null for a null or unknown id.
     */
    fun hasBeacon(id: String?): Beacon? {
        synchronized(syncBeaconList) {
            if (id != null) {
                for (beacon in beacons) {
                    if (beacon.beaconId != null && beacon.beaconId == id) {
                        return beacon
                    }
                }
            }
            return null
        }
    }

    /**
     * returns a reference-array of beacons and doesn't remove beacons from history!
     * use it onyl if you know what you're doing!
     *
     * @return beacon-reference-array
     */
    fun getBeacons(): List<Beacon> {
        // The lock covers only reading the reference. The returned list is the same mutable list
        // that addBeacon, removeOldBeacons and reset change.
        return synchronized(syncBeaconList) {
            beacons
        }

    }

    /**
     * Counts EXIT entries too: any entry that has not timed out against validTime makes this true.
     */
    fun hasValidBeacons(): Boolean {
        synchronized(syncBeaconList) {
            for (beacon2 in beacons) {
                if (!StaticMethods.isTimeout(beacon2.updatedTimestamp, validTime)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * calculate remaining wait-time if some beacons
     * are already collected but not expired
     *
     * @param maxWaitTime
     * @return remaining wait time
     */
    fun getRemainingWaitTime(maxWaitTime: Long): Long {
        synchronized(syncBeaconList) {
            //check for existing beacons or last update
            removeOldBeacons()
            // With no valid non-EXIT entry, the full maxWaitTime is returned.
            var remaining = maxWaitTime
            for (i in beacons.indices) {
                if (beacons[i].eventType != EventType.EXIT.value) {
                    if (!StaticMethods.isTimeout(
                            beacons[i].updatedTimestamp,
                            validTime
                        )
                    ) {
                        // Uses the first qualifying entry in list order, not the newest. For
                        // example, maxWaitTime 5000 and an entry updated 2000 ms ago give 3000,
                        // and an age past 5000 gives 0. A future timestamp makes remaining exceed
                        // maxWaitTime, which the check below caps.
                        remaining =
                            maxWaitTime - (System.currentTimeMillis() - beacons[i].updatedTimestamp)
                        if (remaining < 0) {
                            remaining = 0
                        }
                        return if (remaining < maxWaitTime) {
                            remaining
                        } else maxWaitTime
                    }
                }
            }
            return remaining
        }
    }

    fun getValidBeacons(
        minTimeLastUpdated: Long = -1
    ): Array<BeaconLocationRequest.Beacon>? {
        // Pruning and the validity check run on BeaconLocationManager.beaconCollector, while the
        // array is built from this instance. Null means no entry is within validTime.
        BeaconLocationManager.beaconCollector.removeOldBeacons()
        return if (BeaconLocationManager.beaconCollector.hasValidBeacons()) {
            deepCopyValidBeacons(minTimeLastUpdated)
        } else null
    }

    fun getNewBeacons(
        oldBeacons: Array<BeaconLocationRequest.Beacon>?,
        newBeacons: Array<BeaconLocationRequest.Beacon>?
    ): Array<BeaconLocationRequest.Beacon>? {
        // A null old array returns newBeacons as given, possibly null, and a null new array yields
        // an empty array. For example, old [A,B] and new [B,C] give [C].
        if (oldBeacons == null) {
            return newBeacons
        }
        val result = ArrayList<BeaconLocationRequest.Beacon>()
        if (newBeacons != null) {
            for (beacon1 in newBeacons) {
                var found = false
                for (beacon2 in oldBeacons) {
                    if (beacon2.beaconId == beacon1.beaconId) {
                        found = true
                    }
                }
                if (!found) result.add(beacon1)
            }
        }
        return result.toTypedArray()
    }

    /**
     * build an deep-copy-array of beacons and doesn't remove beacons from history!
     *
     * @return beacon-reference-array
     */
    @JvmOverloads
    fun deepCopyValidBeacons(minTimeLastUpdated: Long = -1): Array<BeaconLocationRequest.Beacon> {
        synchronized(syncBeaconList) {
            val result = ArrayList<BeaconLocationRequest.Beacon>()
            for (beacon in beacons) {
                val valid: Boolean
                val timestamp = beacon.updatedTimestamp
                // A positive minTimeLastUpdated replaces the validTime check with "updated at or
                // after that time", while the default -1 uses validTime. EXIT entries pass either
                // way, and the array holds the same Beacon objects as the list.
                if (minTimeLastUpdated > 0) {
                    valid = timestamp >= minTimeLastUpdated
                } else {
                    valid =
                        !StaticMethods.isTimeout(
                            beacon.updatedTimestamp,
                            validTime
                        )
                }
                if (valid) {
                    result.add(beacon)
                }
            }
            return result.toTypedArray()
        }
    }

    fun reset() {
        // Clears only the history. Pending lost handlers stay scheduled and will re-add EXIT
        // entries when they fire, and a pending countdown still delivers.
        synchronized(syncBeaconList) { beacons.clear() }
    }

    /**
     * Appends a space after each id, for example "A B "; null gives an empty result.
     */
    fun printBeaconIds(beacons: Array<BeaconLocationRequest.Beacon>?): String {
        var result = ""
        if (beacons != null) {
            for (beacon in beacons) {
                result += beacon.beaconId + " "
            }
        }
        return result
    }

    fun printBeaconIds(beacons: Array<BeaconLocationResponse>?): String {
        var result = ""
        if (beacons != null) {
            for (response in beacons) {
                result += response.beaconId + " "
            }
        }
        return result
    }

    fun addNewBeacons(
        lastBeacons: Array<BeaconLocationRequest.Beacon>?,
        newBeacons: Array<BeaconLocationRequest.Beacon>?
    ): Array<BeaconLocationRequest.Beacon> {
        // Union by beaconId, with newBeacons first and their entries winning. For example, last
        // [A,B] and new [B,C] give [B,C,A].
        val result = ArrayList<BeaconLocationRequest.Beacon>()
        if (newBeacons != null) {
            for (beacon in newBeacons) {
                result.add(beacon)
            }
        }
        if (lastBeacons != null) {
            for (beacon in lastBeacons) {
                var found = false
                if (newBeacons != null) {
                    for (beacon2 in newBeacons) {
                        if (beacon.beaconId == beacon2.beaconId) {
                            found = true
                            break
                        }
                    }
                }
                if (!found) {
                    result.add(beacon)
                }
            }
        }
        return result.toTypedArray()
    }

    interface CollectFinishedCallback {
        fun onCollectFinished(beacons: Array<BeaconLocationRequest.Beacon>)
    }

    interface OnLostFinishedCallback {
        fun onLostSet(beacon: Beacon?)
    }

    /**
     * Tagged with the beacon id so removeOnLostHandler can find and cancel it; it posts to the
     * main looper.
     */
    class LostHandler(val beaconId: String) : Handler(Looper.getMainLooper())

    companion object {
        /**
         * Marks exit events; being negative, it skips the distance rounding in addBeacon.
         */
        const val NO_DISTANCE = -1.0
        private const val TAG = "BeaconCollector"
    }

}
