/*
 * Suspends while a job invalidates both tokens, passing null tokens as empty strings;
 * LoginManager.context must be set.
 */
package com.Renrivo.android.slitte.manager

import com.Renrivo.android.slitte.task.InvalidateChaynsTokenJob

internal suspend fun LoginManager.invalidateChaynsTokens(onlyFB: Boolean, chaynsLongToken: String?, chaynsShortToken: String?) {
    InvalidateChaynsTokenJob(LoginManager.context!!, onlyFB).invalidateTokens(
        chaynsLongToken ?: "",
        chaynsShortToken ?: ""
    )
}
