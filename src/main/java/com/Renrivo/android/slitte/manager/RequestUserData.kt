/*
 * Asks SlitteDataService for user data through a service intent; nothing happens while
 * LoginManager.context is null.
 */
package com.Renrivo.android.slitte.manager

import com.Renrivo.android.extensions.startServiceIntent
import com.Renrivo.android.slitte.Globals
import com.Renrivo.android.slitte.service.SlitteDataService

internal fun LoginManager.requestUserData() {
    LoginManager.context?.let {
        val userDataRequestIntent =
            SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.User)
        it.startServiceIntent(userDataRequestIntent)
    }
}
