package com.Renrivo.android.chayns.calls.action.base

import com.Renrivo.android.chayns.calls.processing.ChaynsCallException

/**
 * Stands for an action number the app does not know; calling it reports UNKOWN_CALL.
 */
class UnknownCall : BaseChaynsCall() {
    override fun call() {
        throw ChaynsCallException(RegisterErrorListenerCall.MESSAGE_UNKOWN_CALL.format("?"),
            RegisterErrorListenerCall.ErrorCodes.UNKOWN_CALL)
    }
}
