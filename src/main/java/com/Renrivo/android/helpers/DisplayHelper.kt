/*
 * Reads rotation, window size, density and display size for a context, using WindowMetrics and the
 * context's display on API 30 and above and the deprecated Display metrics below. When the context
 * has no display, display swaps the context for the current SlitteActivity instance and retries
 * once.
 */
package com.Renrivo.android.helpers

import android.content.Context
import android.graphics.Insets
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.Surface
import android.view.WindowInsets
import android.view.WindowManager
import com.Renrivo.android.slitte.SlitteActivity
import com.renrivo.javaLogger.Log

class DisplayHelper(context: Context) {
    private var _context: Context? = context
    private var context: Context
        get() = _context ?: SlitteActivity.getInstance()!!
        set(value) {
            _context = value
        }
    val isLandScape: Boolean
        get() = PORTRAIT_VALUES.contains(display.rotation).not()
    val rotation: Int
        get() = display.rotation
    val dimensions: Dimensions
        get() {
            // On API 30 and above these are full window bounds, insets included.
            return if (Build.VERSION.SDK_INT >= 30) {
                val metrics = windowManager.currentWindowMetrics
                val bounds = metrics.bounds
                Dimensions(bounds.width(), bounds.height())
            }else {
                defaultMetrics.let { Dimensions(it.widthPixels, it.heightPixels) }
            }
        }
    val dpi: PixelDensity
        get() {
            if (Build.VERSION.SDK_INT >= 30) {
                // The single densityDpi bucket fills both axes, unlike the measured xdpi and ydpi
                // used below API 30.
                return context.resources.configuration.densityDpi.toFloat().let {
                    PixelDensity(it,it)
                }
            }else {
                return defaultMetrics.let { PixelDensity(it.xdpi, it.ydpi) }
            }
        }
    val size: Point
        get() {
            val point = Point()
            if (Build.VERSION.SDK_INT >= 30) {
                val metrics = windowManager.currentWindowMetrics
                val windowInsets = metrics.windowInsets
                val insets: Insets = windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
                )
                // Example: bounds 1080x2400 with insets left 0, right 0, top 80 and bottom 130
                // give 1080x2190.
                val insetsWidth = insets.right + insets.left
                val insetsHeight = insets.top + insets.bottom
                val bounds = metrics.bounds
                point.apply {
                    x = bounds.width() - insetsWidth
                    y = bounds.height() - insetsHeight
                }
            } else {
                display.getSize(point)
            }
            return point
    }
    val realSize: Point
        get() {
            return Point().also {
                display.getRealSize(it)
            }
    }

    private val display: Display
        get() {
            return try {
                // The swap persists in _context, and a second failure propagates to the caller.
                defaultDisplay
            } catch (e: UnsupportedOperationException) {
                Log.e(TAG, e, "wrong context")
                context = SlitteActivity.getInstance()!!
                defaultDisplay
            }
        }

    /**
     * Bound to the context at first use, so a later context swap does not change it.
     */
    private val windowManager: WindowManager by lazy {
        @Suppress("DEPRECATION")
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    private val defaultDisplay: Display
        get() = if (Build.VERSION.SDK_INT >= 30) {
            // Throws UnsupportedOperationException for a context not tied to a display, which
            // display catches.
            context.display!!
        }else {
            windowManager.defaultDisplay
        }

    private val defaultMetrics: DisplayMetrics
        get() = DisplayMetrics().also {
            // A new DisplayMetrics is filled on every access.
            display.getMetrics(it)
        }

    data class Dimensions(
        val width: Int,
        val height: Int
    )

    data class PixelDensity(
        val xdpi: Float,
        val ydpi: Float
    )

    companion object{
        private val TAG = DisplayHelper::class.java.name
        private val PORTRAIT_VALUES = intArrayOf(Surface.ROTATION_0, Surface.ROTATION_180)
    }
}
