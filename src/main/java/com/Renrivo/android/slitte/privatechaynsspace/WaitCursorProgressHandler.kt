package com.Renrivo.android.slitte.privatechaynsspace

import kotlin.properties.ReadWriteProperty

/**
 * Use this to cancel a currently running okhttp call manually by controlling a property
 */
internal class WaitCursorProgressHandler(cancelledDelegate: ReadWriteProperty<Any, Boolean>) :
    () -> Unit {

    private var cancelled: Boolean by cancelledDelegate

    override fun invoke() {
        try {
            // Writing true runs the delegate's change handling; any exception it throws is
            // ignored.
            cancelled = true
        } catch (e: Exception) {
        }
    }
}
