/*
 * Turns the page's button options into one execute call: the text color is parsed to an int,
 * position is mapped to FAB_POSITION, and a click handler injects null under callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import android.graphics.Color
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Shows (enabled) or hides the floating action button of the page; a click calls the callback.
 */
class UpdateFloatingActionButtonCall : BaseChaynsCall() {
    private var enabled = false
    private var color: String? = null
    private var colorText: String? = null
    private var text: String? = null
    private var url: String? = null
    private var icon: String? = null
    private var progress: Progress? = null
    private var position = FAB_POSITION.RIGHT.ordinal
    private var margin = 0
    private var dialogContent: String? = null
    private var callback: String? = null

    override fun call() {
        // A null colorText yields WHITE, and a string that parseColor rejects, such as "teal-ish",
        // throws and also yields WHITE; color itself is passed on unparsed.
        val textColor = try { colorText?.let { Color.parseColor(it) } ?: Color.WHITE } catch (e: Exception) { Color.WHITE }
        // An out-of-range position ordinal falls back to RIGHT.
        execute(enabled, color, textColor, text, url, icon, progress,
            FAB_POSITION.values().getOrElse(position) { FAB_POSITION.RIGHT }, margin, dialogContent,
            { injectJavascript(callback, null) })
    }

    class Progress(val value: Int? = null)

    enum class FAB_POSITION {
        RIGHT,
        CENTER,
        LEFT
    }
}
