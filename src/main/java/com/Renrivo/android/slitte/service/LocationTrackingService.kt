package com.Renrivo.android.slitte.service

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationListenerCompat
import com.Renrivo.android.chayns.calls.action.general.ProvideLocationTrackingCall
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.utils.Preferences
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Bound by every BaseFragmentActivity; once call 287 starts it, it runs as a foreground service and
 * posts each new location (and its start/stop events) to the page's postUrl until it is stopped,
 * the tracking expires or the user logs out.
 */
class LocationTrackingService : Service() {

    companion object {
        const val TAG = "LocationTrackingService"
        private const val PREF_SETTINGS = "PREF_LOCATION_TRACKING_SETTINGS"
        private const val CHANNEL_ID = "location_tracking_channel_id"
        private const val NOTIFICATION_ID = 287
    }

    interface LocationTracker {
        var locationTrackingService: LocationTrackingService?
    }

    inner class LocalBinder : Binder() {
        fun getService(): LocationTrackingService = this@LocationTrackingService
    }

    class LoggedOutException : Exception("User is not logged in")

    var params: ProvideLocationTrackingCall.TrackingParams? = null

    var statusListener: ((Any?) -> Unit)? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var expirationJob: Job? = null
    private var tracking = false

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            scope.launch { handleLocationResult(result) }
        }

        override fun onLocationAvailability(availability: LocationAvailability) {
            if (!availability.isLocationAvailable) scope.launch { handleLocationUnavailable() }
        }
    }

    private val locationListener = LocationListenerCompat { location ->
        scope.launch { handleLocationChanged(location) }
    }

    private val binder = LocalBinder()

    override fun onBind(intent: Intent): IBinder {
        scope.launch(Dispatchers.IO) { restoreTrackingSettings() }
        return binder
    }

    override fun onDestroy() {
        stopLocationTracking()
        expirationJob?.cancel()
        super.onDestroy()
    }

    fun isServiceRunning(): Boolean = tracking

    /** Uploads read the current token each time; a renewed login resumes stored tracking that is not loaded. */
    fun onNewToken() {
        scope.launch(Dispatchers.IO) { restoreTrackingSettings() }
    }

    /**
     * Stores the settings, puts the service into the foreground and requests location updates;
     * the callback receives later status changes and upload errors.
     */
    fun startService(
        params: ProvideLocationTrackingCall.TrackingParams,
        callback: ((Any?) -> Unit)? = null,
    ): Boolean {
        val settings = params.trackingSettings ?: return false
        return try {
            this.params = params
            if (callback != null) statusListener = callback
            Preferences.setPreference(applicationContext, PREF_SETTINGS, Gson().toJson(params))

            ContextCompat.startForegroundService(this, Intent(this, LocationTrackingService::class.java))
            startForeground(NOTIFICATION_ID, buildNotification(params.notificationSettings))
            startLocationTracking(settings)

            expirationJob?.cancel()
            expirationJob = settings.expirationDuration?.let { scope.launch { stopTrackingAfterExpiration(it) } }
            true
        } catch (e: Exception) {
            Log.e(TAG, e, "Failed to start location tracking")
            stopLocationTracking()
            false
        }
    }

    /**
     * Stops the updates, stores the settings as disabled, reports the stop to the postUrl and ends
     * the foreground service.
     */
    fun stopService(): Boolean {
        return try {
            expirationJob?.cancel()
            stopLocationTracking()
            params = params?.copy(enabled = false)
            Preferences.setPreference(applicationContext, PREF_SETTINGS, Gson().toJson(params))

            scope.launch { StopServiceEventTask(this@LocationTrackingService).run() }
            StopServiceForegroundTask(this).run()
            statusListener?.invoke(ProvideLocationTrackingCall.StatusValue(params, false))
            true
        } catch (e: Exception) {
            Log.e(TAG, e, "Failed to stop location tracking")
            false
        }
    }

    @SuppressLint("MissingPermission")
    private fun startLocationTracking(settings: ProvideLocationTrackingCall.TrackingSettings) {
        stopLocationTracking()
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, settings.interval).build()
            LocationServices.getFusedLocationProviderClient(this)
                .requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
        } else {
            // without Google Play services the platform's GPS provider delivers the fixes
            (getSystemService(LOCATION_SERVICE) as LocationManager).requestLocationUpdates(
                LocationManager.GPS_PROVIDER, settings.interval, 0f, locationListener, Looper.getMainLooper()
            )
        }
        tracking = true
    }

    fun stopLocationTracking() {
        if (!tracking) return
        tracking = false
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback)
        } else {
            (getSystemService(LOCATION_SERVICE) as LocationManager).removeUpdates(locationListener)
        }
    }

    private fun buildNotification(settings: ProvideLocationTrackingCall.NotificationSettings?): android.app.Notification {
        val appName = applicationInfo.loadLabel(packageManager).toString()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW)
            )
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(settings?.title ?: appName)
            .setContentText(settings?.text)
            .setSmallIcon(applicationInfo.icon)
            .setOngoing(true)
            .build()
    }

    suspend fun onNewLocation(location: Location) {
        val data = JSONObject()
            .put("latitude", location.latitude)
            .put("longitude", location.longitude)
            .put("accuracy", location.accuracy.toDouble())
            .put("timestamp", location.time)
        if (params?.trackingSettings?.includesVelocity == true) data.put("speed", location.speed.toDouble())
        post(data)
    }

    suspend fun onEvent(message: String) {
        post(JSONObject().put("event", message))
    }

    /**
     * Throws IllegalStateException without tracking settings and LoggedOutException without a
     * login; a refused upload goes to the status listener as an ErrorValue.
     */
    private suspend fun post(data: JSONObject) {
        val settings = params?.trackingSettings ?: throw IllegalStateException("No tracking settings")
        val loginManager = LoginManager.getInstance()
        if (!loginManager.isLoggedIn) throw LoggedOutException()

        val request = Request.Builder()
            .url(settings.postUrl)
            .addHeader("Authorization", "Bearer ${loginManager.webToken}")
            .addHeader("User-Agent", SlitteApp.getUserAgent())
            .post(data.put("siteId", settings.siteId).toString().toRequestBody("application/json".toMediaType()))
            .build()
        val error = withContext(Dispatchers.IO) {
            httpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) null
                else ProvideLocationTrackingCall.ErrorValue(params, response.code, response.body?.string())
            }
        }
        if (error != null) statusListener?.invoke(error)
    }
}
