/*
 * Wraps a nullable stream status with an optional URL, error type and description; every
 * constructor argument defaults to null.
 */
package com.Renrivo.android.slitte.events

import com.Renrivo.android.chayns.calls.action.general.GetRadioInfoCall

class OnAudioStreamStatusChangedEvent @JvmOverloads constructor(val status: Int? = null, val streamUrl: String? = null,
                                      val errorType: Int? = null, val description: String? = null) {

    /**
     * True only when status equals the PLAY_START or PLAYING value, so a null status gives false.
     */
    val isIsPlaying: Boolean
        get() = status == GetRadioInfoCall.PLAY_TYPE.PLAY_START.value || status == GetRadioInfoCall.PLAY_TYPE.PLAYING.value
}
