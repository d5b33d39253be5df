/*
 * Passes a payment request and a fixed environment value to the inherited execute, and forwards
 * each result through injectJavascript to the named callback. The request carries a key, currency,
 * allowed card list, several flags and an integer amount. The response classes hold the returned
 * address, email and token object.
 */
package com.Renrivo.android.chayns.calls.action.payment

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

import org.json.JSONObject

class GooglePayPaymentCall : BaseChaynsCall() {
    private lateinit var callback: String
    private lateinit var paymentRequest: GooglePayPaymentRequest

    /**
     * Both fields are lateinit, so building this array before they are set throws
     * UninitializedPropertyAccessException.
     */
    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback, paymentRequest)
    }

    
    private val environment = 1
    override fun call() {
        execute(environment, paymentRequest) { injectJavascript(callback, it) }
    }

    /**
     * Because it is inner, an instance can only exist tied to an enclosing GooglePayPaymentCall.
     */
    inner class GooglePayPaymentRequest {
        val publishableKey: String? = null
        val currency: String? = null
        val allowedCards: ArrayList<Int>? = null
        val shippingAddressRequired: Boolean? = null
        val phoneRequired: Boolean? = null
        val uiRequired: Boolean? = null
        val amount: Int? = null
    }

    class GooglePayPaymentResponse {
        var address: GooglePayPaymentAddressResponse? = null
        var email: String? = null
        var googlePayToken: JSONObject? = null
    }

    class GooglePayPaymentAddressResponse {
        var name: String? = null
        var address1: String? = null
        var address2: String? = null
        var address3: String? = null
        var address4: String? = null
        var address5: String? = null
        var administrativeArea: String? = null
        var locality: String? = null
        var countryCode: String? = null
        var postalCode: String? = null
        var sortingCode: String? = null
        var phoneNumber: String? = null
        /**
         * Defaults to false rather than null, unlike the other fields.
         */
        var isPostBox: Boolean = false
        var companyName: String? = null
        var emailAddress: String? = null
    }
}
