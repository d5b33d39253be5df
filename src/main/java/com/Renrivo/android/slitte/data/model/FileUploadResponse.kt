/*
 * Copies an OkHttp response's status code, message and body text into private fields when it is
 * built. Reading the body consumes it, so this must be its only reader.
 */
package com.Renrivo.android.slitte.data.model

import okhttp3.Response

class FileUploadResponse(
    response: Response
) {
    private var statusCode: Int = 0
    private var statusMessage: String? = null
    private var data: String? = null

    init {
        statusCode = response.code
        statusMessage = response.message
        data = response.body?.string()
    }
}
