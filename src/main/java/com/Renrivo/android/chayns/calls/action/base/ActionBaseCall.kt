/*
 * Holds a numeric action and reads it either as General call data or as a Payment constant.
 */
package com.Renrivo.android.chayns.calls.action.base

import com.Renrivo.android.chayns.calls.commands.General
import com.Renrivo.android.chayns.calls.commands.Payment

class ActionBaseCall {
    val action: Int = -1

    val action_2: General?
        get() = General.getCallData(action)

    /**
     * An index outside Payment's ordinals, such as the default -1, gives UNKNOWN rather than
     * throwing.
     */
    val paymentAction: Payment
        get() = Payment.values().getOrNull(action)
            ?: Payment.UNKNOWN
}
