/*
 * Starts or stops screen recording through execute, with options for saving to the gallery, using
 * the microphone and uploading to a target. Every result is injected into the callback. Result is
 * the status payload: its status is an enum ordinal, and only the longer constructors fill error
 * and uploadResponse.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.google.gson.JsonObject
import java.util.ArrayList

class ScreencastCall : BaseChaynsCall() {
    private var callback: String? = null
    private var recording = false
    private var saveInGallery = false
    private var microphoneEnabled = false
    private lateinit var uploadUrl: String
    private var formParameterName: String? = null
    override fun filterRequiredParameters(): Array<Any> {
        // Reading the lateinit uploadUrl here throws if it was never set, while recording is a
        // primitive and always has a value.
        return arrayOf(recording, uploadUrl)
    }

    override fun call() {
        execute({ result: Any? -> injectJavascript(callback, result) }, recording, saveInGallery, microphoneEnabled, uploadUrl, formParameterName)
    }

    class Result {
        var status: Int
            private set
        var error: String? = null
            private set
        var uploadResponse: ArrayList<JsonObject>? = null
            private set

        constructor(status: Status) {
            // Storing the ordinal ties the number sent to enum order. For example,
            // STARTED_RECORDING is 2 and FINISHED is 11, so inserting or reordering constants
            // changes the reported codes.
            this.status = status.ordinal
        }

        constructor(status: Status, error: String?) {
            this.status = status.ordinal
            this.error = error
        }

        constructor(status: Status, error: String?, uploadResponse: ArrayList<JsonObject>?) {
            this.status = status.ordinal
            this.error = error
            this.uploadResponse = uploadResponse
        }

        enum class Status {
            NOT_RECORDING, RECORDER_ALREADY_RUNNING, STARTED_RECORDING, FAILED_START_RECORDING, STOPPED_RECORDING,
            FAILED_STOPPED_RECORDING, VIDEO_SAVED_IN_GALLERY, FAILED_SAVED_VIDEO_IN_GALLERY, UPLOADED_SUCCESSFULLY,
            FAILED_UPLOADING, FAILED_GALLERY_ACCESS, FINISHED
        }
    }
}
