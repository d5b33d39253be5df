/*
 * Coil image-request listener that only logs failures at debug level under the activity's tag. The
 * start, success and cancel callbacks do nothing.
 */
package com.Renrivo.android.slitte

import coil.request.ImageRequest
import coil.request.ImageResult

import com.renrivo.javaLogger.Log

class SlitteActivityGetChaynsViewIconListener : ImageRequest.Listener {

    override fun onCancel(request: ImageRequest) {
    }

    override fun onError(request: ImageRequest, throwable: Throwable) {
        Log.d(SlitteActivity.TAG, throwable)
    }

    override fun onStart(request: ImageRequest) {
    }

    override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
    }
}
