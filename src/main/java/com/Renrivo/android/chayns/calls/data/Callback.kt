package com.Renrivo.android.chayns.calls.data

/**
 * This class is a generic functional interface and can be used to pass data in a callback way.
 */
@Deprecated("use kotlin functions instead")
fun interface Callback<T> {
    /**
     * This function is used to pass a value out of an instance of the class which executes this
     * object.
     *
     * @param value The value which should be passed out of the instance.
     */
    fun callback(value: T)
}
