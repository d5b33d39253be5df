/*
 * Registers no web calls: initFactory returns an empty map, and the class only supplies the
 * GOOGLE_PAYMENT_REQUEST_CODE constant.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.slitte.web.IChaynsWebView

import kotlin.reflect.KFunction

class ChaynsPaymentFactory(_webview: IChaynsWebView) : ChaynsCallFactory {

    companion object {
        const val GOOGLE_PAYMENT_REQUEST_CODE = 31245
    }
    override fun initFactory(): Map<Int, KFunction<*>> {
        return emptyMap()
    }

}
