/*
 * Prepares the data service and then provides the LoginManager instance. It runs after the color
 * setup, and therefore after the settings setup.
 */
package com.Renrivo.android.slitte.initializers

import android.content.Context
import androidx.startup.Initializer
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.service.SlitteDataService

internal class LoginManagerInitializer: Initializer<LoginManager> {
    override fun create(context: Context): LoginManager {
        // The data service is initialized before the LoginManager is fetched.
        SlitteDataService.initialize(context)
        return LoginManager.getInstance(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(ColorManagerInitializer::class.java)
}
