package com.Renrivo.android.chayns.calls.processing

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property that is set once: reading it before that or setting it again throws.
 */
class InitOnceProperty<T> : ReadWriteProperty<Any, T> {
    private var value: Any? = NONE

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        if (value === NONE) throw UninitializedPropertyAccessException("${property.name} is not set")
        return value as T
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        if (this.value !== NONE) throw IllegalStateException("${property.name} is already set")
        this.value = value
    }

    private object NONE
}
