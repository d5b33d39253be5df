package com.Renrivo.android.slitte.privatechaynsspace

import kotlin.properties.ReadWriteProperty

/**
 * Sets the shared cancelled flag to true; errors while doing so are ignored.
 */
internal class CancelDownloadAction(
    cancelledDelegate: ReadWriteProperty<Any?, Boolean>
) : (() -> Unit) {

    /**
     * Writes go through the shared delegate; if it is a CancelOnChange, setting true cancels its
     * calls and deferreds.
     */
    private var cancelled by cancelledDelegate

    override fun invoke() {
        try {
            cancelled = true
        } catch (e: Exception) {
        }
    }
}
