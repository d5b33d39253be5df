/*
 * Calls execute with the upload flag and an optional direct export, then injects what execute
 * returns into the callback; ExportTypes names the Int values 1 and 2.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class ScanDocumentCall : BaseChaynsCall() {

    var callback: String? = null
        private set
    var uploadToPrivateChaynsSpace: Boolean = false
    var directExport: DirectExportDto? = null

    override fun call() {
        execute(
            uploadToPrivateChaynsSpace,
            directExport?.let {
                DirectExport(it.type)
            }
        ) {
            injectJavascript(callback, it)
        }
    }

    object ExportTypes {
        const val BASE64 = 1
        const val IMAGE_SERVICE_V2 = 2
    }

    data class DirectExport(val type: Int)

    data class DirectExportDto(val type: Int)
}
