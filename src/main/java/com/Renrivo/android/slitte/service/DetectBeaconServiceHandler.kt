/*
 * Decides whether a background beacon-detection service should run, and starts or stops it to
 * match. A beacon search request is stored as JSON, together with its save time, in private shared
 * preferences. startOrStopServiceBasedOnSharedPreferences reloads that request and checks login,
 * expiry, Bluetooth, Play services and permissions before handing off to start and then
 * innerStartService. Whether the service is running is tracked in
 * SingletonServiceManager.detectBeaconService, which start and stop both read and write. A
 * Bluetooth state receiver, registered on the first evaluation, stops the service when Bluetooth
 * turns off and re-runs the evaluation when it turns on.
 */
package com.Renrivo.android.slitte.service

import android.app.Activity
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import com.Renrivo.android.chayns.calls.action.general.DetectBeaconsCall
import com.Renrivo.android.extensions.startServiceIntent
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.DetectBeaconsCallWrapper
import com.Renrivo.android.slitte.data.model.NearbyMessagesListenerExt
import com.Renrivo.android.slitte.manager.Beacon.BeaconLocationManager
import com.Renrivo.android.slitte.manager.BluetoothManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.NearbyForegroundScanManager
import com.Renrivo.android.slitte.manager.PermissionManager
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.MessageListener
import com.google.android.gms.nearby.messages.MessagesClient
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.renrivo.javaLogger.Log

/**
 * The constructor is private, so handlers come from the companion's instance getter or are swapped
 * in through setInstance.
 */
class DetectBeaconServiceHandler private constructor() {

    /**
     * Lock held while the one-time Nearby subscribe probe is issued in start.
     */
    private val syncNearbyPermissionSubscribed = Object()
    /**
     * The same listener object is passed to both subscribe and unsubscribe, so the unsubscribe
     * removes exactly the registration the probe created.
     */
    private val defaultMessageListener: MessageListener = NearbyMessagesListenerExt()

    /**
     * Read and written only under syncBtReceiverRegistered, so the Bluetooth receiver is
     * registered at most once per handler.
     */
    private var btReceiverRegistered = false
    private val syncBtReceiverRegistered = Object()

    private val gson = Gson()
    private val shPrefName = "beacon_search_name"
    private val shPrefKey = "beacon_search_key"

    companion object {
        private const val TAG = "DetectBeaconServiceHandler"
        private var _instance: DetectBeaconServiceHandler? = null
        private val syncInstance = Object()

        /**
         * Assigns without taking syncInstance; passing null makes the next read of instance create
         * a fresh handler.
         */
        fun setInstance(instance: DetectBeaconServiceHandler?) { _instance = instance }

        /**
         * Created under syncInstance the first time it is read while the backing field is null.
         */
        val instance: DetectBeaconServiceHandler?
            get() {
                synchronized(syncInstance) {
                    if (_instance == null) {
                        _instance = DetectBeaconServiceHandler()
                    }
                }
                return _instance
            }
    }

    /**
     * Runs its checks in order and returns at the first failing one. When allowRestart is false
     * and the running flag is already true, it returns before the Bluetooth, Play services and
     * permission checks.
     */
    fun startOrStopServiceBasedOnSharedPreferences(activity: Activity?, allowRestart: Boolean) {
        if (!SlitteApp.isChaynsApp()) {
            return
        }

        // A logged-out user stops any running service, even if a valid search is still saved.
        if (!LoginManager.getInstance()!!.isLoggedIn()) {
            this.destroy()
            return
        }

        val appContext = SlitteApp.getAppContext()!!

        // Registered before the Bluetooth check below, so a later switch to STATE_ON can still
        // trigger an evaluation when this call returns early because Bluetooth is off.
        registerBluetoothStateReceiver(appContext)

        val lastSaved = this.loadSavedBeaconSearch()
        if (!mustStartService(lastSaved)) {
            // not valid or expired
            stop(SlitteApp.getAppContext()!!)
            return
        }

        // The Bluetooth receiver passes true here, so start runs even while the flag still reports
        // the service as running.
        if (!allowRestart) {
            if (SingletonServiceManager.detectBeaconService) {
                Log.v(TAG, "service already started")
                return
            }
        }

        if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
            Log.i(TAG, "not starting, bt is off")
            return
        }

        if (!SlitteApp.isGooglePlayServicesAvailable()) {
            Log.w(TAG, "not starting, play services not available")
            return
        }

