/*
 * Sends a SumUp payment request through the inherited execute and forwards each result to the page
 * callback via injectJavascript. The request carries an amount, a currency, receipt contacts and
 * extra title/value pairs. SumupPaymentResult holds the result code, message, SDK TransactionInfo
 * and a receipt flag.
 */
package com.Renrivo.android.chayns.calls.action.payment

import android.text.TextUtils

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.sumup.merchant.Models.TransactionInfo

import java.util.UUID

class SumupPaymentCall : BaseChaynsCall() {
    private lateinit var callback: String
    private lateinit var paymentRequest: SumupPaymentRequest

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback, paymentRequest)
    }

    override fun call() {
        execute(paymentRequest) { injectJavascript(callback, it) }
    }


    class SumupPaymentRequest {
        val affiliateKey: String? = null
        val accessToken: String? = null
        val productAmount: Double = 0.toDouble()
        val currency: String? = null
        val productTitle: String? = null
        val receiptEmail: String? = null
        val receiptSMS: String? = null
        val transactionId: String? = null
            get() = if (TextUtils.isEmpty(field)) {
                UUID.randomUUID().toString()
            } else field
        val additionalInfos: ArrayList<SumupPaymentRequestAdditionalInfo>? = null

    }

    class SumupPaymentRequestAdditionalInfo {
        val additionalInfoTitle: String? = null
        val additionalInfoValue: String? = null
    }

    class SumupPaymentResult {
        var resultCode: Int = 0
        var resultMessage: String? = null
        var transactionInfo: TransactionInfo? = null
        var isReceiptSent: Boolean = false
    }
}
