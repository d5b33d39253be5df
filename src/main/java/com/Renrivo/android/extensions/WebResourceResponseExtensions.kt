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

fun okhttp3.Response.getRequestId(): String? {
    // Same reading as above for the responses of the app's HTTP client.
    if (this.headers.size == 0) {
        return "No values in header"
    }
    return this.header("X-Request-Id")
}
