package com.Renrivo.android.slitte.web

import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.google.gson.JsonObject

/**
 * The app's two web dialogs: the dialog the app opens (confirm, select, ... via createWebDialog)
 * and the one a page opens for itself (createCustomWebDialog).
 */
class WebDialogWrapper private constructor() {

    private val webDialog = WebDialog(1, R.layout.web_dialog_layout)
    private val customWebDialog = WebDialog(2, R.layout.web_dialog_custom_layout)
    private val dialogs = listOf(webDialog, customWebDialog)

    val isWebDialogShown: Boolean
        @JvmName("webDialogShown") get() = dialogs.any { it.isWebDialogShown }

    fun isWebDialogShown(): Boolean = isWebDialogShown

    /** Visibility of the dialog a page opened; a hidden one keeps its place. */
    var visibility: Int
        get() = customWebDialog.webViewDialog?.visibility ?: View.GONE
        set(value) = customWebDialog.setVisibility(value)

    fun createWebDialog(activity: Activity, callback: Callback<JsonObject>, showTappBar: Boolean, blur: Boolean, fixOrientation: Boolean, dialogServerUrl: String?, dialogContent: Any?, postMessageCallback: Callback<String>?, qrCode: String?, onDialogLoaded: (() -> Unit)? = null) {
        webDialog.createWebDialog(activity, callback, showTappBar, blur, fixOrientation, dialogServerUrl, dialogContent, postMessageCallback, qrCode, onDialogLoaded)
    }

    fun createCustomWebDialog(activity: Activity, callback: Callback<JsonObject>, showTappBar: Boolean, blur: Boolean, fixOrientation: Boolean, dialogServerUrl: String?, dialogContent: Any?, postMessageCallback: Callback<String>?, qrCode: String?) {
        customWebDialog.createWebDialog(activity, callback, showTappBar, blur, fixOrientation, dialogServerUrl, dialogContent, postMessageCallback, qrCode)
    }

    /**
     * The dialog whose web view made the call closes, with its result for its caller; a call from
     * a page closes the dialog that page opened.
     */
    fun handleCloseDialogWebview(view: WebView?, dialogResult: Any?, keepOpened: Boolean) {
        (dialogs.firstOrNull { it.webViewDialog === view } ?: customWebDialog).dismissWebViewDialog(dialogResult, keepOpened)
    }

    fun dismissIfWebDialogShown(dialogResult: Any?, keepOpened: Boolean) {
        dialogs.filter { it.isWebDialogShown }.forEach { it.dismissWebViewDialog(dialogResult, keepOpened) }
    }

    fun dismissAll(dialogResult: Any?, keepOpened: Boolean) {
        dialogs.filter { !it.isDismissedOrResetted() }.forEach { it.dismissWebViewDialog(dialogResult, keepOpened) }
    }

    fun dismissWithAnimation() {
        dialogs.filter { it.isWebDialogShown }.forEach { it.dismissWithAnimation() }
    }

    /** Open callers get their default answer and the dialogs are built anew next time. */
    fun returnDefaultValueAndReset() {
        dialogs.forEach {
            it.returnDefaultValue()
            it.resetWebDialogs()
        }
    }

    fun resetWebDialogs() = dialogs.forEach { it.resetWebDialogs() }

    fun setWebViewDialogServerUrl() = dialogs.forEach { it.setWebViewDialogServerUrl() }

    fun hideShowWebDialog(show: Boolean) = dialogs.forEach { it.hideShowWebDialog(show) }

    fun checkReloadOnRenewToken() = dialogs.forEach { it.checkReloadOnRenewToken() }

    /** The tapp that was selected when the shown dialog was opened. */
    fun getCurrentTappId(): Int = (dialogs.firstOrNull { it.isWebDialogShown } ?: webDialog).currentTappId

    fun hasQrCode(qrCode: String?): Boolean = dialogs.any { it.isWebDialogShown && it.qrCode == qrCode }

    /** A page in a shown dialog that waits for this result gets it, and the scanner closes. */
    fun executeCallbackAndCloseScanner(callbackType: ChaynsWebViewCallback, result: Any?): Boolean {
        val chaynsWebView = dialogs.filter { it.isWebDialogShown }.mapNotNull { it.webViewDialog?.chaynsWebView }
                .firstOrNull { it.hasCallback(callbackType) } ?: return false
        chaynsWebView.getCallback(callbackType).callback(result)
        chaynsWebView.removeCallback(callbackType)
        SlitteActivity.getInstance()?.closeSlidingQRScanner()
        return true
    }

    internal fun setDOMReady(view: ChaynsWebView) {
        dialogs.firstOrNull { it.webViewDialog === view }?.setDOMReady()
    }

    companion object {
        private var wrapper: WebDialogWrapper? = null

        @get:JvmName("instance")
        val instance: WebDialogWrapper?
            get() = getInstance()

        @JvmStatic
        @Synchronized
        fun getInstance(): WebDialogWrapper? = wrapper ?: WebDialogWrapper().also { wrapper = it }
    }
}
