/*
 * Reports changes of the soft keyboard's height to one observer by listening to global layouts of
 * the activity's decor view. start adds the listener and close removes it. Each layout reads the
 * bottom IME inset and the orientation and notifies only when either differs from the last pair.
 */
package com.Renrivo.android.slitte.keyboard

import android.app.Activity
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Watches the activity's window for the soft keyboard (IME insets) after start() and tells the
 * observer each time its height or the screen orientation changes.
 */
class KeyboardHeightProvider(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    private var observer: KeyboardHeightObserver? = null
    /**
     * -1 matches no real height or orientation, so the first layout with insets always notifies.
     */
    private var lastHeight = -1
    private var lastOrientation = -1
    private var started = false

    fun setKeyboardHeightObserver(observer: KeyboardHeightObserver?) {
        this.observer = observer
    }

    fun start() {
        if (started) return
        started = true
        activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun close() {
        // Cleared even when the provider was never started.
        observer = null
        if (!started) return
        started = false
        activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        // Nothing happens while the decor view has no root insets.
        val insets = ViewCompat.getRootWindowInsets(activity.window.decorView) ?: return
        val height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val orientation = activity.resources.configuration.orientation
        if (height == lastHeight && orientation == lastOrientation) return
        lastHeight = height
        lastOrientation = orientation
        observer?.onKeyboardHeightChanged(height, orientation)
    }
}
