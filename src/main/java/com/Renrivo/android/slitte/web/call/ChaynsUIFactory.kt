/*
 * Carries a web page's requests about the screen around it to the Android activity that hosts the
 * web view. Each method looks up that activity through webView, sometimes cast to SlitteActivity,
 * BaseFragmentActivity or ComponentActivity, and does nothing when the cast fails. It then acts at
 * once, posts the work to the UI thread, or registers a listener on the web view under a
 * ChaynsWebViewCallback key so that later events reach the page. The register methods that take a
 * flag or a nullable listener remove the same key again when switched off. initFactory returns an
 * empty map.
 */
package com.Renrivo.android.slitte.web.call

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.location.LocationManagerCompat
import com.Renrivo.android.chayns.api.models.Tapp
import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.chayns.calls.action.general.GetRadioInfoCall
import com.Renrivo.android.chayns.calls.action.general.HotCardActionsCall
import com.Renrivo.android.chayns.calls.action.general.HotCardUpdatesCall
import com.Renrivo.android.chayns.calls.action.general.IsPermissionGrantedCall
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall
import com.Renrivo.android.chayns.calls.action.general.RequestPermissionCall
import com.Renrivo.android.chayns.calls.action.general.ScanDocumentCall
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall
import com.Renrivo.android.chayns.calls.action.general.ShowToast
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomHeader
import com.Renrivo.android.extensions.requestStoragePermission
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.NewPushPreferenceActivity
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.SlittePreferenceActivity
import com.Renrivo.android.slitte.documentscanner.DocumentScannerActivity
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.manager.ScreenBlinkManager
import com.Renrivo.android.slitte.utils.callbacks.ICallback
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.widgets.CustomToast
import com.google.gson.Gson
import kotlin.reflect.KFunction

/**
 * The page's calls on the screen around it (pull to refresh, wait cursor, toast, orientation, back
 * button, permissions, hot cards, bottom tapps...), done through the activity that shows [webView].
 */
class ChaynsUIFactory(val webView: IChaynsWebView, private val webviewType: WebviewType) : ChaynsCallFactory {

    /**
     * Passed with pull to refresh, the PTR query and orientation listening, so SlitteActivity can
     * tell which web view is asking.
     */
    enum class WebviewType {
        MAIN_WEBVIEW,
        CHAYNSLOCATION_WEBVIEW
    }

    /**
     * This is read again on every access, so it follows the web view's current activity. It is
     * null when that activity is not a SlitteActivity, which makes each call made through it a
     * no-op.
     */
    private val slitteActivity: SlitteActivity?
        get() = webView.activity as? SlitteActivity

    /**
     * The current tab's tappID goes along; when there is no tab, -1 is sent instead.
     */
    fun enablePTR(enabled: Boolean) {
        slitteActivity?.pullToRefresh(enabled, webviewType, webView.tab?.tappID ?: -1)
    }

    /**
     * Reports false when there is no SlitteActivity to ask.
     */
    fun getIsPtrEnabledCall(): Boolean = slitteActivity?.isPTREnabled(webviewType) ?: false

    /**
     * The system's app details screen is opened for a package: URI built from the activity's own
     * package name.
     */
    fun showAppInfo() {
        val activity = webView.activity
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }

    /**
     * When requestPermission is false, this only reports the current LOCATION state and never
     * prompts. Otherwise checkPermission supplies the result, and a refusal with showAppInfo set
     * opens the app details after the callback has run. For example, (true, true) with the user
     * denying gives callback(false) and then the settings screen.
     */
    fun geoLocationRequest(showAppInfo: Boolean, requestPermission: Boolean, callback: (Boolean) -> Unit) {
        if (!requestPermission) {
            callback(PermissionManager.PERMISSIONS.LOCATION.hasAllPermissionGranted())
            return
        }
        PermissionManager.checkPermission(webView.activity, PermissionManager.PERMISSIONS.LOCATION, false) { granted ->
            callback(granted)
            if (!granted && showAppInfo) showAppInfo()
        }
    }

    /**
     * A null listener clears REFRESH_REQUESTED. Otherwise each refresh event calls the listener,
     * and the event's value is dropped.
     */
    fun registerRefreshRequest(listener: (() -> Unit)?) {
        if (listener == null) {
            webView.removeCallback(ChaynsWebViewCallback.REFRESH_REQUESTED)
        } else {
            webView.setCallback(ChaynsWebViewCallback.REFRESH_REQUESTED, IValueCallback<Any?> { listener() })
        }
    }

    fun forceRerenderWebview() {
        slitteActivity?.forceReRenderWebview()
    }

