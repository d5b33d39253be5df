package com.renrivo.android.utilities.ble

import android.content.Context
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.MessagesOptions
import com.google.android.gms.nearby.messages.NearbyPermissions
import com.google.android.gms.nearby.messages.Strategy
import com.google.android.gms.nearby.messages.SubscribeOptions
import com.renrivo.loggerInterface.LogInstance
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * The library's entry: its logger, the signal rules (distance, signal percentage, timeouts) and
 * the Nearby beacon scan while the app is in front.
 */
object BleManager {
    private const val TAG = "com.renrivo.android.utilities.ble.BleManager"

    /**
     * Where the library logs to; null until the app sets one.
     */
    var log: LogInstance? = null
        private set

    /**
     * A device not seen for this long counts as gone (ms).
     */
    const val nearbyDeviceTimeout = 10_000L

    /**
     * The RSSI values of this last span are averaged (ms).
     */
    const val nearbyHistoryTimeout = 5_000L

    private var foregroundSubscription: NearbyForegroundSubscription? = null

    fun setLogger(logger: LogInstance?) {
        log = logger
    }

    /**
     * Distance in metres from the RSSI and the RSSI measured at 1 m (txPower); -1.0 when either is
     * unknown (0).
     */
    fun calculateDistance(rssi: Int, txPower: Int): Double {
        if (rssi == 0 || txPower == 0) return -1.0
        val ratio = rssi.toDouble() / txPower
        return if (ratio < 1.0) ratio.pow(10) else 0.89976 * ratio.pow(7.7095) + 0.111
    }

    /**
     * Signal strength in percent: -100 dBm and weaker is 0, -50 dBm and stronger 100.
     */
    fun calculateRssiPercentage(rssi: Int): Int = min(100, max(0, 2 * (rssi + 100)))

    /**
     * Subscribes the subscription to the BLE beacons that Nearby finds; a running foreground scan is
     * stopped first.
     */
    fun startNearbyForegroundScanning(context: Context, subscription: NearbyForegroundSubscription) {
        stopNearbyForegroundScanning(context)
        foregroundSubscription = subscription
        client(context).subscribe(subscription, SubscribeOptions.Builder().setStrategy(Strategy.BLE_ONLY).build())
            .addOnFailureListener { e ->
                log?.w(TAG, e, "startNearbyForegroundScanning failed")
                if (foregroundSubscription === subscription) foregroundSubscription = null
            }
    }

    fun stopNearbyForegroundScanning(context: Context) {
        val subscription = foregroundSubscription ?: return
        foregroundSubscription = null
        client(context).unsubscribe(subscription)
    }

    private fun client(context: Context) =
        Nearby.getMessagesClient(context, MessagesOptions.Builder().setPermissions(NearbyPermissions.BLE).build())
}
