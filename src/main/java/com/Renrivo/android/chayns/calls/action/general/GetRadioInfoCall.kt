/*
 * Reports radio playback information to JavaScript by injecting the value execute hands to its
 * lambda into the callback without changing it. GetRadioInfoRetValue, GetRadioInfoError and the
 * enums define the shape and the codes of that payload.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class GetRadioInfoCall : BaseChaynsCall() {

    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<out Any> = arrayOf(callback)

    override fun call() {
        execute {
            injectJavascript(callback, it)
        }
    }

    class GetRadioInfoRetValue {

        /**
         * Any field that a constructor does not set stays null; here that is error and data.
         */
        constructor(streamUrl: String?,
                    status: Int?) {

            this.streamUrl = streamUrl
            this.status = status
        }

        constructor(streamUrl: String?,
                    data: String?,
                    status: Int?) {

            this.streamUrl = streamUrl
            this.status = status
            this.data = data
        }

        /**
         * Error form: status is always set to PLAY_ERROR (-1), and the type and description are
         * wrapped in a GetRadioInfoError, so data stays null.
         */
        constructor(streamUrl: String?,
                    errorType: Int?,
                    errorDescription: String?) {

            this.streamUrl = streamUrl
            this.status = PLAY_TYPE.PLAY_ERROR.value
            this.error = GetRadioInfoError(errorType,
                    errorDescription)
        }

        /**
         * These null initializers run before any secondary constructor body, so they do not
         * overwrite the values assigned above.
         */
        private var streamUrl: String? = null
        private var status: Int? = null
        private var error: GetRadioInfoError? = null
        private var data: String? = null
    }

    class GetRadioInfoError(private val type: Int?,
                            description: String?) {
        private var description: String? = description

    }

    /**
     * The value, not the ordinal, is what goes into status, for example PLAYING gives 5.
     */
    enum class PLAY_TYPE(val value: Int) {
        PLAY_ERROR(-1),
        PLAY_START(1),
        PLAY_STOP(2),
        PLAY_UPDATE_DATA(3),
        QUEUEING(4),
        PLAYING(5),
        FINISHING(6),
        IDLE(7),
        PLAY_ENDED(8)
    }

    enum class ERROR_TYPE(val value: Int) {
        SOURCE_ERROR(1),
        TIMEOUT_REACHED(2),
        FATAL_ERROR(4)
    }
}
