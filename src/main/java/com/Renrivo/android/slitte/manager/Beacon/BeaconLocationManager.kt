/*
 * Tracks nearby beacons through a foreground scan and sends each newly seen beacon to a backend,
 * or replays cached responses, then runs the returned actions. All state sits in the companion
 * object and is shared by the whole app. Permission checks gate everything, and init starts the
 * scan and the screen-on receiver. A screen-on broadcast or an outside call to collectBeacons
 * starts a chain of delayed collect rounds on the main looper. Each round asks beaconCollector
 * which beacons are new and passes them to sendDetectedBeacons, whose responses reach
 * handleNetworkResponse. A process id stops an older chain once a newer chain starts or stop is
 * called.
 */
package com.Renrivo.android.slitte.manager.Beacon

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import com.Renrivo.android.interfaces.BluetoothLocationPermissionCallback
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.BeaconAction.BeaconAction
import com.Renrivo.android.slitte.data.model.BeaconAction.ChaynsLocation
import com.Renrivo.android.slitte.data.model.BeaconCollector
import com.Renrivo.android.slitte.data.model.BeaconLocationRequest
import com.Renrivo.android.slitte.data.model.BeaconLocationResponse
import com.Renrivo.android.slitte.data.model.BeaconResponseCache
import com.Renrivo.android.slitte.data.model.NearbyMessagesListenerExt
import com.Renrivo.android.slitte.manager.NearbyForegroundScanManager
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.models.BluetoothLocationPermissionResultCode
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.Preferences
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.BleSignal
import com.google.android.gms.nearby.messages.Distance
import com.google.android.gms.nearby.messages.MessageListener
import com.renrivo.android.utilities.ble.BleManager
import com.renrivo.android.utilities.ble.NearbyForegroundSubscription
import com.renrivo.android.utilities.ble.models.AirdentifyBase
import com.renrivo.javaLogger.Log

class BeaconLocationManager {

