/*
 * Takes a screenshot via execute, optionally saving it to the gallery, and injects the outcome
 * into the named callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class ScreenshotCall : BaseChaynsCall() {
    private var saveInGallery = false
    private lateinit var callback: String
    override fun filterRequiredParameters(): Array<Any> {
        return arrayOf(callback, saveInGallery)
    }

    override fun call() {
        execute(saveInGallery) { any: Any? -> injectJavascript(callback, any) }
    }

    /**
     * status takes one of the companion codes 0 to 3, and the image is carried as a Base64 string.
     */
    class Result(val status: Int, val saveStatus: Int, val imageBase64: String) {

        companion object {
            var STATUS_FAILED = 0
            var STATUS_OK = 1
            var STATUS_NOT_EXECUTED = 2
            var STATUS_NO_PERMISSION = 3
        }
    }
}
