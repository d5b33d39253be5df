package com.Renrivo.android.slitte

import androidx.startup.AppInitializer
import androidx.startup.Initializer
import com.Renrivo.android.slitte.manager.FontManager
import com.Renrivo.android.slitte.utils.Preferences
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(StartupTestRunner::class)
class AppStartTest {

    @Test
    fun applicationFromManifestRunsOnCreate() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SlitteApp)
        assertSame(app, SlitteApp.appContext)
        assertTrue(Preferences.exists(app, SlitteApp.PREF_BLE_SCAN_UNIQUE_DEVICE_ID))
    }

    @Test
    fun startupProviderRunsTheWholeInitializerChain() {
        val startup = AppInitializer.getInstance(RuntimeEnvironment.getApplication())
        listOf("TextStrings", "SettingsManager", "ColorManager", "FontManager", "AppCacheManager",
            "LogginManager", "LoginManager", "PageManager", "TabManager").forEach {
            @Suppress("UNCHECKED_CAST")
            val initializer = Class.forName("com.Renrivo.android.slitte.initializers.${it}Initializer") as Class<out Initializer<*>>
            assertTrue(it, startup.isEagerlyInitialized(initializer))
        }
        // the font of the settings came from the app's assets
        assertNotNull(FontManager.NORMAL)
    }
}
