package com.Renrivo.android.chayns.calls.action.general

import android.graphics.Rect

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class BarforceSetDisplayCall : BaseChaynsCall() {

    // Defines the property to set
    var html: String? = null

    // Defines if the page has or uses methods of chayns
    var useJsCall: Boolean? = null

    // Base64 encoded image to show
    var base64Image: String? = null

    // Defines where on the storage media the image is saved
    var storageIndex: Int? = null

    // This value is used to identify the sent data
    var identifier: String? = null

    // Defines the value of brightness
    var brightness: Int = 100

    // Defines the color for the background
    var color: String? = null

    // If set to true, the effect will be applied directly, otherwise it will only execute the preview function
    var applyToDisplay: Boolean? = null

    // This method is called when the property is modified
    var callback: String? = null

    // Defines a boundary region to make the application crop parts of the html page
    var clipping: Rect? = null

    /**
     * Callback is nullable here, but it is still the only parameter checked as required.
     */
    internal override fun filterRequiredParameters(): Array<Any?> = arrayOf(
            callback
    )

    /**
     * The arguments are passed positionally, so their order must stay as it is; callback is not
     * sent and only receives the response.
     */
    override fun call() = execute(html, useJsCall, base64Image, storageIndex, identifier, brightness, color, applyToDisplay, clipping) { response ->
        injectJavascript(callback, response)
    }

    class Result {
        /**
         * Status and message have no initializer, so every constructor must assign both.
         */
        var status: Int?
        var message: String?
        var error: SetDisplayError? = null
        /**
         * Stays null unless the progress constructor or the four-argument constructor sets it.
         */
        var progressStatus: Int? = null

        // In case if an error is occurred
        constructor(status: Int?, message: String?, error: SetDisplayError?) {
            this.status = status
            this.message = message
            this.error = error
        }

        // In case if update is in progress
        constructor(status: Int?, message: String?, progressStatus: Int?) {
            this.status = status
            this.message = message
            this.progressStatus = progressStatus
        }

        // In case if update is finished successfully
        constructor(status: Int?, message: String?) {
            this.status = status
            this.message = message
        }

        // Carries both an error and a progress status
        constructor(status: Int?, message: String?, error: SetDisplayError?, progressStatus: Int?) {
            this.status = status
            this.message = message
            this.error = error
            this.progressStatus = progressStatus
        }

        // Used by the result if an error has occured
        class SetDisplayError(
                var message: String?,
                var errorCode: Int?
        )
    }
}
