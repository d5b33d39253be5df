package com.Renrivo.android.slitte.data.model

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.Renrivo.android.chayns.api.models.PushSetting
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp

/**
 * One row of the push settings screen: whether the pushes of a type are shown, sound and vibrate,
 * read from and written to its PushSetting. The box has three states: off, on, and on but silent
 * (neither sound nor vibration; the master row with key 0 has neither). A disabled row is a type whose pushes are not shown.
 */
class ThreeStateCheckBoxPreference(
    val title: String?,
    val summary: String?,
    val key: Int,
    val settings: PushSetting
) {
    var activePush: Boolean
        get() = settings.isDisplay
        set(value) { settings.isDisplay = value }

    var activeSound: Boolean
        get() = settings.isSound
        set(value) { settings.isSound = value }

    var activeVibrate: Boolean
        get() = settings.isVibration
        set(value) { settings.isVibration = value }

    var isEnabled by ::activePush

    val drawable: Drawable?
        get() = SlitteApp.appContext?.let {
            ContextCompat.getDrawable(
                it, when {
                    !activePush -> R.drawable.checkbox_unchecked
                    key == 0 || activeSound || activeVibrate -> R.drawable.checkbox_checked
                    else -> R.drawable.checkbox_checked_transparent
                }
            )
        }

    val backgroundDrawable: Drawable?
        get() = SlitteApp.appContext?.let { ContextCompat.getDrawable(it, R.drawable.checkbox_normal) }
}
