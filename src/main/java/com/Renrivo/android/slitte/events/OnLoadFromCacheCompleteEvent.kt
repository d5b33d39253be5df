/*
 * Pairs a non-null URL string with the WebView instance it refers to.
 */
package com.Renrivo.android.slitte.events

import android.webkit.WebView

class OnLoadFromCacheCompleteEvent(val url: String, val webView: WebView)
