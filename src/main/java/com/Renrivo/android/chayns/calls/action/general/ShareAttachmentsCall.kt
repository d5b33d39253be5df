/*
 * Runs execute with a handler that parses the returned JSON string into a list of attachments,
 * each with optional text and image URL. The handler then injects the result into the JavaScript
 * function named by callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.google.gson.Gson

class ShareAttachmentsCall : BaseChaynsCall() {
    var callback: String? = null

    override fun call() {
        execute { result: String? ->
            val attachments =
                try {
                    Gson().fromJson(result, Attachments::class.java)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    null
                }
            injectJavascript(callback, attachments)
        }
    }

    private data class Attachments(
        val attachments: ArrayList<Attachment>? = null)

    private data class Attachment(
        val attachmentText: String? = null,
        val attachmentImageUrl: String? = null
    )

}
