package com.Renrivo.android.slitte.manager

import com.Renrivo.android.slitte.grpc.UserManager

internal suspend fun LoginManager.logoutUserLanguage() {
    // Passes null as the language, with "Logout" as the source.
    UserManager.setUserLanguage(null, source = "Logout")
}
