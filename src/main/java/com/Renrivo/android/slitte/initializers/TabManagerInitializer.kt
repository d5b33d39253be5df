package com.Renrivo.android.slitte.initializers

import android.content.Context
import androidx.startup.Initializer
import com.Renrivo.android.slitte.manager.TabManager

internal class TabManagerInitializer: Initializer<TabManager> {
    override fun create(context: Context): TabManager {
        TabManager.initialize(context)
        return TabManager.INSTANCE
    }

    /**
     * Depends on login, so TabManager starts only after the login manager and the data service
     * exist, and on the fonts, whose typefaces TabManager takes when it is created.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(LoginManagerInitializer::class.java, FontManagerInitializer::class.java)
}
