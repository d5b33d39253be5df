package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * A call with which an advertising banner or video banner can be played on the device.
 */
class PlayPromotionCall : BaseChaynsCall() {

    /* The id for the preloaded promotion */
    private lateinit var id: String
    
    /* Whether the promotion should be prepared before playback or not */
    private var prepare: Boolean = false

    /* Whether the promotion should be played endlessly or not */
    private var loop: Boolean = false

    /* Whether the promotion should be handled as a video */
    private var isVideo: Boolean = false
    
    /* The callback describes where to send the return values */
    private var callback: String? = null

    /**
     * id is lateinit, so reading it before it is set throws UninitializedPropertyAccessException.
     * callback may be null.
     */
    override fun call() {
        execute(id, prepare, loop, isVideo) { response ->
            injectJavascript(callback, response)
        }
    }

    override fun filterRequiredParameters(): Array<Any?>? =
        arrayOf(id)

    /**
     * The primary constructor leaves error null. The secondary one always creates an error, even
     * if url, errorType and errorDescription are all null.
     */
    class PlayPromotionRetValue constructor(private var id: String?, private var status: Int?) {

        private var error: PlayPromotionError? = null

        constructor(
            id: String?,
            playStatus: Int?,
            url: String?,
            errorType: Int?,
            errorDescription: String?

        ) : this(id, playStatus) {
            error =
                PlayPromotionError(
                    url,
                    errorType,
                    errorDescription
                )
        }

    }

    class PlayPromotionError internal constructor(
        private val url: String?,
        private val type: Int?,
        private var description: String?
    )

    /**
     * PLAY_ERROR is -1, apart from the positive playback states 1 to 4.
     */
    enum class PLAY_TYPE(val value: Int) {
        PLAY_ERROR(-1),
        PLAY_START(1),
        PLAY_END(2),
        PLAY_PREBUFFERED(3),
        PLAY_LOOP_END(4);
    }

    /**
     * Codes run from 1 to 7, and none is 0.
     */
    enum class ERROR_TYPE(val value: Int) {
        IMAGE_MISSING(1),
        VIDEO_MISSING(2),
        MISSING_MEDIA(3),
        PLAYER_STOPPED_UNEXPECTED(4),
        PREBUFFER_FAILED(5),
        MISSING(6),
        NO_CONTENT(7);
    }
}
