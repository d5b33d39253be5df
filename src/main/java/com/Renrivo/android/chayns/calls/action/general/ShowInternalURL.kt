/*
 * Asks the app to open a URL internally, with a title, view, animation and auth options, and
 * reports back to an optional callback. The close data arrives as a JSON string. Gson parses it
 * into CloseInternalURLCallData, and only its data field is sent to the callback as closeParam.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.google.gson.Gson

class ShowInternalURL : BaseChaynsCall() {

    private lateinit var url: String
    /**
     * Kept as ordinals; parseType and parseAnimation turn them back into enum constants.
     */
    private val type = TYPE.WEB.ordinal
    private val animation = ANIMATION.STANDARD.ordinal
    private var title: String? = null
    private var exclusiveView = false
    private var callback: String? = null
    private var openInApp = false
    private var chayns = false
    private var sendAuth = false

    /**
     * Linear search by ordinal, so 1 yields AR and an ordinal that no constant has yields null.
     */
    private fun parseType(): TYPE? {
        for (item in TYPE.values()) {
            if (item.ordinal == type) {
                return item
            }
        }
        return null
    }

    private fun parseAnimation(): ANIMATION? {
        for (item in ANIMATION.values()) {
            if (item.ordinal == animation) {
                return item
            }
        }
        return null
    }

    /**
     * Only url is required; every other field has a default.
     */
    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(url)
    }

    override fun call() {
        execute(
            url, title, exclusiveView, parseType(), parseAnimation(), { data: String? ->
                val closeInternalURLCallData: CloseInternalURLCall.CloseInternalURLCallData? =
                    try {
                        Gson().fromJson(
                            data,
                            CloseInternalURLCall.CloseInternalURLCallData::class.java
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                injectJavascript(callback, ShowInternalURLResponse(closeInternalURLCallData?.data))

            }, openInApp, chayns, sendAuth
        )
    }

    enum class TYPE {
        WEB,
        AR
    }

    enum class ANIMATION {
        STANDARD,
        BOTTOM
    }

    private data class ShowInternalURLResponse(
        val closeParam: Any?
    )
}
