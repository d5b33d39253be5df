/*
 * Maps each payment action to a numeric code and the Gson Type used to parse its call. The codes
 * run 0 to 5 with no duplicates, and getCallData turns an incoming code back into its entry.
 */
package com.Renrivo.android.chayns.calls.commands

import com.Renrivo.android.chayns.calls.action.base.UnknownCall
import com.Renrivo.android.chayns.calls.action.payment.ClearSumupTerminalSettingsCall
import com.Renrivo.android.chayns.calls.action.payment.GooglePayAvailableCall
import com.Renrivo.android.chayns.calls.action.payment.GooglePayPaymentCall
import com.Renrivo.android.chayns.calls.action.payment.PaylevenPaymentCall
import com.Renrivo.android.chayns.calls.action.payment.SumupPaymentCall
import java.lang.reflect.Type

/**
 * Each entry's type comes from typeToken, so it describes RootChaynsCall with that entry's call
 * class as the type argument.
 */
enum class Payment(override val value: Int, override val type: Type) : IChaynsCallAction {
    UNKNOWN(0, typeToken<UnknownCall>()),
    PAYLEVEN_PAYMENT(1, typeToken<PaylevenPaymentCall>()),
    SUMUP_PAYMENT(2, typeToken<SumupPaymentCall>()),
    CLEAR_SUMUP_TERMINAL_SETTINGS(3, typeToken<ClearSumupTerminalSettingsCall>()),
    GOOGLEPAY_AVAILABLE(4, typeToken<GooglePayAvailableCall>()),
    GOOGLEPAY_PAYMENT(5, typeToken<GooglePayPaymentCall>()),
    ;

    companion object {
        /**
         * Scans the entries in declaration order and returns the first whose value matches. For
         * example, 4 gives GOOGLEPAY_AVAILABLE, while 9 or a negative code gives null rather than
         * UNKNOWN.
         */
        fun getCallData(value: Int): Payment? {
            for (data in values()) {
                if (data.value == value) {
                    return data
                }
            }
            return null
        }
    }

}
