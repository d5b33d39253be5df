/*
 * Exception for failed call parsing that can carry an optional error code and call number. Because
 * it extends Gson's JsonParseException, deserializers can throw it from inside Gson parsing.
 */
package com.Renrivo.android.chayns.calls.processing

import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall
import com.google.gson.JsonParseException

internal class ChaynsCallException : JsonParseException {
    /**
     * Stays -1 unless the first constructor gets a non-null call.
     */
    var call: Int = -1
        private set

    var errorCode: Int? = null
        private set

    constructor(msg: String?, _errorCode: RegisterErrorListenerCall.ErrorCodes? = null, call: Int? = null) : super(
        msg
    ) {
        // Stores the enum ordinal, not the enum, and null when no code is given.
        this.errorCode = _errorCode?.ordinal
        if (call != null) this.call = call
    }

    constructor(msg: String?, cause: Throwable?) : super(msg, cause)
    constructor(cause: Throwable?) : super(cause)
}
