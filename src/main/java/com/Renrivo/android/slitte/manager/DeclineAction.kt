package com.Renrivo.android.slitte.manager

import android.webkit.ValueCallback

/**
 * Reports false to the wrapped callback each time it is invoked, without touching any dialog.
 */
class DeclineAction(var callback: ValueCallback<Boolean>) : () -> Unit {
    override fun invoke() {
        callback.onReceiveValue(false)
    }
}
