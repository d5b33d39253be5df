package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * [SetSettingsRadioCall] sets the settings for the radio player
 * <p>
 * @param fadeDurationMs The duration for the fade in milliseconds
 * @param fadeType Defines what type of crossfade should be used. Currently only [FADE_TYPE.CROSSFADE] is available
 * @param fadeRateMs The interval for the fade in milliseconds
 * @param streamUrl The streamURL for the radio player
 * @param volume Sets a default volume. 1.0 equals to full volume and 0.0 is muted
 * @param reconnectTimeMs The retry time when the streamUrl wasn't available
 * @param timeoutMs Timeout for the radio player in milliseconds
 */
class SetSettingsRadioCall : BaseChaynsCall() {

    private var fadeDurationMs : Int = 0
    private var fadeType : Int = 0
    private var fadeRateMs : Int = 0
    private lateinit var streamUrl : String
    private var volume : Float = 0f
    private var reconnectTimeMs : Int = 0
    private var timeoutMs : Int = 0

    /***************************************
     *  Enum class: FADE_TYPE
     **************************************/
    enum class FADE_TYPE(val value : Int) {
        CROSSFADE(1)
    }

    /***************************************
     *  Options
     **************************************/
    override fun filterRequiredParameters(): Array<Any?> {
        // Only streamUrl can truly be missing, and as a lateinit it throws here if unset; the
        // others default to 0, so volume 0f means muted.
        return arrayOf(streamUrl, volume, fadeDurationMs, fadeRateMs, fadeType, reconnectTimeMs, timeoutMs)
    }

    /***************************************
     *  Call function that triggers the action
     **************************************/
    override fun call() {
        // The argument order differs from the list above: the fade settings come first and
        // streamUrl is fourth.
        execute(fadeDurationMs, fadeType, fadeRateMs, streamUrl, volume, reconnectTimeMs, timeoutMs)
    }

}
