/*
 * Turns numbered web calls into NFC actions by posting on/off events to the app's EventBus and
 * registering callbacks on the web view. initFactory binds call ids 37, 38, 93 and 118 to the
 * public handlers through function references. Each toggle handler first checks NFC compatibility.
 * Enabling posts OnNFCEvent(true) and, for RFID or recognition, stores a callback keyed by
 * ChaynsWebViewCallback. Disabling posts OnNFCEvent(false) and clears the recognition state. The
 * web view holds all shared state: keyed callbacks, recognition interval, vibrate flag and silent
 * disconnect callback.
 */
package com.Renrivo.android.slitte.web.call

import android.nfc.NfcAdapter

import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.chayns.calls.action.general.NFCScanCardRecognitionCall
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent
import com.Renrivo.android.slitte.events.OnNFCEvent
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView

import kotlin.reflect.KFunction

class ChaynsNFCFactory(private val webView: IChaynsWebView) : ChaynsCallFactory {

    fun handleSetPersonDataCallback(enabled: Boolean, callback: (String) -> Unit) {
        // On a device without NFC support, no bus event is posted and no callback is stored.
        if (!isNFCAvailable()) return

        if (enabled) {
            enableNFC()
        } else {
            disableNFC()
        }
    }

    fun handleSetRfidNfcCallBack(enabled: Boolean, cardTypes: IntArray, callback: (String) -> Unit) {
        if (!isNFCAvailable()) return

        if (enabled) {
            enableNFC()
            // The event is posted before the RFID callback is stored, and the wrapper forwards
            // each string the web view delivers.
            scanNFCRfid({ callback(it) }, cardTypes)
        } else {
            disableNFC()
        }
    }

    fun handleNfcScanCardRecognitionCall(enabled: Boolean, vibrate: Boolean, interval: Int, silentJSCallback: String?, callback: (NFCScanCardRecognitionCall.NFCRecognitionModel?) -> Unit) {
        if (!isNFCAvailable()) return

        if (enabled) {
            enableNFC()
            // The interval, vibrate flag and silent callback are applied to the web view before
            // the recognition callback is registered.
            registerNFCRecognition(interval,vibrate,silentJSCallback) { callback(it) }
        } else {
            disableNFC()
        }
    }

    /**
     * Reads the same state as checkNfcEnabled and is recomputed on every access.
     */
    val isNfcEnabledCall: Boolean
        get() = isNFCEnabled()

    private fun scanNFCRfid(callback: (String) -> Unit, cardTypes: IntArray) {
            // The payload is cast to String, so any other type throws ClassCastException before
            // callback runs.
            webView.setCallback(ChaynsWebViewCallback.NFC_RFID) { callback(it as String) }
    }

    private fun enableNFC() {
        EventBus.getInstance().post(OnNFCEvent(true))
    }

    private fun disableNFC() {
        EventBus.getInstance().post(OnNFCEvent(false))

        // Clearing these means later recognition events no longer reach a callback set by
        // registerNFCRecognition.
        webView.setNFCSilentDisconnectCallback(null)
        webView.removeCallback(ChaynsWebViewCallback.NFC_RECOGNITION)
    }

    private fun registerNFCRecognition(
        interval: Int,
        vibrate: Boolean,
        silentJSCallback: String?,
        callback: (NFCScanCardRecognitionCall.NFCRecognitionModel?) -> Unit
    ) {
        webView.setNFCRecognitionInterval(interval)
        webView.setNFCRecognitionVibrate(vibrate)
        webView.setNFCSilentDisconnectCallback(silentJSCallback)

        webView.setCallback(ChaynsWebViewCallback.NFC_RECOGNITION) {
            // Any other payload, including null, is reported as a null model.
            if (it is OnNFCCardRecognitionEvent) {
                val event = it
                callback(NFCScanCardRecognitionCall.NFCRecognitionModel(event.rfid, event.isConnected))
            } else {
                callback.invoke(null)
            }
        }
    }

    fun checkNfcEnabled(): Boolean{
        return isNFCEnabled()
    }

    private fun isNFCEnabled(): Boolean {
        // Compatibility is checked first. A null default adapter for the web view's activity then
        // gives false; otherwise the adapter's isEnabled flag decides.
        return if (isNFCAvailable()) {
            val nfcAdapter = NfcAdapter.getDefaultAdapter(webView.activity)
            null != nfcAdapter && nfcAdapter.isEnabled
        } else false
    }

    private fun isNFCAvailable(): Boolean {
        // appContext is force-unwrapped, so this throws NullPointerException if the application
        // context is not set.
        return StaticMethods.isNFCCompatible(SlitteApp.appContext!!)
    }


    override fun initFactory(): Map<Int, KFunction<*>> {
        // An id missing from this map has no handler in this factory.
        return mapOf(
            37 to ::handleSetPersonDataCallback,
            38 to ::handleSetRfidNfcCallBack,
            93 to ::handleNfcScanCardRecognitionCall,
            118 to ::checkNfcEnabled
        )
    }


}
