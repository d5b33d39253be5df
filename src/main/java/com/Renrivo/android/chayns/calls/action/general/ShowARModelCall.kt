/*
 * Asks execute to show an AR model parsed from modelUrl, sending errors and results to two named
 * JavaScript functions. modelUrl is lateinit and listed as a required parameter, so it must be set
 * before call runs.
 */
package com.Renrivo.android.chayns.calls.action.general

import android.net.Uri
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class ShowARModelCall : BaseChaynsCall() {
    data class MediaResult(val url: String, val isVideo: Boolean, val size: Float)

    lateinit var modelUrl: String
    var callback: String? = null
    var onError: String? = null

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(modelUrl)
    }

    override fun call() {
        // The first lambda sends errors to onError, and the second sends results to callback.
        execute(Uri.parse(modelUrl), { error: Any? ->
            injectJavascript(onError, error)
        }, { callbackObject: Any? ->
            injectJavascript(callback, callbackObject)
        })
    }

    /**
     * These are distinct negative integer codes for AR model failures.
     */
    companion object {
        const val UNKNOWN_ERROR: Int = -1

        const val CAMERA_DENIED: Int = -2

        const val DEVICE_NOT_SUPPORTED: Int = -3

        const val FILE_NOT_SUPPORTED: Int = -4

        const val COMPONENT_INSTALL_REQUESTED: Int = -5

        const val INVALID_URL: Int = -6

        const val MODEL_DOWNLOAD_FAILED: Int = -7
    }
}
