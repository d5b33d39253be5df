/*
 * Clears the user language on the main dispatcher, tagging the change with source Logout.
 */
package com.Renrivo.android.slitte.manager

import com.Renrivo.android.slitte.grpc.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LoginManager.logoutUserLanguage() = withContext(Dispatchers.Main) {
    UserManager.setUserLanguage(null, source = "Logout")
}
