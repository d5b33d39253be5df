package com.Renrivo.android.slitte.manager.Beacon

/**
 * The beacons whose action was handled and that were not left since, with the time they were
 * found; an entry older than two hours is dropped.
 */
class LocalPushManager private constructor() {
    private val foundBeacons = HashMap<String, Long>()

    @Synchronized
    fun updateBeaconFound(beaconId: String?, found: Boolean) {
        beaconId ?: return
        if (found) foundBeacons[beaconId] = System.currentTimeMillis() else foundBeacons.remove(beaconId)
    }

    @Synchronized
    fun removeOldEntries() {
        val now = System.currentTimeMillis()
        foundBeacons.values.removeAll { now - it > MAX_AGE_MS }
    }

    companion object {
        private const val MAX_AGE_MS = 2 * 60 * 60 * 1000L
        private val instance = LocalPushManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
