/*
 * Requests a video snapshot, optionally from videoServerUrl, and reports the returned string to
 * the JavaScript callback, wrapped as snapFile.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Diese Methode kann genutzt werden um ein Snapshot Image eines Videos zu speichern.
 */
class CameraRecorderSnapCall : BaseChaynsCall() {

    private lateinit var callback: String

    /**
     * Not listed as required, so null is passed straight to execute when no server URL was given.
     */
    private var videoServerUrl: String? = null

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        execute({ it: String ->
            injectJavascript(callback, CaptureSnapCallResponse(
                    it
            ))
        }, videoServerUrl)
    }

    /**
     * Gives the callback payload its single field, snapFile.
     */
    private data class CaptureSnapCallResponse(
            val snapFile: String
    )
}