    /**
     * Bluetooth takes its own request path, with the callback wrapped in
     * RequestPermissionCallback. Every other value is matched by its enum name to
     * PermissionManager.PERMISSIONS, so each such name must exist there, because valueOf throws
     * IllegalArgumentException otherwise.
     */
    fun requestPermission(permission: RequestPermissionCall.PERMISSIONS, callback: (Boolean) -> Unit) {
        if (permission == RequestPermissionCall.PERMISSIONS.BLUETOOTH) {
            PermissionManager.requestBluetoothPermissionsWithResult(webView.activity, callback = RequestPermissionCallback(callback))
        } else {
            PermissionManager.checkPermission(webView.activity, PermissionManager.PERMISSIONS.valueOf(permission.name), false) { callback(it) }
        }
    }

    /**
     * [activityId] is a value of SlitteActivity.ACTIVITIES.
     */
    fun startInternalActivity(activityId: Int) {
        val activity = webView.activity
        // Only the Preferences and Push ids pick a screen. Any other id returns before an intent
        // is built.
        val screen = when (activityId) {
            SlitteActivity.ACTIVITIES.Preferences.value -> SlittePreferenceActivity::class.java
            SlitteActivity.ACTIVITIES.Push.value -> NewPushPreferenceActivity::class.java
            else -> return
        }
        activity.startActivity(Intent(activity, screen))
    }

    /**
     * Returns early without a SlitteActivity. The manager is created lazily on the UI thread and
     * stored on the activity, so later calls reuse that same instance.
     */
    fun startScreenBlinker(enabled: Boolean, pattern: ArrayList<Int>?, count: Int, color: String?, callback: (Any?) -> Unit) {
        val activity = slitteActivity ?: return
        activity.runOnUiThread {
            val manager = activity.screenBlinkManager ?: ScreenBlinkManager(activity).also { activity.screenBlinkManager = it }
            manager.startScreenBlinker(enabled, pattern, count, color, callback)
        }
    }

    /**
     * Answers with the radio's state now and again on every change.
     */
    fun getRadioInfo(callback: (GetRadioInfoCall.GetRadioInfoRetValue) -> Unit) {
        // The listener is registered before the immediate answer, so changes after this point also
        // reach callback. The first answer has a null first field and PLAYING or IDLE, depending
        // on SlitteApp.isPlayStream().
        webView.setCallback(ChaynsWebViewCallback.RADIO_INFO_CHANGED, IValueCallback<GetRadioInfoCall.GetRadioInfoRetValue> { callback(it) })
        val status = if (SlitteApp.isPlayStream()) GetRadioInfoCall.PLAY_TYPE.PLAYING else GetRadioInfoCall.PLAY_TYPE.IDLE
        callback(GetRadioInfoCall.GetRadioInfoRetValue(null, status.value))
    }

    /**
     * The Kotlin lambda is wrapped in Callback for the activity. Nothing happens without a
     * SlitteActivity.
     */
    fun orientationListener(interval: Int, ongoing: Boolean, callback: (OrientationListenerCall.OrientationInfo) -> Unit) {
        slitteActivity?.orientationListener(webviewType, interval, ongoing, Callback(callback))
    }

    /**
     * When enabled, only timeout, text, progress and progressText are used. When disabled, only
     * disappearTimeout is used.
     */
    fun showWaitCursor(enabled: Boolean, timeout: Long?, text: String?, progress: Int?, progressText: String?, disappearTimeout: Long) {
        val activity = webView.activity as? BaseFragmentActivity ?: return
        if (enabled) {
            activity.showWaitCursor(timeout, text, progress, progressText)
        } else {
            activity.hideWaitCursor(disappearTimeout)
        }
    }

    /**
     * The callback, this factory and the showAppInfo flag are handed over together as one
     * StorageRequestFunction. The Int that callback receives is decided there.
     */
    fun storageRequest(showAppInfo: Boolean, callback: (Int) -> Unit) {
        webView.activity.requestStoragePermission(StorageRequestFunction(callback, this, showAppInfo))
    }

    /**
     * Opens the app's settings; true when they are left with a change (RESULT_OK).
     */
    fun openSettingsActivity(callback: (Boolean) -> Unit) {
        // Needs a ComponentActivity for its activityResultRegistry; with any other activity the
        // callback is not called.
        val activity = webView.activity as? ComponentActivity ?: return
        activity.runOnUiThread {
            // Registering on the registry with a key, rather than through
            // registerForActivityResult, is not tied to a lifecycle, so it works after the
            // activity has started. The launcher is launched at once.
            val launcher = activity.activityResultRegistry.register("openSettingsActivity", ActivityResultContracts.StartActivityForResult()) {
                callback(it.resultCode == Activity.RESULT_OK)
            }
            launcher.launch(Intent(activity, SlittePreferenceActivity::class.java))
        }
    }

