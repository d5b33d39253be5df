/*
 * Sets up the FontManager singleton from the startup context and hands it to App Startup, after
 * the settings manager is ready.
 */
package com.Renrivo.android.slitte.initializers

import android.content.Context
import androidx.startup.Initializer
import com.Renrivo.android.slitte.manager.FontManager

internal class FontManagerInitializer: Initializer<FontManager> {
    override fun create(context: Context): FontManager {
        // initialize must run before getINSTANCE, so the returned instance is already set up with
        // the context.
        FontManager.initialize(context)
        return FontManager.getINSTANCE()
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(SettingsManagerInitializer::class.java)
}
