/*
 * Combines a screenshot status and base64 image fixed at construction with a later status into one
 * ScreenshotCall.Result for callback.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.action.general.ScreenshotCall

internal class ScreenshotResultCallback(
    private val callback: (ScreenshotCall.Result) -> Unit,
    private val screenshotStatus: Int,
    private val base64Img: String
) {
    fun invoke(status: Int) =
        callback(ScreenshotCall.Result(screenshotStatus, status, base64Img))
}
