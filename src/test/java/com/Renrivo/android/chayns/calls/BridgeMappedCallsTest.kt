/*
 * Checks that call numbers without a call class still reach their factory method with the page's
 * values: a stored preference, data-service intents carrying the given ids, a renewed login token,
 * a started QR-code screen and text spoken in the requested language. setUp starts the logged-in
 * main screen and empties Robolectric's record of started activities and services, so each test
 * reads only what its own call started. call() sends the JSON and runs the main looper before the
 * assertions.
 */
package com.Renrivo.android.chayns.calls

import com.Renrivo.android.slitte.AppLauncher
import com.Renrivo.android.slitte.PayByAppCardActivity
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.StandInServerTest
import com.Renrivo.android.slitte.StartupTestRunner
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.utils.Preferences
import android.speech.tts.TextToSpeech
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * The numbers the factories map that had no call class: a page's jsonCall on the site view of the
 * running main screen reaches the factory method with the page's values.
 */
@RunWith(StartupTestRunner::class)
class BridgeMappedCallsTest : StandInServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: SlitteActivity
    private lateinit var bridge: ChaynsCallInterface

    @Before
    fun setUp() {
        main = AppLauncher.startLoggedIn()
        val webView = main.navigationManager.chaynsLocationFragment!!.webView!!
        bridge = shadowOf(webView).getJavascriptInterface(ChaynsCallInterface.JS_INTERFACE_CHAYNS_APP_LOCATION) as ChaynsCallInterface
        // Each read removes one recorded intent; the loop ends only when both queues are empty in
        // the same pass.
        while (shadowOf(app).nextStartedActivity != null || shadowOf(app).nextStartedService != null) Unit
    }

    private fun call(json: String) {
        bridge.jsonCall(json)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun dataCallsStoreTheSettingAndRequestTheData() {
        // The string value "1" must be read back as the boolean true.
        call("""{"action":25,"value":{"key":"PREF_AUDIO_PLAY_IN_BACKGROUND","value":"1"}}""")
        assertTrue(Preferences.getPreference(app, "PREF_AUDIO_PLAY_IN_BACKGROUND", false))
        call("""{"action":92,"value":{"id":1234}}""")
        // nextStartedService returns the oldest recorded intent, so each read matches the call
        // just before it.
        assertEquals(1234, shadowOf(app).nextStartedService.getIntExtra(SlitteDataService.EXTRA_CHAYNS_AREA_ID, 0))
        call("""{"action":107,"value":{"tappId":2002}}""")
        assertEquals(2002, shadowOf(app).nextStartedService.getIntExtra(SlitteDataService.EXTRA_TAPP_ID, 0))
    }

    @Test
    fun loginCallRenewsTheToken() {
        val before = LoginManager.getInstance().currentToken
        // The token may be renewed after the call returns, so the loop runs the main looper in 100
        // ms steps for up to 5 s until the token differs.
        call("""{"action":55,"value":{}}""")
        val end = System.currentTimeMillis() + 5000
        while (LoginManager.getInstance().currentToken == before && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertNotEquals(before, LoginManager.getInstance().currentToken)
    }

    @Test
    fun userQrCodeOpensItsScreen() {
        call("""{"action":61,"value":{}}""")
        val started = shadowOf(app).nextStartedActivity
        // Both the target activity and the intent action are checked.
        assertEquals(PayByAppCardActivity::class.java.name, started.component?.className)
        assertEquals("INTENT_PBA_CREATE", started.action)
    }

    @Test
    fun textIsSpokenInItsLanguage() {
        call("""{"action":83,"value":{"languageCode":"de-DE","text":"Hallo","playOnMute":true}}""")
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The test itself delivers SUCCESS to the init listener that the call registered, then
        // checks what was spoken and in which language.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS) // the engine is ready
        assertEquals("Hallo", tts.lastSpokenText)
        assertEquals("de-DE", tts.currentLanguage.toLanguageTag())
    }
}
