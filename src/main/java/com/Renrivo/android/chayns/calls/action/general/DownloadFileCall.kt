/*
 * Starts a download through execute with the URL, type, name and flags, or does nothing when the
 * identifying fields are missing.
 */
package com.Renrivo.android.chayns.calls.action.general

import androidx.annotation.Keep
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

@Keep
class DownloadFileCall : BaseChaynsCall() {

    /**
     * The file URL
     */
    private var url: String? = null

    /**
     * The file mimeType
     */
    private var mimeType: String? = null

    /**
     * The preferred name of the downloaded file
     */
    private var fileName: String? = null
    private var open = false
    private var fileId: String? = null
    private var useDev = false

    override fun call() {
        // && binds before ||, so a fileId alone suffices, while a url with a null fileName and a
        // null fileId skips execute.
        if (url != null && fileName != null || fileId != null) {
            execute(url, mimeType, fileName, open, fileId, useDev)
        }
    }
}
