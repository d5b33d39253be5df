package com.Renrivo.android.slitte.web.call

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.chayns.calls.action.general.GetCompassDataCall
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.renrivo.javaLogger.Log

import kotlin.reflect.KFunction

/**
 * Serves GetCompassDataCall from the accelerometer and magnetometer; only one callback is held, so
 * a new getCompassData call replaces the previous one.
 */
class ChaynsCompassFactory(val webView: IChaynsWebView) : LifecycleObserver, SensorEventListener, ChaynsCallFactory {

    companion object {
        private val TAG = ChaynsCompassFactory::class.java.name
    }

    /**
     * Holds a callback function after a getCompassData call. Will be deleted when the call is not ongoing
     */
    private var callback: ((GetCompassDataCall.CompassData) -> Unit)? = null
    /**
     * Main-looper handler, so batchCallback always runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var lastCompassData: GetCompassDataCall.CompassData? = null

    // A variable number in MILLISECONDS used as delay between repeated events during an onging GetCompassData Call
    private var delay: Long = 0L

    // Tells the GetCompassDataCall to be triggered
    private lateinit var batchCallback: Runnable

    // Variables for the final values
    private val accelerometerReading = FloatArray(3)
    private val magnetometerReading = FloatArray(3)
    private val rotationMatrix = FloatArray(9)
    private val orientationAngles = FloatArray(3)

    private var sensorManager: SensorManager =
        webView.activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    init {
        // Add lifecycle Observer to stop/resume listeners
        (webView.activity as? SlitteActivity)?.apply { lifecycle.addObserver(this@ChaynsCompassFactory) }

        // Initialize the handler Runnable
        batchCallback = Runnable {
            // Before the first sensor event lastCompassData is null and a tick sends nothing, but
            // it still reschedules.
            lastCompassData?.let { callback?.invoke(it) }
            // The tick reposts itself every delay milliseconds; setting delay to 0 ends the loop
            // at its next run.
            if (delay > 0) handler.postDelayed(
                batchCallback, delay
            )
        }
    }

    /**
     * Binds call id 278 to getCompassData.
     */
    override fun initFactory(): Map<Int, KFunction<*>> = mapOf(
        278 to ::getCompassData
    )


    // -------------------------------------------------
    //
    // Listener callbacks
    //
    // -------------------------------------------------

    // Unused accuracy change event
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit

