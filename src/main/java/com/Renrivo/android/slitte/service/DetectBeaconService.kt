/*
 * Runs a foreground Android service that watches for the beacon ids of a saved search, feeds
 * found, lost and range events into a shared BeaconCollector, and sends each collected batch to a
 * backend request handler. onStartCommand checks permissions, then runs innerOnStartCommand on a
 * new thread. That method loads the saved search, subscribes the nearby scan manager for the
 * remaining search time and schedules itself again on the main looper every four minutes. Scan
 * callbacks start a one-second collect countdown whose result arrives in onCollectFinished. A
 * missing search, zero remaining time, a failed subscribe, expiry or denied permission all lead to
 * endService.
 */
package com.Renrivo.android.slitte.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.BeaconCollector
import com.Renrivo.android.slitte.data.model.BeaconLocationRequest
import com.Renrivo.android.slitte.data.model.DetectBeaconsCallWrapper
import com.Renrivo.android.slitte.manager.Beacon.BeaconLocationManager
import com.Renrivo.android.slitte.manager.Beacon.BeaconLocationRequestHandler
import com.Renrivo.android.slitte.manager.NearbyForegroundScanManager
import com.Renrivo.android.slitte.util.TextStrings
import com.google.android.gms.nearby.messages.BleSignal
import com.google.android.gms.nearby.messages.Distance
import com.renrivo.android.utilities.ble.models.AirdentifyBase
import com.renrivo.javaLogger.Log

