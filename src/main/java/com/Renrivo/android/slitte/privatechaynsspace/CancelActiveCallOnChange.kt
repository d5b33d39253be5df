/*
 * Delegated Boolean property that cancels the okhttp call held in a shared reference whenever the
 * property is assigned true.
 */
package com.Renrivo.android.slitte.privatechaynsspace

import kotlin.jvm.internal.Ref
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import okhttp3.Call

/**
 * Use this to cancel a currently running okhttp call
 */
internal class CancelActiveCallOnChange(
    initialValue: Boolean,
    private val activeCall: Ref.ObjectRef<Call?>
) :
    ObservableProperty<Boolean>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (newValue.not()) return
        // A null or already cancelled call is left alone, and assigning false never cancels
        // anything.
        if (activeCall.element.run { this != null && isCanceled().not() }) {
            activeCall.element?.cancel()
        }
    }
}
