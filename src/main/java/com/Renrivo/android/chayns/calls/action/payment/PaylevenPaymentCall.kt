/*
 * Holds the parameters for a card payment request and returns the required ones from
 * filterRequiredParameters. It also maps payment outcomes to integer codes, which the private
 * response class wraps by name.
 */
package com.Renrivo.android.chayns.calls.action.payment

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class PaylevenPaymentCall : BaseChaynsCall() {

    private lateinit var callback: String
    private lateinit var apiKey: String
    private lateinit var orderId: String
    private lateinit var eMail: String
    private lateinit var description: String
    private var amount = 0
    private var currency: String? = null

    /**
     * eMail and description are left out. amount and currency have defaults, so only the three
     * lateinit values here can throw when read.
     */
    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback, apiKey, orderId, amount, currency)
    }

    override fun call() {
    }

    /**
     * Setup failures use -3 to -1, and outcomes run from 0 to 16.
     */
    enum class STATUS (val value: Int){
        ORDER_ID_EMPTY(-1),
        PAYLEVEN_NOT_AVAILABLE(-2),
        API_KEY_EMPTY(-3),
        API_KEY_NOT_FOUND(0),
        API_KEY_DISABLED(1),
        API_KEY_VERIFICATION_ERROR(2),
        AMOUNT_TOO_LOW(3),
        INVALID_CURRENCY(4),
        CANCELLED(5),
        SUCCESS(6),
        ERROR(7),
        SESSION_TIMEOUT(8),
        LOGIN_CANCELLED(9),
        CANCELLED_BY_FORCE_UPDATE(10),
        PAYMENT_ALREADY_EXISTS(11),
        API_SERVICE_ERROR(12),
        API_SERVICE_FAILED(13),
        CARD_AUTHORIZATION_ERROR(14),
        WRONG_COUNTRY_CODE(15),
        ANOTHER_API_CALL_IN_PROGRESS(16)
    }

    private inner class PaylevenPaymentCallResponse (private val status: STATUS){
        private val name: String

        init {
            // STATUS does not override toString, so this is the constant name; for example,
            // SUCCESS gives "SUCCESS".
            this.name = status.toString()
        }
    }
}
