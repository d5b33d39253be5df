/*
 * Checks an AR view request and passes it to execute. call hands execute to exec as a lambda. exec
 * checks that models is not empty, that each model has a non-empty modelUrl and that positionType
 * is set. It then picks the PositionValue that matches positionType: the GPSPosition for
 * STATIC_GPS or the ImageTracking for IMAGE_TRACKING. Any failed check throws
 * IllegalArgumentException before execute runs, and the nested data classes check their own
 * numeric ranges when they are built.
 */
package com.Renrivo.android.chayns.calls.action.general

import android.text.TextUtils
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Opens an AR view showing the given models.
 */
class OpenARViewCall : BaseChaynsCall() {

    var models: List<Model>? = null
        private set
    var positionType: Int? = null
        private set
    var gpsPosition: GPSPosition? = null
        private set
    var useDebug = false
        private set
    var imageTracking: ImageTracking? = null
        private set
    /**
     * Starts with rotation, drag and swipe all disabled and no swipe settings, and is passed
     * unchanged to execute.
     */
    val gestureSettings = GestureSettings(false, false, false, null)

    override fun call() {
        exec { modelUrl, positionType, positionValue, useDebug, gestureSettings ->
            execute(
                modelUrl,
                positionType,
                positionValue,
                useDebug,
                gestureSettings
            )
        }
    }

    /**
     * Runs every check in order and calls action only if all of them pass, so action always gets
     * non-null models and positionType.
     */
    private fun exec(action: (List<Model>, Int, PositionValue, Boolean, GestureSettings) -> Unit) {
        // A null list and an empty list both fail here, so the later checkNotNull(models) calls
        // cannot throw.
        models?.takeIf { it.isNotEmpty() }
            ?: throw IllegalArgumentException("models may not be null or empty")
        // TextUtils.isEmpty is true for null and for "", so a single model with modelUrl "" makes
        // none return false and the call throws.
        checkNotNull(models).none { TextUtils.isEmpty(it.modelUrl) }.let {
            if (!it) {
                throw IllegalArgumentException("Every model has to contain a valid modelUrl")
            }
        }
        checkNotNull(positionType != null).let {
            if (!it) {
                throw IllegalArgumentException("PositionType may not be null")
            }
        }

        // Gives a specific message for a missing GPS position before the non-null assertion in the
        // when below is reached.
        if (checkNotNull(positionType) == PositionType.STATIC_GPS && gpsPosition == null) {
            throw IllegalArgumentException("You need to pass a value for `gpsPosition`")
        }

        // Any value other than 1 or 2, for example 3, falls to else and throws.
        val positionValue = when (checkNotNull(positionType)) {
            PositionType.STATIC_GPS -> gpsPosition!!
            PositionType.IMAGE_TRACKING -> imageTracking
                ?: throw IllegalArgumentException("You need to pass a value for `imageTracking`")
            else -> throw IllegalArgumentException("PositionType does not exist.")
        }

        action(checkNotNull(models), checkNotNull(positionType), positionValue, useDebug, gestureSettings)
    }

    data class GestureSettings(val enableRotation: Boolean,
                               val enableDrag: Boolean,
                               val enableSwipe: Boolean,
                               val swipeSettings: SwipeSettings?)

    /**
     * Plain integer constants that positionType is compared against in exec.
     */
    class PositionType {
        companion object {
            const val STATIC_GPS = 1
            const val IMAGE_TRACKING = 2
        }
    }

    open class PositionValue
    /**
     * Scale must be in 1..100, so a scale of 0 or 101 throws IllegalArgumentException; rotation is
     * not checked.
     */
    data class ImageTracking(val rotation: Int, var scale: Int) : PositionValue() {
        init {
            require(scale in 1..100) { "Scale needs to be in 0...100" }
        }
    }

    /**
     * Both bounds are inclusive: latitude 90.0 is accepted, while 90.5 or longitude -180.1 throws
     * on construction.
     */
    data class GPSPosition(val latitude: Double, val longitude: Double, val rotation: Int) : PositionValue() {
        init {
            require(latitude >= -90 && latitude <= 90) { "Latitude needs to be in -90..90" }
            require(longitude >= -180 && longitude <= 180) { "Latitude needs to be in -180..180" }
        }
    }

    data class Model(val modelUrl: String)
    data class SwipeSettings(val animationDuration: Float, val translateDistance: Float)
}
