/*
 * Keeps a shared SensorManager and the gravity and accelerometer sensors, which initGravitySensor
 * must fill before registerGravitySensor can attach a listener; until then, registering does
 * nothing. A separate pair of functions watches the system auto-rotate setting and switches the
 * activity's requested orientation to match it.
 */
package com.Renrivo.android.helpers

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.database.ContentObserver
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.Renrivo.android.slitte.SlitteApp

/**
 * Module-wide state: the manager (from the application context) and sensors are kept for later
 * calls.
 */
private var sensorManager: SensorManager? = null
var gravitySensor: Sensor? = null
private var accelerometer: Sensor? = null

fun initGravitySensor(activity: Activity) {
	if (sensorManager == null)
		// The application context is used so the cached manager does not keep the activity. Each
		// field is fetched only while null, so later calls keep the first values.
		sensorManager = activity.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
	if (gravitySensor == null)
		gravitySensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GRAVITY)
	if (accelerometer == null)
		accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
}

fun registerGravitySensor(sensorEventListener: SensorEventListener) {
	try {
		// The same listener gets both sensors at normal rate, so onSensorChanged sees events from
		// both and can tell them apart by event.sensor.
		gravitySensor?.let {
			sensorManager?.registerListener(sensorEventListener, it, SensorManager.SENSOR_DELAY_NORMAL)
		}
		accelerometer?.let {
			sensorManager?.registerListener(sensorEventListener, it, SensorManager.SENSOR_DELAY_NORMAL)
		}
	} catch (e: Exception) {
		e.printStackTrace()
	}
}

fun unregisterGravitySensor(sensorEventListener: SensorEventListener) {
	try {
		// Removes the listener from every sensor it was registered on.
		sensorManager?.unregisterListener(sensorEventListener)
	} catch (e: Exception) {
		e.printStackTrace()
	}
}

fun registerRotationSensor(activity: Activity): ContentObserver {
	val handler: Handler = Handler(Looper.getMainLooper())
	val settingsObserver: ContentObserver = object : ContentObserver(handler) {
		// Runs on the main looper only when the setting changes, not at registration, so the
		// current setting is not applied until the first change.
		override fun onChange(selfChange: Boolean) {
			// Check device's system settings
			val autoRotateOn: Boolean = SlitteApp.isDeviceRotationEnabled(activity)
			// Enable or Disable auto rotation based on device's system settings
			if (autoRotateOn) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED)
			}
		}
	}
	activity.contentResolver.registerContentObserver(
			Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
			settingsObserver
	)
	// The caller must keep this observer and pass it to unregisterRotationObserver; it holds a
	// reference to the activity.
	return settingsObserver
}

fun unregisterRotationObserver(activity: Activity, contentObserver: ContentObserver) {
	activity.contentResolver.unregisterContentObserver(contentObserver)
}