    companion object {

        /**
         * SharedPreferences key and file name for the flag that records whether the nearby
         * permission was granted. It lives apart from the Preferences helper used for the other
         * settings.
         */
        private const val key_nearbyPermissionGranted = "keyNearbyPermissionGranted"
        private const val sp_nearbyPermissionGranted = "nearbyPermissionGranted"
        internal const val TAG = "BeaconLocationManager"

        /**
         * Lock that lets only one thread at a time run handleNetworkResponses, whether the
         * responses came from the network callback or from the cache thread.
         */
        private val syncNetworkResponses = Object()
        private val requestHandler = BeaconLocationRequestHandler()
        internal val responseCache = BeaconResponseCache()
        /**
         * Guarded by syncRegisterScreenOnReceiver, so the screen-on receiver is registered at most
         * once.
         */
        private var receiverRegistered = false
        private var screenTurnedOn = false
        /**
         * Stops startNearbyForegroundScan from starting a second scan. It is cleared in stop so
         * the next init can scan again.
         */
        private var isScanning = false
        private val syncRegisterScreenOnReceiver = Object()
        private val syncCollectProcess = Object()
        private var beaconCollectorHandler: Handler? = null
        private var beaconRangeUpdateHandler: Handler? = null
        /**
         * Bumped by every outside collectBeacons call and by stop. A delayed round whose captured
         * id differs from this value ends at once, so at most one collect chain stays alive.
         */
        private var currentCollectProcessId = 0
        private val emptyMessageListener: MessageListener = NearbyMessagesListenerExt() // only used for requesting nearby permission

        const val devMode = false

        val beaconCollector = BeaconCollector(15000)

        /**
         * Built fresh on each read. It is the permission group checked by hasLocationPermission
         * and asked for by requestLocationPermission.
         */
        val permissions: PermissionManager.PERMISSIONS
            get() = PermissionManager.PERMISSIONS.LOCATION

        /**
         * Passes only events of type Beacon to beaconCollector and returns early for every other
         * type. An exception in a callback is logged so the scan keeps running.
         */
        private val beaconReceiver = object : NearbyForegroundSubscription() {
            override fun onAirdentifyDiscovered(id: String, os: String, type: AirdentifyBase.Type) {
                try {
                    if (type != AirdentifyBase.Type.Beacon) {
                        return
                    }
                    // A discovery is recorded at once as an ENTER event, so the next collect round
                    // can pick it up.
                    beaconCollector.onFoundBeacon(id, BeaconLocationRequest.Beacon.EventType.ENTER, type, -1.0, true)
                } catch (e: Exception) {
                    Log.w(TAG, e, "onAirdentifyDiscovered() error")
                }
            }

            override fun onAirdentifyLost(id: String, type: AirdentifyBase.Type) {
                try {
                    if (type != AirdentifyBase.Type.Beacon) {
                        return
                    }
                    // The lost event goes to the collector with a 5000 ms delay, and the callback
                    // only logs once it has been applied.
                    beaconCollector.onLostBeaconDelayed(id, type, 5000, object : BeaconCollector.OnLostFinishedCallback {
                        override fun onLostSet(beacon: BeaconLocationRequest.Beacon?) {
                            Log.v(TAG, "onAirdentifyLost() finished, id: $id, type: $type")
                        }
                    })
                } catch (e: Exception) {
                    Log.w(TAG, e, "onAirdentifyLost() error")
                }
            }

            override fun onSubscriptionExpired() {
                Log.i(TAG, "onSubscriptionExpired()")
            }

            // Signal and distance updates are dropped, so the collector only learns about
            // discovered and lost beacons.
            override fun onBleSignalChanged(id: String, type: AirdentifyBase.Type, bleSignal: BleSignal?) {
            }

            override fun onDistanceChanged(id: String, type: AirdentifyBase.Type, distance: Distance?) {
            }
        }

        /**
         * On screen-on it starts a new chain of 3 rounds with 1000 ms between them. The
         * first-duration argument is null, so round one waits only
         * beaconCollector.getRemainingWaitTime(1000), and rounds two and three each wait 1000 ms.
         */
        private val screenOnReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                setScreenTurnedOn(true)
                Log.d(TAG, "DISPLAY_ON, collect beacons...")
                collectBeacons(BeaconLocationRequest.Trigger.DISPLAY_ON, 1000, null, 3)
            }
        }

        /**
         * returns whether beacon locations are enabled in the preferences.
         */
        fun isPreferenceSet(): Boolean {
            return Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BEACON_LOCATIONS", false)
        }

        /**
         * Stored under its own key. No activation check in this class reads it.
         */
        fun wasCheckboxOptionManuallyDeactivated(): Boolean {
            return Preferences.getPreference(SlitteApp.getAppContext(), "PREF_BEACON_MANUALLY_DEACTIVATED", false)
        }

        fun setWasCheckboxOptionManuallyDeactivated(active: Boolean) {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_BEACON_MANUALLY_DEACTIVATED", active)
        }

        /**
         * Reads only the stored flag that requestNearbyPermission writes. It does not ask Nearby
         * again, so it stays true until a failed request stores false.
         */
        fun isNearbyMessagesPermissionGranted(): Boolean {
            return wasNearbyPermissionGrantedOnce()
        }

        /**
         * returns if all nearby permissions, location, etc, were granted
         */
        fun isAllPermissionGranted(): Boolean {
            // Checks the same three conditions as isCheckboxOptionActivated, only in another
            // order, so the two always return the same value.
            return wasNearbyPermissionGrantedOnce() && hasLocationPermission() && isPreferenceSet()
        }

        /**
         * returns if it is activated (pref is activated and beacon permissions/settings are configured)
         */
        fun isCheckboxOptionActivated(): Boolean {
            return isPreferenceSet() && hasLocationPermission() && isNearbyMessagesPermissionGranted()
        }

        /**
         * Returns false when this is not the Chayns app, when a permission or the preference is
         * missing, or when an exception is thrown. The receiver and scan helpers check their own
         * flags, so init can run on every collect round and only the first call has an effect.
         */
        fun init(): Boolean {
            try {
                if (!SlitteApp.isChaynsApp()) {
                    return false
                }
                if (!isAllPermissionGranted()) {
                    return false
                }
                registerScreenOnEvent()
                startNearbyForegroundScan()
                return true
            } catch (e: Exception) {
                Log.w(TAG, e, "init failed")
                return false
            }
        }

        /**
         * Does nothing when there is no SlitteActivity instance. Bumping the process id makes a
         * round that is already running stop at its next check, and removing the handler callbacks
         * drops a round that is still waiting.
         */
        fun stop() {
            if (SlitteActivity.instance != null) {
                try {
                    BleManager.stopNearbyForegroundScanning(SlitteActivity.instance!!)
                    unregisterScreenOnEvent()
                    if (beaconRangeUpdateHandler != null) {
                        beaconRangeUpdateHandler!!.removeCallbacksAndMessages(null)
                        beaconRangeUpdateHandler = null
                    }
                    synchronized(syncCollectProcess) {
                        currentCollectProcessId++
                    }
                    if (beaconCollectorHandler != null) {
                        beaconCollectorHandler!!.removeCallbacksAndMessages(null)
                    }
                    isScanning = false
                } catch (e: Exception) {
                    Log.w(TAG, e, "stop failed")
                }
            }
        }

        /**
         * True from a screen-on broadcast until the next collect round that passes its permission
         * check, which sets it back to false.
         */
        fun wasScreenTurnedOn(): Boolean {
            synchronized(syncRegisterScreenOnReceiver) {
                return screenTurnedOn
            }
        }

        fun hasLocationPermission(): Boolean {
            return permissions.hasAnyPermissionGranted()
        }

        fun setPreference(set: Boolean) {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BEACON_LOCATIONS", set)
        }

        fun requestNearbyPermission(activity: Activity?, callback: (Boolean) -> Unit) {
            // activity!! throws before any listener is attached when activity is null, so the
            // exception reaches the caller.
            val messagesClient = Nearby.getMessagesClient(activity!!, NearbyForegroundScanManager.getBleOptions())
            // Subscribing with the empty listener is what makes Nearby ask the user. Success
            // stores true, then unsubscribes and reports true once the unsubscribe completes,
            // whether or not it succeeded. Failure stores false and reports false.
            messagesClient.subscribe(emptyMessageListener, NearbyForegroundScanManager.getBleSubscribeOptions()).addOnSuccessListener {
                try {
                    BeaconLocationManager.saveNearbyPermissionGrantedOnceSecure(true)
                    messagesClient.unsubscribe(emptyMessageListener).addOnCompleteListener {
                        callback.invoke(true)
                    }
                } catch (e: Exception) {
                    Log.w(TAG, e,"error in onSuccess()")
                }
            }.addOnFailureListener {
                try {
                    BeaconLocationManager.saveNearbyPermissionGrantedOnceSecure(false)
                    callback.invoke(false)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.w(TAG, e,"error in onFailure()")
                }
            }
        }

        fun requestLocationPermission(activity: Activity?, callback: (Boolean) -> Unit) {
            PermissionManager.checkPermission(activity, permissions) {
                callback.invoke(it!!)
            }
        }

        /**
         * Forwards the result of requestAllPermissionsInner to the callback unchanged.
         */
        fun requestAllPermissions(activity: Activity?, callback: (Boolean) -> Unit) {
            requestAllPermissionsInner(activity) { granted ->
                callback.invoke(granted)
            }
        }

        private fun requestAllPermissionsInner(activity: Activity?, callback: (Boolean) -> Unit) {
            // Two-step chain: Bluetooth and location go through PermissionManager first. Only the
            // result code Ok goes on to requestNearbyPermission, and any other code reports false
            // right away.
            PermissionManager.requestBluetoothAndLocationPermissionsWithResult(activity!!, false, false, TextStrings.PermissionDisclosure.locationRequestMessage, object : BluetoothLocationPermissionCallback {
                override fun onResponse(resultCode: BluetoothLocationPermissionResultCode) {
                    // location/bluetooth granted, continue with the nearby permission
                    if (resultCode == BluetoothLocationPermissionResultCode.Ok) {
                        requestNearbyPermission(activity, callback)
                    } else {
                        callback.invoke(false)
                    }
                }
            })
        }

        /**
         * Collects all beacons during the given time interval and sends the detected beacons to backend.
         *
         * @param trigger defines which type (e.g. screen on event, network change event) triggers this collect
         * @param collectIntervalMs defines the interval the beacon receiver collects/receives beacons.
         * @param firstCollectDurationMs if set, the first collect waits the full interval instead of
         *                               the remaining wait time of the beacon collector.
         * @param collectCount defines how often to collect beacons
         *                     (collectCount = 2 means collect beacons 2 times with interval collectIntervalMs)
         */
        fun collectBeacons(trigger: BeaconLocationRequest.Trigger?, collectIntervalMs: Int, firstCollectDurationMs: Int?, collectCount: Int) {
            // Does nothing outside the Chayns app. Bumping the id and starting the first round
            // under the same lock means any older chain sees a stale id at its next round and
            // stops. Only whether firstCollectDurationMs is null matters. For example, (trigger,
            // 2000, 500, 2) waits 2000 ms for the first round, not 500 ms.
            if (!SlitteApp.isChaynsApp()) {
                return
            }
            synchronized(syncCollectProcess) {
                currentCollectProcessId++
                collectBeacons(trigger, collectIntervalMs, collectCount, firstCollectDurationMs, currentCollectProcessId, null)
            }
        }

        /**
         * Runs one round and schedules the next. When the round is not stale and permissions are
         * complete, it starts scanning, waits, takes the collector's new beacons, sends them, and
         * then recurses with one fewer round left.
         */
        private fun collectBeacons(trigger: BeaconLocationRequest.Trigger?, collectIntervalMs: Int, remainingCollectCount: Int,
                                   collectDurationMs: Int?, processId: Int, lastAffectedBeacons: Array<BeaconLocationRequest.Beacon>?) {
            try {
                synchronized(syncCollectProcess) {
                    // Ends a chain that was replaced by a newer collectBeacons call or by stop.
                    if (processId != currentCollectProcessId) {
                        Log.v(TAG, "collectBeacons, process id was overriden, processId: $processId, currentCollectProcessId: $currentCollectProcessId")
                        return
                    }
                }
                Log.v(TAG, "collectBeacons... (trigger: $trigger, collectIntervalMs: $collectIntervalMs, remainingCollectCount: $remainingCollectCount, processId: $processId)")
                // If a permission or the preference is missing, this round and every later round
                // of the chain are skipped.
                if (isAllPermissionGranted()) {
                    // A null duration means the first round of a chain, which waits only what the
                    // collector reports as left of the interval. Later rounds pass a non-null
                    // duration and wait the full collectIntervalMs.
                    var remainingWaitTime = if (collectDurationMs == null) beaconCollector.getRemainingWaitTime(collectIntervalMs.toLong()) else collectIntervalMs.toLong()
                    Log.v(TAG,"remainingWaitTime for collecting beacons: $remainingWaitTime ms")
                    // Makes sure the scan and the screen-on receiver are running before the wait
                    // starts, so beacons can arrive during the delay.
                    init()
                    setScreenTurnedOn(false)
                    // Drops any round still waiting, so only one delayed round is ever pending.
                    if (beaconCollectorHandler != null) {
                        beaconCollectorHandler!!.removeCallbacksAndMessages(null)
                    }
                    // A negative remaining time is clamped to 0, so the round is posted with no
                    // delay.
                    if (remainingWaitTime <= 0L) {
                        remainingWaitTime = 0L
                    }
                    // The round runs on the main thread, so the collector reads and
                    // sendDetectedBeacons happen there.
                    beaconCollectorHandler = Handler(Looper.getMainLooper())
                    beaconCollectorHandler!!.postDelayed({
                        // Starts as the set handled so far. When nothing new turns up, the same
                        // set is passed on to the next round unchanged.
                        var beacons: Array<BeaconLocationRequest.Beacon>? =  lastAffectedBeacons
                        try {
                            val collectedBeacons = beaconCollector.getValidBeacons()
                            // Only beacons the collector reports as new compared with
                            // lastAffectedBeacons are sent. They are then added to the handled
                            // set, so later rounds of the same chain skip them.
                            val newBeacons = beaconCollector.getNewBeacons(lastAffectedBeacons, collectedBeacons)
                            if (newBeacons != null && newBeacons.isNotEmpty()) {
                                beacons = beaconCollector.addNewBeacons(lastAffectedBeacons, newBeacons)
                                Log.v(TAG, "handled beacons were updated, handled beacons: ${beaconCollector.printBeaconIds(beacons)}")
                                sendDetectedBeacons(newBeacons, trigger)
                            } else {
                                if (collectedBeacons != null && collectedBeacons.isNotEmpty()) {
                                    Log.v(TAG, "all beacons were already handled")
                                } else {
                                    Log.v(TAG, "no beacon found!")
                                }
                            }
                            // For collectCount 3, the rounds run with 3, 2 and 1 left, and the
                            // round with 1 schedules nothing more. The recursion re-enters the id
                            // check, so stop or a new chain ends it between rounds.
                            if (remainingCollectCount > 1) {
                                collectBeacons(trigger, collectIntervalMs, remainingCollectCount - 1, collectIntervalMs, processId, beacons)
                            }
                        } catch (e: Exception) {
                            Log.w(TAG, e, "failed to collectBeacons")
                        }
                    }, remainingWaitTime)
                } else {
                    Log.w(TAG, "collectBeacons, location permission not granted")
                }
            } catch (e: Exception) {
                Log.w(TAG, e,"failed to collectBeacons")
            }
        }

        /**
         * Sends the detected beacons to backend.
         * If we already have all used actions in cache (beaconAction/beaconId), then the actions will be executed directly.
         */
        fun sendDetectedBeacons(newBeacons: Array<BeaconLocationRequest.Beacon>?, trigger: BeaconLocationRequest.Trigger?) {
            // Returns early on null or empty input. A null result from the cache check sends the
            // whole batch to the backend, and any other result is handled straight from the cache.
            try {
                if (newBeacons == null || newBeacons.isEmpty()) {
                    Log.d(TAG, "no beacon detected")
                    return
                }
                val cachedResponses = responseCache.checkAllBeaconsAreCached(newBeacons)
                if (cachedResponses == null) {
                    Log.v(TAG, "USE beacons (send to backend), beacons: ${beaconCollector.printBeaconIds(newBeacons)}")
                    // The backend responses come back through the callback and go to the same
                    // handleNetworkResponses path as cached ones.
                    requestHandler.sendDetectedBeacons(BeaconLocationRequest(trigger, newBeacons), true, object : BeaconLocationRequestHandler.Callback {
                        override fun onResponse(responses: Array<BeaconLocationResponse>) {
                            handleNetworkResponses(responses)
                        }
                    })
                } else {
                    Log.v(TAG, "USE beacons (use actions from cache), beacons: ${beaconCollector.printBeaconIds(cachedResponses)}")
                    // Cached responses are handled on a new thread so the calling thread, the main
                    // thread for collect rounds, is not blocked. The lock in
                    // handleNetworkResponses keeps them from overlapping with network results.
                    Thread {
                        handleNetworkResponses(cachedResponses)
                    }.start()
                }
            } catch (e: Exception) {
                Log.w(TAG, e, "error in sendDetectedBeacons")
            }
        }

        /**
         * Old LocalPushManager entries are removed before the new batch is handled. Only the first
         * OPEN_CHAYNS_LOCATION response of a batch is acted on. For example, [location A, other X,
         * location B] handles A and X and skips B.
         */
        fun handleNetworkResponses(responses: Array<BeaconLocationResponse>) {
            try {
                synchronized(syncNetworkResponses) {
                    LocalPushManager.getInstance().removeOldEntries()
                    var locationActionHandled = false
                    for (response in responses) {
                        if (response.getActionType() == BeaconAction.Type.OPEN_CHAYNS_LOCATION.getValue()) {
                            if (!locationActionHandled) {
                                handleNetworkResponse(response)
                                locationActionHandled = true
                            }
                        } else {
                            handleNetworkResponse(response)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, e,"error in handleNetworkResponses")
            }
        }

        private fun handleNetworkResponse(response: BeaconLocationResponse) {
            // Legacy path: when the deprecated action type is OPEN_CHAYNS_LOCATION and the action
            // does not parse as ChaynsLocation, the location is opened directly. The early return
            // skips the found-marking below.
            if (response.getDeprecatedActionType() == BeaconAction.Type.OPEN_CHAYNS_LOCATION.getValue() && response.parseAction(ChaynsLocation::class.java) == null) {
                val location = response.getChaynsLocation() // should only be set if OPEN_CHAYNS_LOCATION old version was triggered
                BeaconActionManager.openChaynsLocation(location)
                return
            }
            val actionType = BeaconAction.getActionType(response.getAction())
            // Location and CC actions are not run when the trigger is CHAYNS_CALL. Every other
            // action goes to BeaconActionManager.
            if (response.getTrigger() == BeaconLocationRequest.Trigger.CHAYNS_CALL &&
                    (actionType == BeaconAction.Type.OPEN_CHAYNS_LOCATION.getValue() || actionType == BeaconAction.Type.CC_ACTION.getValue())) {
                Log.v(TAG, "deny open location; cause beacon was found by service!")
            } else {
                BeaconActionManager.handleAction(response.getAction(), response.getBeaconId())
            }
            // mark the beacon as found unless this was an exit event
            if (response.getEventType() != BeaconLocationRequest.Beacon.EventType.EXIT.getValue()) {
                // Runs even when the action was denied above, so the beacon is still recorded as
                // found.
                LocalPushManager.getInstance().updateBeaconFound(response.getBeaconId(), true)
            }
        }

        /**
         * Leaves isScanning false when there is no activity or a permission is missing, so a later
         * init retries the scan.
         */
        private fun startNearbyForegroundScan() {
            if (!SlitteApp.isChaynsApp()) {
                return
            }
            if (isScanning) {
                return
            }
            if (SlitteActivity.instance != null && isAllPermissionGranted()) {
                Log.v(TAG, "startNearbyForegroundScanning")
                BleManager.startNearbyForegroundScanning(SlitteActivity.instance!!, beaconReceiver)
                isScanning = true
            }
        }

        /**
         * Registers on the application context, not the activity, so the receiver stays active
         * until unregisterScreenOnEvent runs.
         */
        private fun registerScreenOnEvent() {
            try {
                synchronized(syncRegisterScreenOnReceiver) {
                    if (receiverRegistered) {
                        return
                    }
                    val intentFilter = IntentFilter(Intent.ACTION_SCREEN_ON)
                    SlitteApp.getAppContext()!!.registerReceiver(screenOnReceiver, intentFilter)
                    receiverRegistered = true
                }
            } catch (e: Exception) {
                Log.w(TAG, e, "registerScreenOnEvent failed")
            }
        }

        /**
         * Checks the flag under the same lock, so unregistering a receiver that was never
         * registered is skipped.
         */
        private fun unregisterScreenOnEvent() {
            try {
                synchronized(syncRegisterScreenOnReceiver) {
                    if (!receiverRegistered) {
                        return
                    }
                    SlitteApp.getAppContext()!!.unregisterReceiver(screenOnReceiver)
                    receiverRegistered = false
                }
            } catch (e: Exception) {
                Log.w(TAG, e, "unregisterScreenOnEvent failed")
            }
        }

        /**
         * Uses the receiver lock so wasScreenTurnedOn never reads a value that is only half
         * written.
         */
        private fun setScreenTurnedOn(newScreenTurnedOn: Boolean) {
            synchronized(syncRegisterScreenOnReceiver) {
                screenTurnedOn = newScreenTurnedOn
            }
        }

        /**
         * Defaults to false when the flag was never written.
         */
        fun wasNearbyPermissionGrantedOnce(): Boolean {
            val sharedPref = SlitteApp.getAppContext()!!.getSharedPreferences(sp_nearbyPermissionGranted, Context.MODE_PRIVATE)
            return sharedPref.getBoolean(key_nearbyPermissionGranted, false)
        }

        /**
         * commit writes synchronously and returns whether it succeeded. The only caller ignores
         * that result.
         */
        private fun saveNearbyPermissionGrantedOnce(granted: Boolean): Boolean {
            val sharedPref = SlitteApp.getAppContext()!!.getSharedPreferences(sp_nearbyPermissionGranted, Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putBoolean(key_nearbyPermissionGranted, granted)
            return editor.commit()
        }

        /**
         * Writes only when the stored value differs, which avoids a synchronous commit on every
         * permission request. Exceptions are logged and not passed on to Nearby task listeners.
         */
        fun saveNearbyPermissionGrantedOnceSecure(granted: Boolean) {
            try {
                if (wasNearbyPermissionGrantedOnce() != granted) {
                    saveNearbyPermissionGrantedOnce(granted)
                }
            } catch (e: Exception) {
                Log.w(TAG, e,"saveNearbyPermissionGrantedOnceSecure($granted) exception")
            }
        }
    }
}
