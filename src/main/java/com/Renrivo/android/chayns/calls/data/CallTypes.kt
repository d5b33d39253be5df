package com.Renrivo.android.chayns.calls.data

import com.Renrivo.android.chayns.calls.commands.IChaynsCallAction

enum class CallTypes {
    General, Payment;

    companion object {

        /**
         * Any action that is neither General nor Payment falls back to General, so this never
         * throws or returns null.
         */
        fun getCallTypeByAction(action: IChaynsCallAction): CallTypes {
            // Command classes share their simple names with the enum entries, so they are qualified here
            return when (action) {
                is com.Renrivo.android.chayns.calls.commands.General -> CallTypes.General
                is com.Renrivo.android.chayns.calls.commands.Payment -> CallTypes.Payment
                else -> CallTypes.General
            }
        }
    }
}