    fun setBottomTapps(tapps: ArrayList<Tapp>, selectedTapp: Int, iconStyle: SetBottomTappsCall.IconStyle) {
        slitteActivity?.setBottomNavigationItems(tapps, selectedTapp, iconStyle)
    }

    /**
     * While enabled, each DISABLE_BACK_NAVIGATION event calls callback with the event value
     * dropped; disabling removes the registration.
     */
    fun disableSwipeBackGesture(callback: () -> Unit, enabled: Boolean) {
        if (enabled) {
            webView.setCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION, IValueCallback<Any?> { callback() })
        } else {
            webView.removeCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun openCommunicationActivity(
        viewId: String,
        url: String?,
        replace: Boolean,
        header: IntercomHeader?,
        shadowVisibleOnScroll: Boolean,
        onViewChange: String?,
        onBackClick: String?,
        callback: (String) -> Unit,
        customContent: Any?
    ) {
        // The close listener is set before the view opens. A null close value reaches callback as
        // an empty string.
        webView.setCallback(ChaynsWebViewCallback.CLOSE_COMMUNICATION_VIEW, IValueCallback<Any?> { callback(it?.toString() ?: "") })
        val bundle = Bundle()
        bundle.putString("VIEW_ID", viewId)
        bundle.putString("VIEW_URL", url)
        bundle.putString("ON_VIEW_CHANGE", onViewChange)
        // Gson turns customContent into a JSON string so that it fits in the Bundle; null stays
        // null.
        bundle.putString("CUSTOM_CONTENT", customContent?.let { Gson().toJson(it) })
        bundle.putParcelable("INTERCOM_HEADER", header)
        // slitteActivity is read once to post the work and again inside it, so nothing starts if
        // the activity has changed type in between.
        slitteActivity?.runOnUiThread { slitteActivity?.startIntercomActivity(bundle) }
    }

    /**
     * enabled: the permission is granted; activated: location or Bluetooth is switched on.
     */
    internal fun isPermissionGranted(
        permission: IsPermissionGrantedCall.PERMISSIONS,
        callback: (IsPermissionGrantedCall.IsPermissionGrantedCallResponse) -> Unit
    ) {
        val context = webView.activity
        val response = when (permission) {
            IsPermissionGrantedCall.PERMISSIONS.LOCATION -> IsPermissionGrantedCall.IsPermissionGrantedCallResponse(
                PermissionManager.PERMISSIONS.LOCATION.hasAllPermissionGranted(),
                LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            )
            // Activated is true only when the Bluetooth service, its adapter and isEnabled all
            // check out, so a device without an adapter reports false. For location,
            // LocationManagerCompat decides.
            IsPermissionGrantedCall.PERMISSIONS.BLUETOOTH -> IsPermissionGrantedCall.IsPermissionGrantedCallResponse(
                PermissionManager.PERMISSIONS.BLUETOOTH.hasAllPermissionGranted(),
                (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.isEnabled == true
            )
        }
        callback(response)
    }

    /**
     * [callback] and [onCloseCallback] name the page's functions for a click and for closing.
     */
    fun showToast(
        title: String?,
        description: String?,
        linkText: String?,
        icon: String?,
        type: ShowToast.ToastTypes,
        showDurationBar: Boolean,
        showCloseIcon: Boolean,
        permanent: Boolean,
        show: Boolean,
        duration: Long,
        callback: String?,
        onCloseCallback: String?
    ) {
        // The whole toast call runs on the UI thread. With show false, the current toast is
        // destroyed and all other arguments are ignored.
        val activity = webView.activity
        activity.runOnUiThread {
            if (!show) {
                CustomToast.destroyToast(activity)
                return@runOnUiThread
            }
            // Each non-null function name becomes an action that calls callJavascript; a null name
            // gives no action for that event.
            CustomToast.show(activity, title, description, linkText, type, showCloseIcon, permanent, duration,
                callback?.let { { callJavascript(it) } }, onCloseCallback?.let { { callJavascript(it) } })
        }
    }

    private fun callJavascript(function: String) {
        // For example, the name onClose becomes "if (onClose != undefined) { onClose(); }". It is
        // posted to the web view, and the evaluation result is ignored.
        webView.post { webView.evaluateJavascript("if ($function != undefined) { $function(); }", null) }
    }

    fun scanDocument(uploadToPrivateChaynsSpace: Boolean, directExport: ScanDocumentCall.DirectExport?, callback: (String) -> Unit) {
        // Works only from a BaseFragmentActivity. The callback is cast so that launchWithUpload
        // can pass it a String?.
        val activity = webView.activity as? BaseFragmentActivity ?: return
        @Suppress("UNCHECKED_CAST")
        DocumentScannerActivity.launchWithUpload(activity, uploadToPrivateChaynsSpace, directExport, callback as (String?) -> Unit)
    }

    /**
     * 1 portrait, 2 landscape, 3 reverse portrait, 4 reverse landscape (as OrientationListenerCall
     * numbers them), anything else lets the device decide.
     */
    fun handleSetScreenOrientationCall(orientation: Int) {
        // An unmatched number such as 0 maps to UNSPECIFIED, which releases any earlier
        // orientation lock.
        webView.activity.requestedOrientation = when (orientation) {
            OrientationListenerCall.Orientation.PORTRAIT.value -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            OrientationListenerCall.Orientation.LANDSCAPE.value -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            OrientationListenerCall.Orientation.REVERSE_PORTRAIT.value -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            OrientationListenerCall.Orientation.REVERSE_LANDSCAPE.value -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    fun handleUpdateFloatingActionButton(
        enabled: Boolean,
        color: String?,
        textColor: Int,
        text: String?,
        url: String?,
        icon: String?,
        progress: UpdateFloatingActionButtonCall.Progress?,
        position: UpdateFloatingActionButtonCall.FAB_POSITION,
        margin: Int,
        dialogContent: String?,
        callback: () -> Unit
    ) {
        // Runs on the UI thread. When enabled is false, all other arguments are ignored and the
        // button is hidden. The Kotlin callback is adapted to ICallback for showFabButton.
        webView.activity.runOnUiThread {
            if (enabled) {
                webView.showFabButton(color, textColor, text, url, icon, progress, position, margin, object : ICallback {
                    override fun callback() = callback()
                }, dialogContent)
            } else {
                webView.hideFabButton()
            }
        }
    }

    fun hotCardsActions(action: HotCardActionsCall.ActionType) {
        slitteActivity?.hotCardsAction(action)
    }

    /**
     * HEIGHT: the hot cards' height on each change; APPEVENT: the cards' events (menu pressed).
     */
    fun hotCardUpdates(callback: (Any) -> Unit, action: HotCardUpdatesCall.ActionType) {
        // APPEVENT and STATUS both map to HOTCARD_EVENT. The when is used as an expression over
        // the enum, so any new ActionType must be mapped here before the code compiles.
        val type = when (action) {
            HotCardUpdatesCall.ActionType.HEIGHT -> ChaynsWebViewCallback.HOTCARD_HEIGHT
            HotCardUpdatesCall.ActionType.APPEVENT, HotCardUpdatesCall.ActionType.STATUS -> ChaynsWebViewCallback.HOTCARD_EVENT
        }
        webView.setCallback(type, IValueCallback<Any> { callback(it) })
    }

    fun onBackButtonPressed() {
        // Going through the OnBackPressedDispatcher lets any registered back callbacks handle the
        // press before the default back behaviour.
        val activity = webView.activity as? ComponentActivity ?: return
        activity.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    }

    /**
     * While enabled, each BACK_BUTTON event calls callback with the event value dropped.
     */
    fun registerBackButtonClick(enabled: Boolean, callback: () -> Unit) {
        if (enabled) {
            webView.setCallback(ChaynsWebViewCallback.BACK_BUTTON, IValueCallback<Any?> { callback() })
        } else {
            webView.removeCallback(ChaynsWebViewCallback.BACK_BUTTON)
        }
    }

    /**
     * A null callback removes ADMIN_SWITCH; otherwise the callback receives the Int value carried
     * by each event.
     */
    fun registerSetAdminSwitch(callback: ((Int) -> Unit)?) {
        if (callback == null) {
            webView.removeCallback(ChaynsWebViewCallback.ADMIN_SWITCH)
        } else {
            webView.setCallback(ChaynsWebViewCallback.ADMIN_SWITCH, IValueCallback<Int> { callback(it) })
        }
    }

    fun setKeepScreenOn(keepOn: Boolean) {
        // The flag is applied to the web view itself on the UI thread.
        webView.activity.runOnUiThread { webView.setKeepScreenOn(keepOn) }
    }

    fun toggleTitleImage(hide: Boolean) {
        // Nothing happens when the web view has no tab.
        webView.tab?.setHideTitleImage(hide)
    }

    /**
     * No action number of the app leads to these calls, so none is mapped.
     */
    override fun initFactory(): Map<Int, KFunction<*>> = emptyMap()
}
