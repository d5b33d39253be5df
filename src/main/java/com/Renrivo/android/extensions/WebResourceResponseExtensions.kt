package com.Renrivo.android.extensions

import android.webkit.WebResourceResponse

fun WebResourceResponse.getRequestId(): String? {

    // Null or empty headers return placeholder text. A null result only means the header is
    // absent.
    if (this.responseHeaders.isNullOrEmpty()) {
        return "No values in header"
    }
    return this.responseHeaders["X-Request-Id"]
}
