/*
 * Creates or fetches the shared AppCacheManager during App Startup, passing the startup context,
 * only after the settings manager is ready.
 */
package com.Renrivo.android.slitte.initializers

import android.content.Context
import androidx.startup.Initializer
import com.Renrivo.android.slitte.manager.AppCacheManager

internal class AppCacheManagerInitializer: Initializer<AppCacheManager> {
    override fun create(context: Context): AppCacheManager {
        return AppCacheManager.getINSTANCE(context)
    }

    /**
     * This makes App Startup run SettingsManagerInitializer, and therefore TextStringsInitializer,
     * before this one.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(SettingsManagerInitializer::class.java)
}
