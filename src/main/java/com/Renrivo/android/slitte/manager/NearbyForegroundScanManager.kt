/*
 * Narrows a BLE-only Nearby Messages subscription to a caller's beacon ids and time window, and
 * ends it with a main-thread timer. subscribe first tears down any running subscription through
 * unsubscribe. It then builds an anonymous NearbyForegroundSubscription that forwards only
 * matching sightings, registers it with the messages client and posts a delayed expiry task. The
 * subscription field is shared by the expiry task and unsubscribe, and both public methods are
 * synchronized on the instance.
 */
package com.Renrivo.android.slitte.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.BleSignal
import com.google.android.gms.nearby.messages.Distance
import com.google.android.gms.nearby.messages.MessagesOptions
import com.google.android.gms.nearby.messages.NearbyPermissions
import com.google.android.gms.nearby.messages.Strategy
import com.google.android.gms.nearby.messages.SubscribeOptions
import com.renrivo.android.utilities.ble.NearbyForegroundSubscription
import com.renrivo.android.utilities.ble.models.AirdentifyBase
import com.renrivo.javaLogger.Log

/**
 * A Nearby search for given beacons over a time span: only those beacons reach nearbyCallback, the
 * end of the span is reported as onSubscriptionExpired, and a subscription that Nearby refuses
 * as onPermissionDenied. A new subscribe replaces the running one.
 */
class NearbyForegroundScanManager(
    private val context: Context,
    private val nearbyCallback: NearbyCallback,
    private val permissionDeniedCallback: NearbyPermissionDeniedCallback
) {
    /**
     * Only the expiry task is posted here, and unsubscribe cancels it by removing everything
     * queued on this handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the subscription that is running now; null means nothing runs, and the expiry task
     * compares against it by identity.
     */
    private var subscription: NearbyForegroundSubscription? = null

    interface NearbyCallback {
        fun onAirdentifyDiscovered(id: String, os: String, type: AirdentifyBase.Type)
        fun onAirdentifyLost(id: String, type: AirdentifyBase.Type)
        fun onDistanceChanged(id: String, type: AirdentifyBase.Type, distance: Distance?)
        fun onBleSignalChanged(id: String, type: AirdentifyBase.Type, bleSignal: BleSignal?)
        fun onSubscriptionExpired()
    }

    interface NearbyPermissionDeniedCallback {
        fun onPermissionDenied()
    }

    /**
     * Subscribes to the beacons with the given ids from startTime to endTime (ms since 1970); with
     * devMode every sighting is logged. False when the span is already over or a permission is
     * missing.
     */
    @Synchronized
    fun subscribe(beaconIds: List<String>, startTime: Long, endTime: Long, devMode: Boolean): Boolean {
        // Runs before the checks, so an old subscription and its timer are stopped even when this
        // call returns false.
        unsubscribe()
        // An endTime equal to the current time already counts as over, so nothing is subscribed
        // and false is returned.
        if (endTime <= System.currentTimeMillis() || !getNeccessaryPermissions().hasAnyPermissionGranted()) {
            return false
        }
        val newSubscription = object : NearbyForegroundSubscription() {
            private fun searched(id: String): Boolean {
                if (devMode) Log.v(TAG, "sighting $id, searched: ${id in beaconIds}")
                // Sightings before startTime are dropped, even though the subscription is already
                // live at that point.
                return id in beaconIds && System.currentTimeMillis() >= startTime
            }

            override fun onAirdentifyDiscovered(id: String, os: String, type: AirdentifyBase.Type) {
                if (searched(id)) nearbyCallback.onAirdentifyDiscovered(id, os, type)
            }

            override fun onAirdentifyLost(id: String, type: AirdentifyBase.Type) {
                if (searched(id)) nearbyCallback.onAirdentifyLost(id, type)
            }

            override fun onDistanceChanged(id: String, type: AirdentifyBase.Type, distance: Distance?) {
                if (searched(id)) nearbyCallback.onDistanceChanged(id, type, distance)
            }

            override fun onBleSignalChanged(id: String, type: AirdentifyBase.Type, bleSignal: BleSignal?) {
                if (searched(id)) nearbyCallback.onBleSignalChanged(id, type, bleSignal)
            }

            // Expiry is forwarded without the id and time filter.
            override fun onSubscriptionExpired() {
                nearbyCallback.onSubscriptionExpired()
            }
        }
        subscription = newSubscription
        // Any failure of this task, whatever its cause, is reported through onPermissionDenied,
        // which happens after subscribe has returned true; the expiry timer stays posted.
        Nearby.getMessagesClient(context, getBleOptions()).subscribe(newSubscription, getBleSubscribeOptions())
            .addOnFailureListener { e ->
                Log.w(TAG, e, "subscribe failed")
                permissionDeniedCallback.onPermissionDenied()
            }
        handler.postDelayed({
            // If a newer subscription has replaced this one, the timer does nothing. The delay is
            // computed after the subscribe call, so with endTime 10000 ms ahead it is slightly
            // under 10000 ms.
            if (subscription === newSubscription) {
                unsubscribe()
                newSubscription.onSubscriptionExpired()
            }
        }, endTime - System.currentTimeMillis())
        return true
    }

    @Synchronized
    fun unsubscribe() {
        handler.removeCallbacksAndMessages(null)
        // The field is cleared before unsubscribing, so an expiry task that is still queued fails
        // its identity check.
        val running = subscription ?: return
        subscription = null
        Nearby.getMessagesClient(context, getBleOptions()).unsubscribe(running)
    }

    companion object {
        private const val TAG = "NearbyForegroundScanManager"

        /**
         * Both subscribe and unsubscribe build their client with these same BLE options.
         */
        fun getBleOptions(): MessagesOptions = MessagesOptions.Builder().setPermissions(NearbyPermissions.BLE).build()

        fun getBleSubscribeOptions(): SubscribeOptions = SubscribeOptions.Builder().setStrategy(Strategy.BLE_ONLY).build()

        /**
         * Nearby finds beacons only with the location permission.
         */
        fun getNeccessaryPermissions(): PermissionManager.PERMISSIONS = PermissionManager.PERMISSIONS.LOCATION
    }
}
