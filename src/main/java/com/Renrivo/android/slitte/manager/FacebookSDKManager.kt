package com.Renrivo.android.slitte.manager

import android.content.Context

/**
 *   As default it will be not initialized.
 */
object FacebookSDKManager {

    fun sdkInitialize(context: Context) {
        // no implementation
    }

    fun getSDKVersion(): String = ""

    /**
     * Always false, since sdkInitialize does nothing.
     */
    fun isInitialized(): Boolean = false
}
