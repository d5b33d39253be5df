package com.Renrivo.android.slitte.data.model

/**
 * A file kept on the device for a URL that tapp pages load; id names the file in
 * resources/webview/ of the app folder.
 */
data class WebviewResource(val id: String, val mimeType: String, val encoding: String? = null)
