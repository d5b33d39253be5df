package com.Renrivo.android.slitte

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import com.Renrivo.android.chayns.calls.ChaynsCallInterface
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * A tag reaches the page of the main screen's site view that waits for it with
 * call 93 (card recognition) or 38 (a card's RFID).
 */
@RunWith(StartupTestRunner::class)
class NfcTest {
    private lateinit var main: SlitteActivity
    private lateinit var webView: ChaynsWebView
    private lateinit var bridge: ChaynsCallInterface

    @Before
    fun setUp() {
        // a device with NFC
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        main = AppLauncher.startLoggedIn()
        webView = main.navigationManager.chaynsLocationFragment!!.webView!!
        bridge = shadowOf(webView).getJavascriptInterface(ChaynsCallInterface.JS_INTERFACE_CHAYNS_APP_LOCATION) as ChaynsCallInterface
    }

    /** What the system hands on for a tag (NDEF formatable) with the id (by default 04 3A 7F). */
    private fun tag(intent: Intent, id: ByteArray = byteArrayOf(0x04, 0x3A, 0x7F)): Intent {
        val tag = ReflectionHelpers.callStaticMethod<Tag>(Tag::class.java, "createMockTag",
            ClassParameter.from(ByteArray::class.java, id), ClassParameter.from(IntArray::class.java, intArrayOf(7)),
            ClassParameter.from(Array<Bundle>::class.java, arrayOf(Bundle())), ClassParameter.from(Long::class.javaPrimitiveType, 0L))
        return intent.setAction(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id).putExtra(NfcAdapter.EXTRA_TAG, tag)
    }

    /** The main screen, brought to the front with the intent, hands the tag on; what the page's callback gets. */
    private fun answer(intent: Intent): JsonObject {
        AppLauncher.bringToFront(main, intent)
        repeat(100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            AppLauncher.runStartedServices(main.packageName)
            val script = shadowOf(webView).lastEvaluatedJavascript.orEmpty()
            if (script.contains("window.cb(")) {
                return JsonParser.parseString(script.substringAfter("window.cb(").substringBefore("); }")).asJsonObject["retVal"].asJsonObject
            }
            Thread.sleep(50)
        }
        throw AssertionError("the page got nothing")
    }

    @Test
    fun tagThroughTheSplashReachesThePageWaitingForCards() {
        bridge.jsonCall("""{"action":93,"value":{"enabled":true,"callback":"window.cb"}}""")
        // the app in the background: the tag opens the splash, which brings the main screen to the front
        Robolectric.buildActivity(SlitteSplashScreenActivity::class.java, tag(Intent(main, SlitteSplashScreenActivity::class.java))).setup()
        assertEquals("043A7F", answer(AppLauncher.nextStarted(main.packageName, 2000))["rfid"].asString)
    }

    @Test
    fun cardRfidReachesThePagesCall38Callback() {
        bridge.jsonCall("""{"action":38,"value":{"callback":"window.cb"}}""")
        ShadowLooper.idleMainLooper()
        // the call turned on the foreground dispatch: the system hands the tag to the shown main screen
        shadowOf(NfcAdapter.getDefaultAdapter(main)).intent.send(main, 0, tag(Intent()))
        assertEquals("043A7F", answer(shadowOf(main.application).nextStartedActivity)["nfcRFID"].asString)
    }

    @Test
    fun eightByteIdEndingInE0ReachesThePageReversedWithoutItsLastByte() {
        bridge.jsonCall("""{"action":38,"value":{"callback":"window.cb"}}""")
        ShadowLooper.idleMainLooper()
        val id = byteArrayOf(0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0xE0.toByte())
        shadowOf(NfcAdapter.getDefaultAdapter(main)).intent.send(main, 0, tag(Intent(), id))
        assertEquals("77665544332211", answer(shadowOf(main.application).nextStartedActivity)["nfcRFID"].asString)
    }
}
