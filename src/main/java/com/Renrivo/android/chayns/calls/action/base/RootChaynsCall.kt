package com.Renrivo.android.chayns.calls.action.base

class RootChaynsCall<T> {
    /**
     * Starts null and can only be assigned inside this class.
     */
    var value: T? = null
        private set
}
