package com.Renrivo.android.chayns.calls

import com.Renrivo.android.slitte.AppLauncher
import com.Renrivo.android.slitte.StartupTestRunner
import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall.RegisterErrorListenerCallResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A page's call with an unknown action or a missing required field reaches the error listener of
 * the bridge, on the site view of the running main screen.
 */
@RunWith(StartupTestRunner::class)
class BridgeErrorTest {
    private fun errorOf(json: String): JsonObject {
        val webView = AppLauncher.startLoggedIn().navigationManager.chaynsLocationFragment!!.webView!!
        val bridge = shadowOf(webView).getJavascriptInterface(ChaynsCallInterface.JS_INTERFACE_CHAYNS_APP_LOCATION) as ChaynsCallInterface
        val errors = mutableListOf<RegisterErrorListenerCallResponse>()
        bridge.errorListener = { errors.add(it) }
        bridge.jsonCall(json)
        ShadowLooper.idleMainLooper()
        assertEquals(1, errors.size)
        return Gson().toJsonTree(errors[0]).asJsonObject
    }

    @Test
    fun unknownActionReachesErrorListener() {
        val error = errorOf("""{"action":7,"value":{"callback":"window.cb"}}""")
        assertEquals(-1, error["action"].asInt)
        assertEquals(4, error["errorCode"].asInt) // INVALID_DATA
    }

    @Test
    fun missingFieldReachesErrorListenerWithItsAction() {
        // call 74 (get app cache) without its required key
        val error = errorOf("""{"action":74,"value":{"callback":"window.cb"}}""")
        assertEquals(74, error["action"].asInt)
        assertEquals(4, error["errorCode"].asInt)
    }
}
