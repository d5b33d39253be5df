package com.Renrivo.android.slitte.widgets

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.Renrivo.android.chayns.calls.action.general.ShowToast
import com.Renrivo.android.slitte.R
import java.lang.ref.WeakReference

/**
 * The in-app toast: one at a time, laid over the content of the activity that showed it. Its timer
 * stops while that activity is paused, and the toast goes with the activity.
 */
object CustomToast {
    private val handler = Handler(Looper.getMainLooper())
    private var view: View? = null
    private var owner: WeakReference<Activity>? = null
    private var type: ShowToast.ToastTypes? = null
    private var isDarkMode = false
    private var permanent = false
    private var remaining = 0L
    private var startedAt = 0L
    private var onClose: (() -> Unit)? = null
    private val hideRunnable = Runnable { hide(true) }

    fun show(
        activity: Activity,
        title: String?,
        description: String?,
        linkText: String?,
        type: ShowToast.ToastTypes?,
        showCloseIcon: Boolean,
        permanent: Boolean,
        duration: Long,
        onLinkClick: (() -> Unit)?,
        onClose: (() -> Unit)?,
    ) {
        hide(false)
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val toast = LayoutInflater.from(activity).inflate(R.layout.custom_toast, root, false)
        toast.findViewById<TextView>(R.id.toast_text).text =
            listOfNotNull(title, description).filter { it.isNotEmpty() }.joinToString("\n")
        toast.findViewById<TextView>(R.id.toast_link).apply {
            visibility = if (linkText.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = linkText
            setOnClickListener { onLinkClick?.invoke() }
        }
        toast.findViewById<View>(R.id.toast_cancel).apply {
            visibility = if (showCloseIcon) View.VISIBLE else View.GONE
            setOnClickListener { hide(true) }
        }
        root.addView(toast)
        view = toast
        owner = WeakReference(activity)
        this.type = type
        this.permanent = permanent
        this.onClose = onClose
        remaining = duration
        applyColor()
        startTimer()
    }

    fun resumeToast(activity: Activity) {
        if (isOwner(activity)) startTimer()
    }

    fun pauseToast(activity: Activity) {
        if (!isOwner(activity) || permanent) return
        handler.removeCallbacks(hideRunnable)
        remaining -= SystemClock.uptimeMillis() - startedAt
    }

    fun destroyToast(activity: Activity) {
        if (isOwner(activity)) hide(false)
    }

    fun setNewColor(isDarkMode: Boolean) {
        this.isDarkMode = isDarkMode
        applyColor()
    }

    private fun isOwner(activity: Activity) = view != null && owner?.get() === activity

    private fun startTimer() {
        if (permanent) return
        handler.removeCallbacks(hideRunnable)
        startedAt = SystemClock.uptimeMillis()
        handler.postDelayed(hideRunnable, remaining.coerceAtLeast(0))
    }

    private fun applyColor() {
        val toast = view ?: return
        val background = when (type) {
            ShowToast.ToastTypes.SUCCESS -> Color.parseColor("#2E7D32")
            ShowToast.ToastTypes.WARNING -> Color.parseColor("#EF6C00")
            ShowToast.ToastTypes.ERROR -> Color.parseColor("#C62828")
            else -> if (isDarkMode) Color.parseColor("#EEEEEE") else Color.parseColor("#333333")
        }
        val textColor = if (type == null || type == ShowToast.ToastTypes.NEUTRAL) {
            if (isDarkMode) Color.BLACK else Color.WHITE
        } else Color.WHITE
        toast.findViewById<View>(R.id.toast_container).setBackgroundColor(background)
        toast.findViewById<TextView>(R.id.toast_text).setTextColor(textColor)
        toast.findViewById<TextView>(R.id.toast_link).setTextColor(textColor)
    }

    private fun hide(notify: Boolean) {
        handler.removeCallbacks(hideRunnable)
        val toast = view ?: return
        (toast.parent as? ViewGroup)?.removeView(toast)
        view = null
        owner = null
        val callback = onClose
        onClose = null
        if (notify) callback?.invoke()
    }
}
