package com.Renrivo.android.extensions

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import androidx.annotation.IdRes
import com.Renrivo.android.slitte.manager.PermissionManager
import com.renrivo.javaLogger.Log
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

/**
 * Looks the view up on first access, so read it only after setContentView. NONE skips locking, so
 * use it from one thread.
 */
fun <T : View> Activity.bind(@IdRes res: Int): Lazy<T> {
    @Suppress("UNCHECKED_CAST")
    return lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(res) }
}

/**
 * check storage permission
 *
 * if SDK is API 33 or higher, the method will call callback with true.
 *
 * if SDK is lower than 33, the check will be executed.
 *
 * @param callback This callback will be called when the action completed (callback(hasPermission))
 */
fun Activity.requestStoragePermission(callback: (hasPermission: Boolean) -> Unit) {
    // From API 33 no storage permission is checked, and callback gets true at once.
    if (Build.VERSION.SDK_INT >= 33) {
        callback(true)
    } else {
        PermissionManager.checkPermission(
            this,
            PermissionManager.getStoragePermission(),
            false
        ) { hasPermission ->
            callback(hasPermission)
        }
    }
}

/**
 * check camera permission
 *
 * @param callback This callback will be called when the action completed (callback(hasPermission))
 */
fun Activity.requestCameraPermission(callback: (hasPermission: Boolean) -> Unit) {
    PermissionManager.checkPermission(
        this,
        PermissionManager.PERMISSIONS.CAMERA,
        false
    ) { hasPermission ->
        callback(hasPermission)
    }
}

/**
 * check if system animation is enabled
 */
fun Activity.isSystemAnimationEnabled(): Boolean {
    // A missing setting defaults to 1, which counts as enabled.
    val durationScale = Settings.Global.getFloat(
        this.contentResolver,
        Settings.Global.ANIMATOR_DURATION_SCALE,
        1f
    )
    val transitionScale = Settings.Global.getFloat(
        this.contentResolver,
        Settings.Global.TRANSITION_ANIMATION_SCALE,
        1f
    )
    // A scale of 0.0 means the animations are turned off
    return durationScale != 0F && transitionScale != 0F
}

fun Activity.isDeviceRotationEnabled(): Boolean {
    return try {
        // Only 1 means auto-rotate is on. A missing setting is logged and treated as off.
        Settings.System.getInt(
            this.contentResolver,
            Settings.System.ACCELEROMETER_ROTATION
        ) == 1
    } catch (e: Settings.SettingNotFoundException) {
        Log.w("ActivityExtension", e, "Rotation is not available")
        false
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("ActivityExtension", e, "isDeviceRotationEnabled failed")
        false
    }
}

fun Activity.isSystemDarkMode(): Boolean {
    // uiMode also carries the UI mode type, so only the night bits are compared.
    return resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}

fun Activity.getScreenHeight(): Int {
    var height = 0
    val displayMetrics = DisplayMetrics()
    // API 30+ reads the current window bounds. Older versions use the display metrics.
    if (Build.VERSION.SDK_INT >= 30) {
        height = windowManager.currentWindowMetrics.bounds.height()
    } else {
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        height = displayMetrics.heightPixels
    }
    return height
}

fun Activity.getScreenWidth(): Int {
    var width = 0
    val displayMetrics = DisplayMetrics()
    if (Build.VERSION.SDK_INT >= 30) {
        width = windowManager.currentWindowMetrics.bounds.width()
    } else {
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        width = displayMetrics.widthPixels
    }
    return width
}

/**
 * Returns one of the Configuration ORIENTATION_ constants.
 */
fun Activity.getOrientationMode() = resources.configuration.orientation

fun Activity.canShowScanner(): Boolean {
    // 460 goes through dpToPx before being compared with the pixel height.
    return (460.dpToPx() <= getScreenHeight())
}
