/*
 * Collects the toast settings and passes them to execute in one call, after mapping the numeric
 * type to a ToastTypes constant. The callback and onCloseCallback names go through unchanged.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class ShowToast : BaseChaynsCall() {

    enum class ToastTypes(val value: Int = 1) {
        NEUTRAL(1),
        SUCCESS(2),
        WARNING(3),
        ERROR(4)
    }

    var duration: Long = 5000
    var showCloseIcon = false
    var show = true
    var showDurationBar = false
    var title: String? = null
    var description: String? = null
    var linkText: String? = null
    var icon: String? = null
    var type: Int? = ToastTypes.NEUTRAL.value
    var permanent = false
    var callback: String? = null
    var onCloseCallback: String? = null

    /**
     * Returns the constant whose value equals type, so 3 gives WARNING, while null or 7 gives
     * null, which execute receives as is.
     */
    private fun parseToastType(): ToastTypes? {
        return ToastTypes.values().firstOrNull { it.value == type }
    }

    override fun call() {
        execute(
            title,
            description,
            linkText,
            icon,
            parseToastType(),
            showDurationBar,
            showCloseIcon,
            permanent,
            show,
            duration,
            callback,
            onCloseCallback,
        )
    }
}
