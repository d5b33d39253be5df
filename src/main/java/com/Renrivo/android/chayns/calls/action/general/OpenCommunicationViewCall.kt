/*
 * Passes the settings for an intercom view to execute and sends its close parameters back to
 * JavaScript. viewId is the only listed required parameter, and the other fields default to null
 * or false. When the view closes, the lambda parses the received string into
 * CloseInternalURLCallData and injects its data field into callback, wrapped in
 * CloseParamsResponse.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomHeader
import com.google.gson.Gson

/**
 * Open the framework intercom view
 */
class OpenCommunicationViewCall : BaseChaynsCall() {

    private lateinit var viewId: String
    private var url: String? = null
    private var replace: Boolean = false
    private var header: IntercomHeader? = null
    private var shadowVisibleOnScroll: Boolean = false
    private var onViewChange: String? = null
    private var onBackClick: String? = null
    private var callback: String? = null
    private var customContent: Any? = null

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(viewId)
    }

    override fun call() {
        execute(viewId,
                url,
                replace, header,
                shadowVisibleOnScroll,
                onViewChange,
                onBackClick,
                { closeParams: String? ->
                    val data = try {
                        // If parsing throws, the stack trace is printed and data becomes null, so
                        // the callback still fires with closeParams set to null.
                        Gson().fromJson(closeParams, CloseInternalURLCall.CloseInternalURLCallData::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    injectJavascript(callback, CloseParamsResponse(data?.data))
                },
                customContent)
    }

    /**
     * Wraps the value so the injected object carries it under the key closeParams.
     */
    private data class CloseParamsResponse(val closeParams: Any?)
}
