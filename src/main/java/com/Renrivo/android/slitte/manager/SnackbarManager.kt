/*
 * Builds a snackbar from chayns_snackbar_layout, adds it to a ViewGroup container, and removes it
 * after a timeout, a tap on its action, or an explicit hide. View work runs on the main thread:
 * showSnackbar posts its work to the main handler, and hideSnackbar reposts itself when called
 * from another thread. Showing first hides the current bar and runs its onClosed. The single
 * INSTANCE holds the current view, its close callback and the pending auto-hide runnable, so at
 * most one bar is shown.
 */
package com.Renrivo.android.slitte.manager

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.R

/**
 * Shows one snackbar (chayns_snackbar_layout) at a time at the bottom of the given container.
 * Colours of Int.MIN_VALUE keep the layout's own colour.
 */
class SnackbarManager private constructor() {

    /**
     * Chained builder: each setter returns the same Options, and the fields can be read but not
     * set from outside.
     */
    class Options {
        var message: String? = null; private set
        var messageColor = Int.MIN_VALUE; private set
        var icon: String? = null; private set
        var iconStyle: Iconify.FAIconStyle? = null; private set
        var iconColor = Int.MIN_VALUE; private set
        var action: String? = null; private set
        var actionColor = Int.MIN_VALUE; private set
        var backgroundColor = Int.MIN_VALUE; private set
        /**
         * A permanent bar has no timeout and stays until hideSnackbar runs or another bar replaces
         * it.
         */
        var permanent = false; private set
        /** milliseconds; 0 or less uses the default of 5 s */
        var duration = 0; private set

        fun setMessage(message: String?) = apply { this.message = message }
        fun setMessageColor(color: Int) = apply { messageColor = color }
        fun setIcon(icon: String?) = apply { this.icon = icon }
        fun setIconStyle(style: Iconify.FAIconStyle?) = apply { iconStyle = style }
        fun setIconColor(color: Int) = apply { iconColor = color }
        fun setAction(action: String?) = apply { this.action = action }
        fun setActionColor(color: Int) = apply { actionColor = color }
        fun setBackgroundColor(color: Int) = apply { backgroundColor = color }
        fun setPermanent(permanent: Boolean) = apply { this.permanent = permanent }
        fun setDuration(duration: Int) = apply { this.duration = duration }
    }

    /**
     * Main-looper handler, so the posted work may touch views whatever thread called showSnackbar.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var current: View? = null
    private var onClosed: (() -> Unit)? = null
    /**
     * A single runnable instance, so removeCallbacks can cancel the timeout of the bar being
     * replaced or closed.
     */
    private val hideRunnable = Runnable { hideSnackbar() }

    /**
     * onActionClicked runs when the action text is tapped (the snackbar then closes without
     * onClosed); onClosed runs when it closes any other way.
     */
    fun showSnackbar(container: View, options: Options, onActionClicked: () -> Unit, onClosed: () -> Unit) {
        handler.post {
            // Removes any earlier bar first; its onClosed runs before the new bar is built.
            hideSnackbar()
            // A container that is not a ViewGroup shows nothing, and the earlier bar is already
            // gone.
            val parent = container as? ViewGroup ?: return@post
            val context = container.context
            // Inflated without attaching, so it gets the parent's layout params; it is added at
            // the end, once configured.
            val bar = LayoutInflater.from(context).inflate(R.layout.chayns_snackbar_layout, parent, false)
            val text = bar.findViewById<TextView>(R.id.snackbar_text)
            text.text = options.message
            if (options.messageColor != Int.MIN_VALUE) text.setTextColor(options.messageColor)
            val iconView = bar.findViewById<ImageView>(R.id.snackbar_icon)
            val icon = options.icon
            if (icon.isNullOrEmpty()) {
                iconView.visibility = View.GONE
            } else {
                // Icon edge of 20 dp in pixels, for example 60 px at density 3.
                val size = (20 * context.resources.displayMetrics.density).toInt()
                // Without an icon colour, the icon follows the text colour, including any
                // messageColor already applied.
                val color = if (options.iconColor != Int.MIN_VALUE) options.iconColor else text.currentTextColor
                iconView.setImageDrawable(
                    FAIconManager.getInstance(context).getIconDrawable(context, icon, options.iconStyle, size, size, color)
                )
            }
            val action = bar.findViewById<TextView>(R.id.snackbar_action)
            if (options.action.isNullOrEmpty()) {
                action.visibility = View.GONE
            } else {
                action.text = options.action
                if (options.actionColor != Int.MIN_VALUE) action.setTextColor(options.actionColor)
                action.setOnClickListener {
                    // onClosed is cleared before hiding, so a tap on the action runs only
                    // onActionClicked.
                    this.onClosed = null
                    hideSnackbar()
                    onActionClicked()
                }
            }
            if (options.backgroundColor != Int.MIN_VALUE) bar.setBackgroundColor(options.backgroundColor)
            parent.addView(bar)
            current = bar
            // Set after the earlier bar's callback was consumed, so each bar's onClosed belongs to
            // that bar.
            this.onClosed = onClosed
            if (!options.permanent) {
                // A duration of 0 or less waits 5000 ms; for example, 2000 hides the bar after two
                // seconds.
                handler.postDelayed(hideRunnable, if (options.duration > 0) options.duration.toLong() else 5000L)
            }
        }
    }

    fun hideSnackbar() {
        // Off the main thread the hide is only posted, so the bar and the callback are gone later,
        // not when this returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { hideSnackbar() }
            return
        }
        // The pending timeout is cancelled even when no bar is shown.
        handler.removeCallbacks(hideRunnable)
        val bar = current ?: return
        current = null
        (bar.parent as? ViewGroup)?.removeView(bar)
        // The callback is cleared before it runs, so a hide triggered from inside it cannot run it
        // twice.
        val callback = onClosed
        onClosed = null
        callback?.invoke()
    }

    companion object {
        /**
         * Exposed as a field for Java callers; getINSTANCE returns the same object.
         */
        @JvmField
        val INSTANCE = SnackbarManager()

        @JvmStatic
        fun getINSTANCE(): SnackbarManager = INSTANCE
    }
}
