/*
 * Checks that settings and preferences the app stores outlive a simulated process restart, and
 * that text strings follow the app language. The restart is simulated by clearing
 * SettingsManager's static INSTANCE through reflection. The next getINSTANCE call then has to
 * build a new manager, which must find again what the first one saved. Both tests run under
 * StartupTestRunner, so the app's startup initializers have already run.
 */
package com.Renrivo.android.slitte

import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.Preferences
import com.google.gson.Gson
import com.renrivo.android.tobittextlib.TobitTextLib
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(StartupTestRunner::class)
class SettingsRestartTest {

    /** A new process starts without the managers' in-memory state. */
    private fun forgetSettingsManager() {
        // INSTANCE is static, so the receiver passed to set is null; the test relies on
        // getINSTANCE building a new manager once this field is empty.
        SettingsManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun settingsAndPreferencesSurviveARestart() {
        val app = RuntimeEnvironment.getApplication()
        // Cleared before saving as well, so the save goes through a manager created in this test
        // rather than one left in memory by an earlier test of the same process.
        forgetSettingsManager()
        val response = Gson().fromJson(
            """{"success":true,"data":{"themeMode":1,"forceLogin":true,"pushSettings":[{"id":1}]}}""",
            DeviceSettingsResponse::class.java
        )
        SettingsManager.getINSTANCE(app).saveDeviceSettingsResponse(response)
        Preferences.setPreference(app, "PREF_AUDIO_PLAY_IN_BACKGROUND", true)

        forgetSettingsManager()

        val settings = SettingsManager.getINSTANCE(app)
        // themeMode 1 in the saved JSON must come back from the new manager as DARK.
        assertEquals(ColorManager.MODE.DARK, settings.themeMode)
        assertTrue(settings.isForceLogin)
        assertTrue(settings.getPushSetting(1) != null)
        assertTrue(Preferences.getPreference(app, "PREF_AUDIO_PLAY_IN_BACKGROUND", false))
    }

    @Test
    fun textStringResolvesInTheAppLanguage() {
        // With no user language set the getter gives English; after setUserLang("de") the same
        // getter gives German, so the strings are resolved on each read.
        assertEquals("Cancel", TextStrings.General.cancel)
        TobitTextLib.setUserLang("de")
        assertEquals("de", TobitTextLib.appLang)
        assertEquals("Abbrechen", TextStrings.General.cancel)
        assertEquals("Alben von Bochum", TextStrings.Tabs.Albums.getTitle("Bochum"))
    }
}
