package com.Renrivo.android.chayns.calls

import com.Renrivo.android.slitte.StartupTestRunner
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall.RegisterErrorListenerCallResponse
import com.Renrivo.android.chayns.calls.data.ICallsWebview
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A page's call with an unknown action or a missing required field reaches the error listener.
 */
@RunWith(StartupTestRunner::class)
class BridgeErrorTest {
    class CallsWebView : WebView(RuntimeEnvironment.getApplication()), ICallsWebview

    private fun errorOf(json: String): JsonObject {
        val webView = CallsWebView()
        ChaynsCallInterface(webView, ChaynsCalls())
        val bridge = shadowOf(webView).getJavascriptInterface(ChaynsCallInterface.JS_INTERFACE_CHAYNS_APP_NEW) as ChaynsCallInterface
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
