/*
 * Hands App Startup the shared LoggingManager, built or fetched with the startup context, only
 * after the settings manager has been created.
 */
package com.Renrivo.android.slitte.initializers

import android.content.Context
import androidx.startup.Initializer
import com.Renrivo.android.slitte.manager.LoggingManager

internal class LogginManagerInitializer: Initializer<LoggingManager> {
    override fun create(context: Context): LoggingManager {
        return LoggingManager.getINSTANCE(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(SettingsManagerInitializer::class.java)
}
