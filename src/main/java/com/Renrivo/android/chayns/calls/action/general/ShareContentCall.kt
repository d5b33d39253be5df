/*
 * Passes a share request with a title, text and image URL to execute, optionally aimed at one app
 * by package name. When no package name is given, an index into the known-app enum can supply it.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import java.util.Locale

class ShareContentCall : BaseChaynsCall() {
    private val sharingApp: Int = -1

    private var sharingAndroidApp: String? = null

    private var title: String? = null

    private var text: String? = null

    private var imageUrl: String? = null

    override fun call() {
        // Nothing is shared when all three contents are null.
        if (title == null && text == null && imageUrl == null) return
        // Resolve the package name from the known app index if no package was given
        if ((sharingApp > -1) && (sharingAndroidApp == null)) {
            // For example, index 1 gives com.whatsapp, while an index past the six entries returns
            // without sharing.
            sharingAndroidApp = KNOWN_SHARING_APPS.values().getOrNull(sharingApp)?.value ?: return
        }
        execute(sharingAndroidApp, title, text, imageUrl)
    }

    enum class KNOWN_SHARING_APPS(val value: String) {
        MAIL("com.google.android.gm"),
        WHATSAPP("com.whatsapp"),
        FACEBOOK("com.facebook.katana"),
        FACEBOOK_MESSANGER("com.facebook.orca"),
        GOOGLEPLUS("com.google.android.apps.plus"),
        TWITTER("com.twitter.android");

        /**
         * The comparison ignores case, so lowercasing the value first does not change the outcome.
         */
        fun isKnown(_packageName: String?): Boolean {
            return value.lowercase(Locale.getDefault())
                .equals(_packageName, ignoreCase = true)
        }
    }


}
