/*
 * Forwards the force flag to execute and injects whatever execute delivers straight into the
 * optional callback; RequestResult holds a success flag and an Int code.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class RequestRatingDialogCall : BaseChaynsCall() {
    var force: Boolean = false
    var callback: String? = null

    override fun filterRequiredParameters(): Array<Any?> {
        // Only force is listed, so callback may stay null.
        return arrayOf(force)
    }

    override fun call() {
        execute(force) {
            injectJavascript(callback, it)
        }
    }

    data class RequestResult(val success: Boolean, val code: Int)

    enum class RequestStatusCodes(val code: Int) {
        /**
         * Codes are set explicitly, so they stay 0 to 6 even if the entries are reordered.
         */
        SUCCESS(0),
        ALREADY_RATED_FOR_THIS_VERSION(1),
        INSTALLATION_DATE_REQUIREMENT_NOT_MET(2),
        APP_START_REQUIREMENT_NOT_MET(3),
        FETCHING_STORE_URL_FAILED(4),
        REQUESTING_REVIEW_DIALOG_FAILED(5),
        GOOGLE_PLAY_SERVICES_NOT_AVAILABLE(6),
    }
}
