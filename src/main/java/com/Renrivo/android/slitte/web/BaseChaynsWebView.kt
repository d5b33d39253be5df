/*
 * A WebView subclass that holds a ChaynsWebViewClient reference and a hot-card flag, and whose
 * action-callback hooks do nothing unless a subclass overrides them.
 */
package com.Renrivo.android.slitte.web

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

import com.Renrivo.android.chayns.calls.action.general.SetActionCallbackCall
import com.Renrivo.android.chayns.calls.data.Callback

open class BaseChaynsWebView : WebView {

    /**
     * Must be assigned before it is first read, because reading a lateinit property earlier
     * throws.
     */
    lateinit var chaynsWebViewClient: ChaynsWebViewClient
    var showHotCards = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Empty here, so a callback handed to a plain BaseChaynsWebView is silently dropped.
     */
    open fun setTappActionCallback(callback: Callback<Map<String, Any>>) {}
    open fun setActionCallback(callback: Callback<Map<String, Any>>, actionType: SetActionCallbackCall.ActionTypes) {}
}
