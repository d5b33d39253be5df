/*
 * Wraps the WebView operations the calls code uses: adding and removing JavaScript interfaces,
 * posting runnables, loading URLs and evaluating scripts with an optional callback.
 */
package com.Renrivo.android.chayns.calls.data

import android.webkit.ValueCallback

interface ICallsWebview {
    fun addJavascriptInterface(`object`: Any, name: String)
    fun post(runnable: Runnable): Boolean
    fun removeJavascriptInterface(name: String)
    fun loadUrl(url: String)
    fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?)
}
