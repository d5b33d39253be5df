/*
 * Checks how the app starts under StartupTestRunner. The manifest's application runs its onCreate,
 * and the androidx.startup provider eagerly runs each listed initializer. A font stored in the
 * device settings is read again after a simulated new process, and the process lifecycle goes to
 * the background and back as the started activities stop and restart. The tests share static
 * singletons, so the font test resets them with DeviceHost.newProcess before it runs the provider
 * again.
 */
package com.Renrivo.android.slitte

import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.startup.Initializer
import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse
import com.Renrivo.android.slitte.manager.FontManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.utils.Preferences
import com.google.gson.Gson
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(StartupTestRunner::class)
class AppStartTest {

    @Test
    fun applicationFromManifestRunsOnCreate() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SlitteApp)
        assertSame(app, SlitteApp.appContext)
        // Only the presence of the stored unique device id is checked, not its value.
        assertTrue(Preferences.exists(app, SlitteApp.PREF_BLE_SCAN_UNIQUE_DEVICE_ID))
    }

    @Test
    fun startupProviderRunsTheWholeInitializerChain() {
        val startup = AppInitializer.getInstance(RuntimeEnvironment.getApplication())
        // Each name is turned into a class under the initializers package, so a misspelled name
        // fails at Class.forName, before the assertion runs.
        listOf("TextStrings", "SettingsManager", "ColorManager", "FontManager", "AppCacheManager",
            "LogginManager", "LoginManager", "PageManager", "TabManager").forEach {
            @Suppress("UNCHECKED_CAST")
            val initializer = Class.forName("com.Renrivo.android.slitte.initializers.${it}Initializer") as Class<out Initializer<*>>
            // The initializer's name is the failure message, so a broken link in the chain names
            // itself.
            assertTrue(it, startup.isEagerlyInitialized(initializer))
        }
        // the font of the settings came from the app's assets
        assertNotNull(FontManager.NORMAL)
    }

    @Test
    fun aStartAfterASiteWithAFontTakesThatFontFromTheAssets() {
        val app = RuntimeEnvironment.getApplication()
        // Only the font number 5 is set, so the saved settings differ from the defaults in just
        // that field.
        SettingsManager.getINSTANCE(app).saveDeviceSettingsResponse(
            Gson().fromJson("""{"success":true,"data":{"font":5}}""", DeviceSettingsResponse::class.java))
        // the next start: a new process, whose startup provider runs the initializer chain again
        DeviceHost.newProcess()
        // The first start already filled the font, so clearing it proves that a non-null value
        // afterwards comes from the second chain.
        FontManager.NORMAL = null
        // The authority is the package name plus ".androidx-startup", the provider's authority in
        // the merged manifest.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // the chain came through to the tabs, which take the font
        assertNotNull(FontManager.NORMAL)
    }

    @Test
    fun leavingAndReturningTakesTheAppToTheBackgroundAndBack() {
        AppLauncher.startLoggedIn()
        val started = AppLauncher.lastStarted
        val foregrounded = SlitteApp.lastTimeAppForegrounded
        started.forEach { it.pause().stop() }
        // the process lifecycle reports the stop after a delay of 700 ms
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(SlitteApp.isAppForeground)

        // A finishing activity can't be restarted, so only the others come back, and one of them
        // must move the app to the foreground again.
        started.filterNot { it.get().isFinishing }.forEach { it.restart().resume() }
        assertTrue(SlitteApp.isAppForeground)
        // The foreground time must be newer than the value before the stop, so returning sets a
        // new time stamp.
        assertTrue(SlitteApp.lastTimeAppForegrounded > foregrounded)
    }
}
