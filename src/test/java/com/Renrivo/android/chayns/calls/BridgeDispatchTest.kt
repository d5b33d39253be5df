/*
 * Checks under Robolectric that a JSON call given to the site view's JavaScript interface reaches
 * its handler, and that the answer returns to the page as a script calling the named callback.
 * setUp starts the main screen for a logged-in user and takes the object that the web view
 * registered under the bridge's interface name, so calls go through the real dispatch. Each test
 * calls jsonCall as a page would, works the dialog or the sensors, and reads the answer from the
 * last script the web view evaluated.
 */
package com.Renrivo.android.chayns.calls

import com.Renrivo.android.slitte.AppLauncher
import com.Renrivo.android.slitte.StartupTestRunner
import com.Renrivo.android.slitte.web.ChaynsWebView
import android.app.Activity
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

/**
 * A page's jsonCall reaches the factory method and its answer comes back by evaluateJavascript,
 * on the app's own web view in the running main screen: the site view (a ChaynsWebView) of a
 * logged-in user, whose page calls chaynsAppLocation.jsonCall.
 */
@RunWith(StartupTestRunner::class)
class BridgeDispatchTest {
    private lateinit var activity: Activity
    private lateinit var webView: ChaynsWebView
    private lateinit var bridge: ChaynsCallInterface

    @Before
    fun setUp() {
        val main = AppLauncher.startLoggedIn()
        activity = main
        webView = main.navigationManager.chaynsLocationFragment!!.webView!!
        bridge = shadowOf(webView).getJavascriptInterface(ChaynsCallInterface.JS_INTERFACE_CHAYNS_APP_LOCATION) as ChaynsCallInterface
    }

    /**
     * Runs pending main-looper work so the answer script has been evaluated, then cuts the JSON
     * argument out of "window.cb(...); }" and returns its retVal object; only the last script
     * counts.
     */
    private fun answer(): com.google.gson.JsonObject {
        ShadowLooper.idleMainLooper()
        val script = shadowOf(webView).lastEvaluatedJavascript
        return JsonParser.parseString(script.substringAfter("window.cb(").substringBefore("); }")).asJsonObject["retVal"].asJsonObject
    }

    @Test
    fun storedValueComesBack() {
        // The first call stores the object {"a":5} under key "k"; the second reads that key back
        // through window.cb, so the answer's object must carry a = 5.
        bridge.jsonCall("""{"action":73,"value":{"key":"k","object":{"a":5},"accessMode":0}}""")
        bridge.jsonCall("""{"action":74,"value":{"key":"k","accessMode":0,"callback":"window.cb"}}""")
        assertEquals(5, answer()["object"].asJsonObject["a"].asInt)
    }

    @Test
    fun dialogAnswersWithThePressedButton() {
        bridge.jsonCall("""{"action":16,"value":{"callback":"window.cb","dialog":{"title":"T","message":"M",
            "buttons":[{"text":"Yes","buttonType":1},{"text":"No","buttonType":0}]}}}""")
        // The dialog must be shown before its view tree is searched.
        ShadowLooper.idleMainLooper()
        // Depth-first search for a TextView reading "No"; returns null when the tree has none.
        fun find(v: View): View? = if (v is TextView && v.text == "No") v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
        // "No" was declared with buttonType 0, so the answer must carry 0 and not the 1 of "Yes".
        assertEquals(0, answer()["buttonType"].asInt)
    }

    @Test
    fun compassAnswersWithTheDirectionOfTheField() {
        val sensorManager = activity.getSystemService(SensorManager::class.java)
        // Shadow sensors give the call both an accelerometer and a magnetometer to register with.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
        shadowOf(sensorManager).addSensor(accelerometer)
        shadowOf(sensorManager).addSensor(magnetometer)
        bridge.jsonCall("""{"action":278,"value":{"callback":"window.cb"}}""")
        // Gravity along +z: the device lies flat, screen up, when the field reading arrives.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(0f, 0f, 9.81f)).build())
        // field towards the device's left (-x): the device looks east
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(floatArrayOf(-30f, 0f, -40f)).build())
        assertEquals("E", answer()["directionDescription"].asString)
    }
}
