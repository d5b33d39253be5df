package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.slitte.web.IChaynsWebView
import kotlin.reflect.KFunction

class ChaynsBleDevicesFactory(private val webView: IChaynsWebView) : ChaynsCallFactory {
    /**
     * No call ids are registered, so this factory handles none.
     */
    override fun initFactory(): Map<Int, KFunction<*>> {
        return emptyMap()
    }
}