        // If no permission is granted and there is no activity to ask from, nothing happens and
        // the service state stays as it was.
        if (NearbyForegroundScanManager.getNeccessaryPermissions().hasAnyPermissionGranted()) {
            start(SlitteApp.getAppContext()!!, activity)
        } else if (activity != null) {
            PermissionManager.checkPermission(activity, NearbyForegroundScanManager.getNeccessaryPermissions(), false, fun(granted: Boolean) {
                try {
                    // Reloaded inside the callback, so the decision uses whatever search is stored
                    // when the permission answer arrives.
                    val lastSavedSearch = this.loadSavedBeaconSearch()
                    if (granted && mustStartService(lastSavedSearch)) {
                        start(SlitteApp.getAppContext()!!, activity)
                    } else {
                        stop(SlitteApp.getAppContext()!!)
                        SingletonServiceManager.detectBeaconService = false
                    }
                } catch (e: Exception) {
                    Log.w(TAG, e, "exception in start service")
                }
            })
        }
    }

    /**
     * Stamps the search with the current time so that mustStartService can measure expiry from the
     * moment of saving. commit writes synchronously, and a false result is turned into an
     * exception.
     */
    @Throws(Exception::class)
    fun saveBeaconSearch(beaconSearch: DetectBeaconsCall) {
        val sharedPreferences: SharedPreferences = SlitteApp.getAppContext()!!.getSharedPreferences(shPrefName, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val wrapper = DetectBeaconsCallWrapper(beaconSearch, System.currentTimeMillis())
        val beaconSearchJson = gson.toJson(wrapper)
        editor.putString(shPrefKey, beaconSearchJson)
        if (!editor.commit()) {
            throw Exception("save beacon search failed")
        }
    }

    /**
     * Returns null when the key is missing or holds an empty string. Errors from Gson parsing are
     * not caught here and reach the caller.
     */
    fun loadSavedBeaconSearch(): DetectBeaconsCallWrapper? {
        val sharedPreferences: SharedPreferences = SlitteApp.getAppContext()!!.getSharedPreferences(shPrefName, Context.MODE_PRIVATE)
        val beaconSearchJson = sharedPreferences.getString(shPrefKey, null)
        if (!beaconSearchJson.isNullOrEmpty()) {
            return gson.fromJson(beaconSearchJson, DetectBeaconsCallWrapper::class.java)
        }
        return null
    }

    /**
     * Returns false for a missing wrapper or call, or a call with cancel set. The timeout is
     * multiplied by 1000 before the check, so a timeout of 60 is passed as 60000 along with the
     * save timestamp.
     */
    private fun mustStartService(beaconSearchWrapper: DetectBeaconsCallWrapper?): Boolean {

        val detectBeaconsCall = beaconSearchWrapper?.detectBeaconCall

        if (beaconSearchWrapper == null
            || detectBeaconsCall == null
            || detectBeaconsCall.cancel) {
                return false
        }

        // expired searches must not start the service
        if (StaticMethods.isTimeout(beaconSearchWrapper.saveTimestamp, detectBeaconsCall.timeout.toLong() * 1000)) {
            return false
        }

        return true
    }

    /**
     * Repeats the Bluetooth and Play services checks because this is also reached from the
     * permission callback, after those conditions may have changed.
     */
    private fun start(context: Context, activity: Activity?) {

        if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
            Log.i(TAG, "not starting, bt is off")
            return
        }

        if (!SlitteApp.isGooglePlayServicesAvailable()) {
            Log.w(TAG, "not starting, play services not available")
            return
        }

        val nearbyPermissionsGrantedOnce = BeaconLocationManager.wasNearbyPermissionGrantedOnce()

        // Without an activity, the subscribe probe cannot be made, so the service starts only if
        // Nearby permission was recorded as granted earlier.
        if(activity == null) {
            if (!nearbyPermissionsGrantedOnce) {
                Log.w(TAG, "nearby permission were not granted yet")
                return
            } else {
                innerStartService(context)
            }
        } else {
            if (nearbyPermissionsGrantedOnce) {
                innerStartService(context)
            } else {
                // Probes Nearby permission with a real BLE subscription. On success it records the
                // grant, unsubscribes, and starts the service; on failure it records the refusal
                // and stops the service.
                synchronized(syncNearbyPermissionSubscribed, fun(){
                    val messagesClient: MessagesClient = Nearby.getMessagesClient(activity, NearbyForegroundScanManager.getBleOptions())
                    val listener = defaultMessageListener
                    messagesClient.subscribe(listener, NearbyForegroundScanManager.getBleSubscribeOptions())
                        .addOnSuccessListener(fun(ignore: Void?){
                            try {
                                BeaconLocationManager.saveNearbyPermissionGrantedOnceSecure(true)

                                //unsubscribe, the service will handle it
                                messagesClient.unsubscribe(listener)
                                    .addOnCompleteListener(fun(ignore2: Task<Void>){
                                        // Runs when the unsubscribe completes, whether it
                                        // succeeded or failed.
                                        innerStartService(context)
                                    })

                            } catch (e: Exception) {
                                Log.w(TAG, e, "error in onSuccess()")
                            }
                        })
                        .addOnFailureListener(fun(ignore: Exception){
                            try {
                                BeaconLocationManager.saveNearbyPermissionGrantedOnceSecure(false)
                                stop(SlitteApp.getAppContext()!!) //stop, without not subscribe is no sense to start service

                            } catch (e: Exception) {
                                e.printStackTrace()
                                Log.w(TAG, e, "error in onFailure()")
                            }
                        })
                })
            }
        }
    }

    /**
     * When the flag says the service is already running, the current notification is re-posted
     * under the service's notification id before the start intent is sent. On API 26 and above the
     * intent must go through startForegroundService.
     */
    private fun innerStartService(context: Context) {
        try {
            // start service
            val intentService = Intent(context, DetectBeaconService::class.java)
            if (SingletonServiceManager.detectBeaconService) {
                val notification = DetectBeaconService.getNotificationToShow()
                val notificationManager = SlitteApp.getAppContext()!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.notify(DetectBeaconService.notificationId, notification)
            }
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intentService)
            } else {
                context.startServiceIntent(intentService)
            }
            // Set only after the start call returns; if it throws, the catch below leaves the flag
            // unchanged.
            SingletonServiceManager.detectBeaconService = true

        } catch (e: Exception) {
            Log.w(TAG, e, "error in innerStartService()")
        }
    }

    fun destroy() {
        try {
            stop(SlitteApp.getAppContext()!!)
        } catch (ex: Exception) {
            Log.w(TAG, ex, "error in onDestroy() (stop service)")
        }
    }

    /**
     * Does nothing when the flag is false. When it is true, it stops the service and clears the
     * flag.
     */
    private fun stop(context: Context) {
        if (SingletonServiceManager.detectBeaconService) {
            val serviceIntent = Intent(context, DetectBeaconService::class.java)
            context.stopService(serviceIntent)
            SingletonServiceManager.detectBeaconService = false
        }
    }

    /**
     * Reacts only to ACTION_STATE_CHANGED. Any error is logged, so the broadcast does not fail.
     */
    private val btStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.getAction() ?: return

                if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
                    // The default of -1 matches no branch, so an intent without the state extra is
                    // ignored, as are the transitional states.
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                        BluetoothAdapter.STATE_OFF -> {
                            Log.d(TAG, "btStateReceiver, bt is OFF, stop service...")
                            this@DetectBeaconServiceHandler.stop(SlitteApp.getAppContext()!!)
                        }

                        BluetoothAdapter.STATE_ON -> {
                            Log.d(TAG, "btStateReceiver, bt is ON, start service...")
                            // With a null activity, the service starts only if Nearby permission
                            // was granted before.
                            startOrStopServiceBasedOnSharedPreferences(null, true)
                        }

                        BluetoothAdapter.STATE_TURNING_ON -> {}
                        BluetoothAdapter.STATE_TURNING_OFF -> {}
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, e, "btStateReceiver - error in onReceive")
            }
        }
    }

    /**
     * The receiver is registered on the context passed in, which the caller supplies as the
     * application context. A registration error is logged and leaves the flag false, so a later
     * call tries again.
     */
    private fun registerBluetoothStateReceiver(context: Context) {
        synchronized(syncBtReceiverRegistered, fun(){
            try {
                if(!btReceiverRegistered) {
                    context.registerReceiver(
                        btStateReceiver,
                        IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
                    )
                    btReceiverRegistered = true
                }
            } catch (e: Exception) {
                Log.w(TAG, e, "registerReceiver() btStateReceiver error")
            }
        })
    }

}