    // In case there is a new sensor value call the updateOrientationAngles method to calculate and provide new values
    override fun onSensorChanged(event: SensorEvent) {
        // Only the first three values (x, y, z) are copied; readings persist between events, so
        // each computation mixes the latest value of both sensors.
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER)
            System.arraycopy(
                event.values,
                0,
                accelerometerReading,
                0,
                accelerometerReading.size
            )
        else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD)
            System.arraycopy(
                event.values,
                0,
                magnetometerReading,
                0,
                magnetometerReading.size
            )

        // update and provide data
        if (callback != null) updateOrientationAngles()
    }


    // -------------------------------------------------
    //
    // Logic
    //
    // -------------------------------------------------

    // Tell the sensor Manager to listen to sensor updates
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun registerSensors() {
        // Without an active call, ON_RESUME registers nothing, so sensors stay off while nobody
        // listens.
        if (callback != null) {
            Log.d(TAG, "registerSensors")
            // Get updates from the accelerometer and magnetometer at a constant rate.
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.also { accelerometer ->
                sensorManager.registerListener(
                    this,
                    accelerometer,
                    SensorManager.SENSOR_DELAY_NORMAL,
                    SensorManager.SENSOR_DELAY_UI
                )
            }
            sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)?.also { magneticField ->
                sensorManager.registerListener(
                    this,
                    magneticField,
                    SensorManager.SENSOR_DELAY_NORMAL,
                    SensorManager.SENSOR_DELAY_UI
                )
            }
        }
    }

    // Stop listening to sensor updates
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun unregisterSensors() {
        // Also guarded by callback, so a one-shot call must unregister before clearing its
        // callback.
        if (callback != null) {
            Log.d(TAG, "unregisterSensors")
            // Removes this listener from both sensors at once.
            sensorManager.unregisterListener(this)
        }
    }

    /**
     * Function that starts the onging event to get so data of the compass
     */
    fun getCompassData(
        onGoing: Boolean,
        updateInterval: Int,
        callback: (GetCompassDataCall.CompassData) -> Unit
    ) {
        Log.d(TAG, "GetCompassData")

        // Set the callback and update interval
        this.callback = {
            callback.invoke(it)
            if (!onGoing) {
                // Must run before callback is nulled, since unregisterSensors does nothing once
                // callback is null.
                unregisterSensors()
                this.callback = null
                // Stops the batchCallback loop after a one-shot answer.
                delay = 0
            }
        }
        // With 0, every sensor event is forwarded directly; above 0, values are sent once per
        // interval.
        delay = updateInterval.toLong()

        // Tell the manager to listen to sensors
        registerSensors()

        // Send the first data right away when interval is set to more than 0 (only repat the data in the batchcallback, that tell the getCompassData Function to provide new values)
        handler.removeCallbacks(batchCallback)
        if (delay > 0) handler.post(batchCallback)
    }

    /**
     * Update the actual compass Data if there are values provided and forward them to the callback
     */
    private fun updateOrientationAngles() {
        // Update rotation matrix, which is needed to update orientation angles; until both sensors
        // have given a reading there is none, and nothing is sent.
        if (!SensorManager.getRotationMatrix(
            rotationMatrix,
            null,
            accelerometerReading,
            magnetometerReading
        )) return
        // orientationAngles[0] is the azimuth in radians, from -π to π.
        SensorManager.getOrientation(rotationMatrix, orientationAngles)

        // Send data to webview
        val newDegree = getCompassDegrees(orientationAngles[0].toDouble())
        val newDirection = getCompassDirection(newDegree)
        val compassData =
            GetCompassDataCall.CompassData(
                newDegree,
                newDirection.id,
                newDirection.description
            )
        // With delay 0 each computed value goes straight to the callback; otherwise it is stored
        // for the next batchCallback tick.
        when (delay) {
            0L -> callback?.invoke(compassData)
            else -> lastCompassData = compassData
        }
    }


    // -------------------------------------------------
    //
    // Tools
    //
    // -------------------------------------------------

    /**
     * Convert the given Degree in Radian to a compatible Number between 0 and 360
     */
    private fun getCompassDegrees(angrad: Double) = if (angrad > 0.0) Math.toDegrees(angrad)
    else Math.toDegrees(angrad) + 360.0

    /**
     * Calculate the Direction of the compass from a Degree number and return an defined object
     */
    private fun getCompassDirection(value: Double) = when {
        // getCompassDegrees maps -π/2 to -90 + 360 = 270 (WEST) and exactly 0 to 360 (NORTH).
        // Ranges are closed and the first match wins, so 22.5 gives NORTH and 67.5 gives
        // NORTH_EAST.
        value in (0.0..22.5) || value in (337.5..360.0) -> GetCompassDataCall.Direction.NORTH
        value in (22.5..67.5) -> GetCompassDataCall.Direction.NORTH_EAST
        value in (67.5..112.5) -> GetCompassDataCall.Direction.EAST
        value in (112.5..157.5) -> GetCompassDataCall.Direction.SOUTH_EAST
        value in (157.5..202.5) -> GetCompassDataCall.Direction.SOUTH
        value in (202.5..247.5) -> GetCompassDataCall.Direction.SOUTH_WEST
        value in (247.5..292.5) -> GetCompassDataCall.Direction.WEST
        value in (292.5..337.5) -> GetCompassDataCall.Direction.NORTH_WEST
        else -> GetCompassDataCall.Direction.UNSPECIFIED
    }

}