class DetectBeaconService : Service(), NearbyForegroundScanManager.NearbyCallback,
    NearbyForegroundScanManager.NearbyPermissionDeniedCallback, BeaconCollector.CollectFinishedCallback {
    private val TAG = javaClass.simpleName
    /**
     * The service itself is passed for all three constructor arguments, so scan, permission and
     * expiry callbacks all land in this class.
     */
    private val foregroundScanManager = NearbyForegroundScanManager(this, this, this)

    /**
     * Countdown length in milliseconds, started after each accepted ENTER event or lost event,
     * during which further events join the same batch.
     */
    private val requestCountdownTimeMs = 1000
    /**
     * 1000 * 60 * 4 = 240000 ms; after each successful subscribe, innerOnStartCommand is posted
     * again with this delay, so the subscription is renewed while the search lasts.
     */
    private val refreshSubscriptionInterval: Long = 1000 * 60 * 4 // 4min
    private val backendRequestHandler: BeaconLocationRequestHandler =
        BeaconLocationRequestHandler()
    /**
     * Lock object for writing beaconCallWrapper from the worker thread that innerOnStartCommand
     * runs on.
     */
    private val syncBeaconCallWrapper = Any()
    /**
     * The handler is bound to the main looper, so refreshes run innerOnStartCommand on the main
     * thread, unlike the first run; removeCallbacksAndMessages(null) clears every pending refresh.
     */
    private val refreshServiceHandler = Handler(Looper.getMainLooper())
    /**
     * Null until a search is loaded; onCollectFinished drops batches while it is null.
     */
    private var beaconCallWrapper: DetectBeaconsCallWrapper? = null


    /**
     * Binding is not supported; the service only runs through start commands.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    override fun onCreate() {

        // startForeground is called here so the service is in the foreground before any start
        // command; a failure is only logged.
        try {
            Log.i(TAG, "onCreate()")
            val notification = getNotificationToShow()
            startForeground(notificationId, notification)
        } catch (e: Exception) {
            Log.e(TAG, e, "error in onCreate()")
        }

        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand()")

        // Without any required permission the service stops and returns START_NOT_STICKY, so the
        // system does not recreate it.
        if (!NearbyForegroundScanManager.getNeccessaryPermissions().hasAnyPermissionGranted()) {
            endService()
            return START_NOT_STICKY
        }

        // The load and subscribe work runs off the main thread; START_STICKY lets the system
        // restart the service, and the intent is ignored anyway.
        val innerOnStartCommandThread = Thread { innerOnStartCommand() }
        innerOnStartCommandThread.start()
        return START_STICKY
    }

    private fun innerOnStartCommand() {
        try {
            Log.v(TAG, "innerOnStartCommand")
            // Clears any pending refresh so that a new start and a scheduled refresh do not both
            // run.
            refreshServiceHandler.removeCallbacksAndMessages(null)

            // The !! throws if the handler is not set up; the catch below then ends the service.
            val detectBeaconService = DetectBeaconServiceHandler.instance!!
            val beaconCallWrapper = detectBeaconService.loadSavedBeaconSearch()
            if (beaconCallWrapper?.detectBeaconCall == null) {
                endService()
                return
            }

            // Keeps the first occurrence of each id in order, e.g. [a, b, a] becomes [a, b].
            val beaconIds: MutableList<String> = mutableListOf()
            for (beaconId in beaconCallWrapper.detectBeaconCall.beaconIds) {
                if (!beaconIds.contains(beaconId)) {
                    beaconIds.add(beaconId)
                }
            }

            val remainingSearchTime: Int = beaconCallWrapper.remainingSearchTime
            if (remainingSearchTime == 0) {
                Log.w(TAG, "end service (timeout beacon search)")
                endService()
                return
            }

            // Stored before subscribing, so batches that finish after the subscribe find the
            // wrapper set.
            synchronized(syncBeaconCallWrapper) { this.beaconCallWrapper = beaconCallWrapper }

            // The window ends remainingSearchTime milliseconds from now, e.g. 600000 gives ten
            // minutes.
            val subscribed = foregroundScanManager.subscribe(
                beaconIds,
                System.currentTimeMillis(),
                System.currentTimeMillis() + remainingSearchTime,
                false
            )


            if (!subscribed) {
                Log.w(TAG, "end service (subscribe nearby-service failed)")
                endService()
                return
            }

            // Each refresh repeats the whole load and subscribe cycle, so it picks up the newly
            // saved remaining time.
            refreshSubscription(refreshSubscriptionInterval)
        } catch (e: Exception) {
            Log.w(TAG, e, "end service (error in onStartCommand())")
            endService()
        }
    }

    private fun refreshSubscription(delay: Long) {
        // Removing first keeps at most one refresh pending.
        refreshServiceHandler.removeCallbacksAndMessages(null)
        refreshServiceHandler.postDelayed({ innerOnStartCommand() }, delay)
    }

    private fun endService() {
        try {
            // Pending refreshes are cleared before stopping so none can resubscribe after
            // stopSelf.
            refreshServiceHandler.removeCallbacksAndMessages(null)
            this.stopSelf()
        } catch (e: Exception) {
            Log.w(TAG, e, "stopSelf exception")
        }
    }

    /**
     * Read from BeaconLocationManager on every access, so this service shares the collector with
     * other code that uses it.
     */
    private val beaconCollector: BeaconCollector
        get() = BeaconLocationManager.beaconCollector

    override fun onDestroy() {
        try {
            refreshServiceHandler.removeCallbacksAndMessages(null)
            // Unsubscribing stops scan callbacks from reaching a destroyed service.
            foregroundScanManager.unsubscribe()
        } catch (e: Exception) {
            Log.w(TAG, e, "onDestroy exception")
        }

        super.onDestroy()
    }

    override fun onAirdentifyDiscovered(id: String, os: String, type: AirdentifyBase.Type) {
        Log.v(TAG, "onAirdentifyDiscovered() $id")
        // Records an ENTER event with distance -1.0, as discovery gives no distance.
        val beacon = beaconCollector.onFoundBeacon(
            id,
            BeaconLocationRequest.Beacon.EventType.ENTER,
            type, -1.0, true
        )

        // A countdown starts only when the collector returns a beacon whose event type is still
        // ENTER.
        if (beacon != null && beacon.eventType == BeaconLocationRequest.Beacon.EventType.ENTER.value) {
            Log.v(TAG, "onAirdentifyDiscovered() $id, collect beacons for 1s furthermore...")
            // The beacon's updated timestamp and this service as the finish callback are passed
            // in, so the batch comes back through onCollectFinished.
            beaconCollector.startCallbackCountdown(
                requestCountdownTimeMs,
                beacon.updatedTimestamp,
                this@DetectBeaconService
            )
        } else {
            Log.v(TAG, "onAirdentifyDiscovered(), don't trigger countdown, cause no ENTER event")
        }
    }

    override fun onAirdentifyLost(id: String, type: AirdentifyBase.Type) {

        Log.v(TAG, "onAirdentifyLost() $id, wait 2,5s before accepting...")

        // The collector waits 2500 ms before reporting the loss through onLostSet.
        val delay = 2500
        beaconCollector.onLostBeaconDelayed(
            id,
            type,
            delay,
            object : BeaconCollector.OnLostFinishedCallback {
                override fun onLostSet(beacon: BeaconLocationRequest.Beacon?) {
                    val beaconUpdatedTimestamp =
                        (if (beacon == null) null else beacon.updatedTimestamp) ?: return

                    Log.v(
                        TAG,
                        "onAirdentifyLost() $id accepted!, collect beacons for 1s furthermore..."
                    )
                    beaconCollector.startCallbackCountdown(
                        requestCountdownTimeMs,
                        beaconUpdatedTimestamp,
                        this@DetectBeaconService
                    )
                }
            })
    }

    override fun onDistanceChanged(id: String, type: AirdentifyBase.Type, distance: Distance?) {
        Log.v(TAG, "onDistanceChanged() $id")
        // A null distance is ignored.
        if (distance == null) {
            return
        }
        // RANGE events carry the distance in meters; no countdown starts here, so they only join
        // batches started by ENTER or lost events.
        beaconCollector.onFoundBeacon(
            id, BeaconLocationRequest.Beacon.EventType.RANGE,
            type, distance.meters, true
        )
    }

    override fun onBleSignalChanged(id: String, type: AirdentifyBase.Type, bleSignal: BleSignal?) {
    }

    /**
     * Expiry of the scan window stops the service.
     */
    override fun onSubscriptionExpired() {
        Log.w(TAG, "onSubscriptionExpired() --> endService()")
        this.endService()
    }

    /**
     * Loss of permission during scanning stops the service.
     */
    override fun onPermissionDenied() {
        Log.w(TAG, "onPermissionDenied() --> endService()")
        this.endService()
    }

    override fun onCollectFinished(beacons: Array<BeaconLocationRequest.Beacon>) {
        Log.d(
            TAG,
            "onCollectFinished, size: " + beacons.size + ", beaconIds: " + getBeaconIds(beacons)
        )

        // The batch is dropped when no search has been loaded.
        if (beaconCallWrapper == null) {
            Log.w(TAG, "onCollectFinished() --> no beaconCallWrapperCopy")
            return
        }

        // Each batch becomes one request sent with a new DetectBeaconServiceCallback.
        val beaconLocationRequest =
            BeaconLocationRequest(BeaconLocationRequest.Trigger.CHAYNS_CALL, beacons)
        backendRequestHandler.sendDetectedBeacons(
            beaconLocationRequest,
            true,
            DetectBeaconServiceCallback()
        )
    }

    /**
     * Builds log text of "id type, " per beacon, e.g. "a X, b Y, ", keeping the trailing
     * separator; an empty array gives an empty string.
     */
    private fun getBeaconIds(beacons: Array<BeaconLocationRequest.Beacon>?): String? {
        if (beacons == null) {
            return ""
        }
        var beaconIds = ""
        for (beacon in beacons) {
            beaconIds += beacon.beaconId + " " + beacon.eventTypeString + ", "
        }
        return beaconIds
    }

    companion object {
        val notificationChannelId = "beacon_channel_id"
        /**
         * The same id is passed to startForeground in onCreate.
         */
        val notificationId = 51

        /**
         * Uses the saved search's title and text only when both are set; otherwise both fall back
         * to the default strings.
         */
        fun getNotificationToShow(): Notification {
            val detectBeaconServiceHandler: DetectBeaconServiceHandler? =
                DetectBeaconServiceHandler.instance
            var title: String? = null
            var text: String? = null
            if (detectBeaconServiceHandler != null) {
                val beaconCallWrapper: DetectBeaconsCallWrapper? =
                    DetectBeaconServiceHandler.instance!!.loadSavedBeaconSearch()
                if (beaconCallWrapper?.detectBeaconCall != null) {
                    title = beaconCallWrapper.detectBeaconCall.notificationTitle
                    text = beaconCallWrapper.detectBeaconCall.notificationText
                }
            }
            if (title == null || text == null) {
                title = TextStrings.Notifications.Beacons.title
                text = TextStrings.Notifications.Beacons.message
            }
            // The !! throws when the app context is missing; in onCreate that is caught and
            // logged.
            val builder = Notification.Builder(SlitteApp.appContext!!)
                .setContentTitle(title)
                .setContentText(text)
                .setOnlyAlertOnce(true) // so when data is updated don't make sound and alert
                .setSmallIcon(R.drawable.push_chayns)

            // From Android 8 the notification needs a channel, created here with high importance
            // before the channel id is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId: String = notificationChannelId
                val channel = NotificationChannel(
                    channelId,
                    getChannelName(),
                    NotificationManager.IMPORTANCE_HIGH
                )
                (SlitteApp.appContext!!
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .createNotificationChannel(channel)
                builder.setChannelId(notificationChannelId)
            }

            return builder.build()
        }

        /**
         * Channel name shown in system settings for the beacon channel.
         */
        fun getChannelName(): String {
            return TextStrings.NotificationChannels.Beacons.channelName
        }
    }
}
