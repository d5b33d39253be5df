/*
 * Immutable pair of boolean flags for the enabled and authorized states.
 */
package com.Renrivo.android.chayns.calls.data

data class BluetoothEnabledCallResponse (
        val enabled:Boolean,
        val authorized:Boolean
)
