/*
 * Logs a failed icon download for a shortcut as a Coil image-request listener, attaching the icon
 * URL as log data; cancel, start and success are deliberately ignored.
 */
package com.Renrivo.android.slitte.web.call

import coil.request.ImageRequest
import coil.request.ImageResult

import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

class ChaynsUIActionFactoryCreateShortcutListener(private val fIconUrl: String) : ImageRequest.Listener {
    override fun onCancel(request: ImageRequest) {}

    override fun onError(request: ImageRequest, throwable: Throwable) {
        Log.e(ChaynsUIActionFactory.TAG, throwable, "Failed to download icon for Tapp-Shortcut", LogData().add("url", fIconUrl))
    }

    override fun onStart(request: ImageRequest) {}

    override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {}
}
