/*
 * Installs a handler error listener that injects each reported value into the page callback. The
 * companion holds message templates, and ErrorCodes supplies numeric codes by ordinal, which the
 * response class stores and parseErrorCode maps back.
 */
package com.Renrivo.android.chayns.calls.action.base

class RegisterErrorListenerCall : BaseChaynsCall() {

    companion object {
        /**
         * The templates take positional arguments, so String.format(MESSAGE_MISSING, "callback")
         * gives "Required field(s) are null: callback".
         */
        var MESSAGE_WRONG_TYPE = "Field %1\$s is typeof %2\$s expected %3\$s"
        var MESSAGE_MISSING = "Required field(s) are null: %1\$s"
        @JvmField
        var MESSAGE_UNKOWN_CALL = "chaynsCall %1\$s doesn't exist"
    }

    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?>? = arrayOf(callback)

    override fun call() {
        handler.errorListener = { value ->
            injectJavascript(callback, value)
        }
    }

    class RegisterErrorListenerCallResponse(
            @Transient private val value: Any,
            private val action: Int, errorCodeEnum: ErrorCodes = ErrorCodes.UNKNOWN_ERROR,
            private val message: String
    ) {
        /**
         * The stored code is the enum ordinal, so reordering the constants changes every code; for
         * example, MISSING_VARIABLE is 1.
         */
        private val errorCode = errorCodeEnum.ordinal
    }

    enum class ErrorCodes {
        WRONG_VARIABLE_TYPE,
        MISSING_VARIABLE,
        UNKOWN_CALL,
        UNKNOWN_ERROR,
        INVALID_DATA,
        CALL_NOT_INSTANTIATED;

        companion object {
            /**
             * Null and any number outside 0..5 give null; for example, 2 gives UNKOWN_CALL.
             */
            fun parseErrorCode(errorCode: Int?): ErrorCodes? {
                for (e in ErrorCodes.values())
                    if (errorCode != null) {
                        if (e.ordinal == errorCode)
                            return e
                    }
                return null
            }
        }
    }
}
