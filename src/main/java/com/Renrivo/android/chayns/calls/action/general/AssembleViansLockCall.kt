/*
 * Passes the whole lock-assembly call object to execute and forwards each reported result to
 * JavaScript under the callback name. The nested result type carries progress, keys, sensor
 * support and any lock error.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class AssembleViansLockCall : BaseChaynsCall() {

    val lockId: String? = null
    val lockName: String? = null
    lateinit var callback: String
    val callingCode: String? = null

    override fun filterRequiredParameters() = arrayOf(callback)

    override fun call() {
        execute(this, { it: Any? ->
            injectJavascript(callback, it)
        })
    }

    class AssembleViansLockResult {

        var progressType: Int? = null
        var authKey: String? = null
        var unlockKey: String? = null
        var nfcSupported: Boolean? = null
        var fingerprintSupported: Boolean? = null
        var lockException: BleLockException? = null

        /**
         * The entries have no explicit codes, so their ordinals, ERROR 0 through COMMAND_EXECUTED
         * 6, are the only numbers they carry.
         */
        enum class ProgressType() {
            ERROR,
            LOCK_CREATED,
            SEARCHING,
            FOUND,
            CONNECTING,
            CONNECTED,
            COMMAND_EXECUTED
        }

        class BleLockException(val exceptionType: Int, val message: String)

    }

}
