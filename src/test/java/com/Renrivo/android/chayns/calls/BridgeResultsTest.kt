/*
 * Checks that calls which reach their factory method answer the page through its callback, with
 * Robolectric shadows playing the device: ringer mode, the Bluetooth adapter and LE scanner, a
 * bound GATT server service, activity results for enabling Bluetooth, speech recognition and file
 * picking, and a console error from the web chrome client. start() opens the logged-in main screen
 * and drops its start-up requests for results; call() sends the JSON and runs the main looper;
 * answer() checks that the last evaluated script targets the expected callback and returns its
 * retVal. Tests call start() themselves because one of them must install a recognizer first.
 */
package com.Renrivo.android.chayns.calls

import com.Renrivo.android.chayns.calls.action.general.BleServerCall
import com.Renrivo.android.slitte.AppLauncher
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.StartupTestRunner
import com.Renrivo.android.slitte.ble.BleServerService
import com.Renrivo.android.slitte.web.ChaynsWebView
import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattServer
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.webkit.ConsoleMessage
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Calls that reach their factory method answer the page with their result: a page's jsonCall on
 * the site view of the running main screen, the device's part played by Robolectric.
 */
@RunWith(StartupTestRunner::class)
class BridgeResultsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: SlitteActivity
    private lateinit var webView: ChaynsWebView
    private lateinit var bridge: ChaynsCallInterface

    private fun start() {
        main = AppLauncher.startLoggedIn()
        webView = main.navigationManager.chaynsLocationFragment!!.webView!!
        bridge = shadowOf(webView).getJavascriptInterface(ChaynsCallInterface.JS_INTERFACE_CHAYNS_APP_LOCATION) as ChaynsCallInterface
        // Empties the queue so a test's nextStartedActivityForResult returns the request made by
        // its own call.
        while (shadowOf(main).nextStartedActivityForResult != null) Unit
    }

    private fun call(json: String) {
        bridge.jsonCall(json)
        ShadowLooper.idleMainLooper()
    }

    /** The last answer, which must be for the page's callback cb. */
    private fun answer(cb: String): JsonElement? {
        ShadowLooper.idleMainLooper()
        val script = shadowOf(webView).lastEvaluatedJavascript
        // The script is the failure message, so a failing test shows which answer came last; the
        // returned retVal is null when the answer has none.
        assertTrue(script, script.startsWith("if ($cb != undefined)"))
        return JsonParser.parseString(script.substringAfter("$cb(").substringBefore("); }")).asJsonObject["retVal"]
    }

    /**
     * Grants the runtime Bluetooth permissions, sets the default adapter on or off and returns it.
     */
    private fun bluetooth(on: Boolean): BluetoothAdapter {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        return BluetoothAdapter.getDefaultAdapter().also { shadowOf(it).setEnabled(on) }
    }

    @Test
    fun soundAnswersWhenSkippedOnMute() {
        start()
        app.getSystemService(AudioManager::class.java).ringerMode = AudioManager.RINGER_MODE_SILENT
        call("""{"action":98,"value":{"url":"https://example.org/ding.mp3","callback":"window.played"}}""")
        // Passes only if the last script is for window.played; its content is not checked.
        answer("window.played")
    }

    @Test
    fun beaconSearchWithoutFilterFindsDevicesAndStops() {
        start()
        val adapter = bluetooth(true)
        // A search without a filter must register exactly one scan callback.
        call("""{"action":179,"value":{"enable":true,"callback":"window.found"}}""")
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        assertEquals(1, scanner.scanCallbacks.size)
        // A found device with the given address, no scan record, RSSI -60 and timestamp 0.
        scanner.scanCallbacks.first().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(adapter.getRemoteDevice("AA:BB:CC:00:11:22"), null, -60, 0))
        assertEquals("AA:BB:CC:00:11:22", answer("window.found")!!.asJsonObject["devices"].asJsonArray[0].asJsonObject["id"].asString)
        // Switching the search off must remove the callback again.
        call("""{"action":179,"value":{"enable":false,"callback":"window.found"}}""")
        assertEquals(0, scanner.scanCallbacks.size)
    }

    @Test
    fun bluetoothSwitchedOnByTheUserAnswersThePage() {
        start()
        // The adapter starts off, so the call has to ask the user, which the next line checks.
        val adapter = bluetooth(false)
        call("""{"action":44,"value":{"callback":"window.enabled"}}""")
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        // The adapter is switched on before the result arrives, as if the user had agreed.
        shadowOf(adapter).setEnabled(true)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(answer("window.enabled")!!.asJsonObject["enabled"].asBoolean)
    }

    @Test
    fun bleServerSetsUpTheDeviceWithItsSetupKey() {
        start()
        bluetooth(true)
        // The service is built but not created; its binder is registered so that the call's
        // bindService connects to it.
        val controller = Robolectric.buildService(BleServerService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BleServerService::class.java), controller.get().onBind(Intent()))
        call("""{"action":148,"value":{"enabled":true,"setupKey":"KEY-1","callback":"window.scan"}}""")
        controller.create() // as the system does for the bound service
        // a device with the setup key connects and sends its info
        val server = ReflectionHelpers.getField<BluetoothGattServer>(controller.get(), "gattServer")
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:00:11:22")
        shadowOf(server).notifyConnection(device)
        val characteristic = server.getService(UUID.fromString(BleServerCall.SERVICE_UUID)).getCharacteristic(UUID.fromString(BleServerCall.CHARACTERISTIC_UUID))
        // Sends a write request with id 1, not prepared, no response needed, offset 0, carrying
        // the JSON bytes.
        fun deviceWrites(json: String) = shadowOf(server).notifyOnCharacteristicWriteRequest(device, 1, characteristic, false, false, 0, json.toByteArray())
        // The device announces itself with setup key KEY-1, so the scan answer reports it
        // connected.
        deviceWrites("""{"command":4,"bleDevice":{"name":"Box","macAddress":"AA:BB:CC:00:11:22","model":"m1","setupKey":"KEY-1"}}""")
        assertEquals(1, answer("window.scan")!!.asJsonObject["wifiScanStatus"].asInt) // CONNECTED
        call("""{"action":156,"value":{"enabled":true,"callback":"window.server"}}""")
        // The server's device list must now hold the device with KEY-1.
        assertEquals("KEY-1", answer("window.server")!!.asJsonObject["bleDevices"].asJsonArray[0].asJsonObject["setupKey"].asString)

        // These three calls name KEY-2, which no connected device has, and each answer carries its
        // not-found status.
        call("""{"action":149,"value":{"enabled":true,"setupKey":"KEY-2","callback":"window.wifi"}}""")
        assertEquals(3, answer("window.wifi")!!.asJsonObject["wifiScanStatus"].asInt) // NODEVICE: no device with that key
        call("""{"action":150,"value":{"setupKey":"KEY-2","ssid":"Home","security":2,"key":"pw","callback":"window.connect"}}""")
        assertEquals(8, answer("window.connect")!!.asJsonObject["status"].asInt) // DISCONNECTED
        call("""{"action":275,"value":{"setupKey":"KEY-2","activeDhcp":true,"callback":"window.lan"}}""")
        assertEquals(-6, answer("window.lan")!!.asJsonObject["lanStatus"].asInt) // DEVICE_NOT_CONNECTED
        // The Wi-Fi scan for KEY-1 is answered only after the device writes its access point, so
        // the SSID comes from the device's message.
        call("""{"action":149,"value":{"enabled":true,"setupKey":"KEY-1","callback":"window.wifi"}}""")
        deviceWrites("""{"command":2,"result":1,"accessPoint":{"SSID":"Home","level":-40,"security":2}}""")
        assertEquals("Home", answer("window.wifi")!!.asJsonObject["accessPoint"].asJsonObject["SSID"].asString)

        // Switching the server off answers with the stopped status.
        call("""{"action":156,"value":{"enabled":false,"callback":"window.server"}}""")
        assertEquals(2, answer("window.server")!!.asJsonObject["bleStatus"].asInt) // STOPPED
    }

    @Test
    fun speechResultReachesTheSiteViewPage() {
        // a recognizer installed on the device
        val recognizer = ComponentName(app, "com.example.Recognizer")
        // A service with the recognition interface makes a recognizer lookup find one; this has to
        // happen before start().
        shadowOf(app.packageManager).addServiceIfNotPresent(recognizer)
        shadowOf(app.packageManager).addIntentFilterForService(recognizer, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        start()
        call("""{"action":82,"value":{"languageCode":"de-DE","callback":"window.spoken"}}""")
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.action)
        // The recognizer's result holds a single recognized string.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("hallo welt")))
        assertEquals("hallo welt", answer("window.spoken")!!.asJsonObject["text"].asJsonArray[0].asString)
    }

    @Test
    fun scriptErrorReachesTheErrorListener() {
        start()
        call("""{"action":68,"value":{"filter":"","callback":"window.error"}}""")
        // A console error from the page's chrome client; its message, line number and source
        // become message, lineno and filename in the answer.
        shadowOf(webView).webChromeClient!!.onConsoleMessage(ConsoleMessage("x is not defined", "https://site/app.js", 12, ConsoleMessage.MessageLevel.ERROR))
        val error = answer("window.error")!!.asJsonObject
        assertEquals("x is not defined", error["message"].asString)
        assertEquals(12, error["lineno"].asInt)
        assertEquals("https://site/app.js", error["filename"].asString)
    }

    @Test
    fun cancelledFilePickerAnswersThePage() {
        start()
        call("""{"action":110,"value":{"serverUrl":"https://example.org/upload","callback":"window.uploaded"}}""")
        val request = shadowOf(main).nextStartedActivityForResult
        // as the system does: the page's screen pauses for the picker and resumes after its result
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, main, "performPause")
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, main, "performResume",
            ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "picker"))
        // A cancelled pick answers with an empty object.
        assertEquals(0, answer("window.uploaded")!!.asJsonObject.size())
    }
}
