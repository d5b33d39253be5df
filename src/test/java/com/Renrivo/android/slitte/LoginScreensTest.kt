/*
 * Starts each login screen by itself through Robolectric, clicks its one button and reads the next
 * intent from the shadow application. That intent is recorded but not launched. Persistence is
 * checked through Preferences, and the controllers are destroyed at the end so no screen outlives
 * its test.
 */
package com.Renrivo.android.slitte

import android.content.Intent
import android.widget.Button
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(StartupTestRunner::class)
class LoginScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun acceptingThePrivacyNoticeStoresConsentAndOpensTheStartLogin() {
        val activity = Robolectric.buildActivity(DataPrivacyActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.btnNext).performClick()

        // The default is false, so true proves that the click stored the consent.
        assertTrue(Preferences.getPreference(app, DataPrivacyActivity.PREF_DATA_PRIVACY_GRANTED, false))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(StartLoginActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra(DataPrivacyActivity.OPEN_LOGIN_DIALOG, false))
    }

    @Test
    fun theLoginButtonOpensTheLoginDialog() {
        // Creates the login singleton with the application context before the screen is built.
        LoginManager.getInstance(app)
        val controller = Robolectric.buildActivity(StartLoginActivity::class.java).setup()
        controller.get().findViewById<Button>(R.id.btnLogin).performClick()
        // The dialog is started from work posted after the click, so the looper runs the tasks due
        // within the next 300 ms before the intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        val next = shadowOf(app).nextStartedActivity
        assertEquals(TobitLoginActivity::class.java.name, next.component?.className)
        // Destroying the screen keeps it from lingering into later tests.
        controller.destroy()
    }

    @Test
    fun theForcedLoginButtonOpensTheLoginWithNoMainScreenAlive() {
        LoginManager.getInstance(app)
        // started as the main screen starts it, but that screen is gone (also one an earlier test left behind)
        ReflectionHelpers.setStaticField(SlitteActivity::class.java, "instance", null)
        // The intent names the screen's own class, as a start from the main screen would.
        val controller = Robolectric.buildActivity(ForceLoginActivity::class.java, Intent(app, ForceLoginActivity::class.java)).setup()
        controller.get().findViewById<Button>(R.id.btnForceLogin).performClick()

        assertEquals(TobitLoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        controller.destroy()
    }
}
