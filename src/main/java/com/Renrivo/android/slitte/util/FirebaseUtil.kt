package com.Renrivo.android.slitte.util

import androidx.annotation.Keep
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.utils.Preferences
import com.google.firebase.messaging.FirebaseMessaging

@Keep
object FirebaseUtil {

    @Keep
    fun enableCrashlytics(enable: Boolean, force: Boolean = false) {
    }

    /**
     * @enable: If true, Firebase Messaging will be enabled
     * @force: If force is true, Firebase Messaging will be enabled even if the data privacy was not granted
     */
    @Keep
    fun enableMessaging(enable: Boolean, force: Boolean = false) {
        enable(enable, force) {
            // Turning auto-init off stops the token from being created automatically.
            FirebaseMessaging.getInstance().isAutoInitEnabled = it
        }
    }

    /**
     * Disabling always applies. Enabling needs the privacy preference, read with true as default,
     * or force; otherwise nothing changes.
     */
    private fun enable(enable: Boolean, force: Boolean, setEnabled: (enable: Boolean) -> Unit) {
        if (enable) {
            if (Preferences.getPreference(SlitteApp.appContext, "PREF_DATA_PRIVACY_GRANTED", true) || force) {
                setEnabled(true)
            }
        } else {
            setEnabled(false)
        }
    }
}
