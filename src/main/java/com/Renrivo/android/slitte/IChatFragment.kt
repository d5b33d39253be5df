package com.Renrivo.android.slitte

import android.os.Bundle

/**
 * A fragment that shows an intercom thread. SlitteActivity hands it the thread bundle again once
 * an expired token has been renewed.
 */
interface IChatFragment {
    fun handleIntercomThread(bundle: Bundle, reload: Boolean)
}
