/*
 * Uploads through execute to a non-blank server URL with a MIME filter and injects the Response
 * under the callback name.
 */
package com.Renrivo.android.chayns.calls.action.general

import androidx.annotation.Keep
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

@Keep
class FileUploadCall : BaseChaynsCall() {

    private lateinit var serverUrl: String
    private val mimeType = -1
    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(serverUrl, callback)
    }

    override fun call() {
        // The trim drops every character up to space, tabs included, so a whitespace-only URL
        // skips execute.
        if (!serverUrl.trim { it <= ' ' }.isEmpty()) {
            var nativeMime = "*/*"

            if (mimeType >= 0 && mimeType < MIME_TYPE.values().size) {
                nativeMime = MIME_TYPE.values()[mimeType].value
            }

            execute(serverUrl, nativeMime) { response: Response -> injectJavascript(callback, response) }
        }
    }

    @Keep
    data class Response(val response: Any?)

    @Keep
    private enum class MIME_TYPE(val value: String) {
        DOCUMENTS("application/*|text/*"),
        AUDIO("audio/*"),
        IMAGE("image/*"),
        VIDEO("video/*");
    }
}
