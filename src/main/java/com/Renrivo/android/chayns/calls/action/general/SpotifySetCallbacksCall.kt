/*
 * Registers state and error listeners. Each callback name that is set becomes a lambda that
 * injects a StateInfo or ErrorInfo into that name, and an unset name reaches execute as null.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SpotifySetCallbacksCall : BaseChaynsCall() {
    private var state: String? = null
    private var error: String? = null

    override fun filterOptionalRequiredParameters(): Array<Any?> {
        return arrayOf(state, error)
    }

    override fun call() {
        execute(
            if (state == null) null else ({ stateInfo: StateInfo? ->
                injectJavascript(state, stateInfo)
            }),
            if (error == null) null else ({ errorInfo: ErrorInfo? ->
                injectJavascript(error, errorInfo)
            })
        )
    }

    open class StateInfo {
        var eventId = 0
        var data = HashMap<String, Any>()
    }

    class ErrorInfo {
        var errorCode = 0

        /**
         * The property initializers below run before either constructor body, so these assignments
         * are not reset to null afterwards.
         */
        constructor(errorCode: Int, error: Error?, message: String?) {
            this.error = error
            this.errorCode = errorCode
            this.message = message
        }

        /**
         * This constructor leaves error null.
         */
        constructor(errorCode: Int, message: String?) {
            this.errorCode = errorCode
            this.message = message
        }

        var error: Error? = null
        var message: String? = null
    }
}
