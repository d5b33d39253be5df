/*
 * Carries out page requests that act on the app's screens, through the IChaynsWebView it is built
 * with. webView.activity serves as host for intents, permission prompts and UI-thread work, while
 * slitteActivity narrows it to the main screen when the host is one. Many methods post to the main
 * screen on its UI thread; others start activities (image slider, video player, internal web
 * views) or delegate to shared objects such as SubTappManager, EventBus and
 * ChaynsScreenRecordingFactory. Site opening and screenshot saving move to IO coroutines.
 * initFactory registers only two methods by call number, each wrapped in a bound
 * function-reference class.
 */
package com.Renrivo.android.slitte.web.call

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Base64
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.Lifecycle
import coil.Coil
import coil.request.ImageRequest
import com.Renrivo.android.chayns.api.models.Tapp as ApiTapp
import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall
import com.Renrivo.android.chayns.calls.action.general.ScreencastCall
import com.Renrivo.android.chayns.calls.action.general.ScreenshotCall
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall
import com.Renrivo.android.chayns.calls.data.Tapp
import com.Renrivo.android.extensions.requestStoragePermission
import com.Renrivo.android.helpers.ShortcutBuilder
import com.Renrivo.android.helpers.SlitteURLHelper
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.ExclusiveActivity
import com.Renrivo.android.slitte.FullScreenVideoActivity
import com.Renrivo.android.slitte.ImageSliderActivity
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.WebActivity
import com.Renrivo.android.slitte.data.model.SliderImage
import com.Renrivo.android.slitte.data.model.SubTapp
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.manager.SubTappManager
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import java.net.URL
import kotlin.jvm.internal.Ref
import kotlin.reflect.KFunction

/**
 * The page's calls that open or change something: tapps and sub tapps, sites, internal and external
 * URLs, pictures, videos, shortcuts, the smart client, screenshots and screencasts.
 */
class ChaynsUIActionFactory(internal val webView: IChaynsWebView) : ChaynsCallFactory {

    companion object {
        const val TAG = "ChaynsUIActionFactory"

        /** Request code of the internal URL views (WebActivity, ExclusiveActivity). */
        const val INTERNAL_URL_CLOSE_RESULT = 1003

        /**
         * Drawables without an intrinsic size report -1, and a bitmap needs positive sides, so
         * coerceAtLeast(1) turns that case into a 1 by 1 bitmap.
         */
        fun drawableToBitmap(drawable: Drawable): Bitmap =
            drawable.toBitmap(drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1))
    }

    /**
     * Null when the host is another activity, such as WebActivity; calls that go through it then
     * do nothing.
     */
    private val slitteActivity: SlitteActivity?
        get() = webView.activity as? SlitteActivity

    /**
     * The first non-null selector wins, in the order id, internal name, show name, position. With
     * id 5 and an internal name both set, the tapp is selected by id; with all four null no event
     * is posted.
     */
    @Suppress("UNUSED_PARAMETER")
    fun handleSelectTappCall(id: Int?, internalName: String?, showName: String?, position: Int?, tapp: ApiTapp?, params: String) {
        val event = when {
            id != null -> OnSelectTapEvent(id, params, OnSelectTapEvent.TapEventType.TAPPID, false)
            internalName != null -> OnSelectTapEvent(internalName, params, true, OnSelectTapEvent.TapEventType.NAME)
            showName != null -> OnSelectTapEvent(showName, params, true, OnSelectTapEvent.TapEventType.TEXT)
            position != null -> OnSelectTapEvent(position, params, OnSelectTapEvent.TapEventType.POSITION, false)
            else -> return
        }
        EventBus.getInstance().post(event)
    }

    /**
     * The id falls back to the tab of this web view; with neither, nothing happens. Closing
     * removes the fragment on the main screen's UI thread, removing drops it from SubTappManager,
     * and the two flags act independently.
     */
    fun closeOrRemoveSubTapp(remove: Boolean, close: Boolean, tappId: Int?) {
        val id = tappId ?: webView.tab?.tappID ?: return
        if (close) slitteActivity?.let { it.runOnUiThread { it.removeFragment(id) } }
        if (remove) SubTappManager.getINSTANCE().removeSubTapp(id)
    }

    fun createOrUpdateSubTapp(tapp: Tapp) {
        SubTappManager.getINSTANCE().addSubTapp(SubTapp(tapp))
    }

    /**
     * The custom domain is normalised on the calling thread, and the site is then opened by
     * openChaynsWebTappBody on an IO coroutine.
     */
    fun openChaynsWebTapp(
        siteId: String?,
        color: String?,
        colorMode: Int,
        tappIdUrl: String?,
        title: String?,
        noPushCheck: Boolean,
        login: Boolean?,
        param: String?,
        customDomain: String?
    ) {
        val checkedCustomDomain = customDomain?.let { checkCustomDomain(it) }
        // Site id and tapp path are joined directly, so tappIdUrl must bring its own leading
        // slash; a missing part adds nothing.
        val url = "https://sites.example/" + (siteId ?: "") + (tappIdUrl ?: "")
        CoroutineScope(Dispatchers.IO).launch {
            openChaynsWebTappBody(siteId, checkedCustomDomain, url, param, title, color, colorMode, noPushCheck, login, tappIdUrl, param, false)
        }
    }

    /**
     * A custom domain is a host only; an URL given instead is cut to its host (and logged).
     */
    private fun checkCustomDomain(customDomain: String): String? = try {
        val cUrl = URL(if (customDomain.contains("://")) customDomain else "https://$customDomain")
        // A bare host has an empty path and no query and is returned without scheme. Anything with
        // a path, even a trailing "/", or a query raises the warning and is cut to its host, e.g.
        // "a.b/c" becomes "a.b".
        if (cUrl.path.isNullOrEmpty() && cUrl.query == null) customDomain.substringAfter("://") else {
            // The warning gets the current page address when the web view is an android WebView.
            CustomDomainWarning((webView as? android.webkit.WebView)?.url ?: "", customDomain, cUrl).invoke()
            cUrl.host
        }
    } catch (e: Exception) {
        null
    }

    /**
     * Shows the site in the main screen's site view, once that screen is in front.
     */
    internal fun launchChaynsWebTapp(extras: Bundle) {
        // With no main screen nothing happens. A resumed main screen shows the site at once;
        // otherwise ResumeObserver keeps the extras, and REORDER_TO_FRONT brings the running
        // instance forward instead of starting another.
        val activity = SlitteActivity.instance ?: return
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            activity.createChaynsSiteView(extras)
        } else {
            activity.lifecycle.addObserver(ResumeObserver(extras))
            webView.activity.startActivity(Intent(webView.activity, SlitteActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
        }
    }

    fun changeBottomMenuItemIcon(tappId: Int, icon: String) {
        slitteActivity?.let { it.runOnUiThread { it.changeBottomMenuItemIcon(tappId, icon) } }
    }

    fun openPhoneSettings() {
        PermissionManager.openPhoneSettings(webView.activity, true)
    }

    /**
     * A picture of the screen as base64 JPEG; saved in the gallery too when asked (and allowed).
     */
    fun screenshot(saveInGallery: Boolean, callback: (ScreenshotCall.Result) -> Unit) {
        // Runs on the UI thread because views may only be drawn there. A root view with no layout
        // yet has width 0, so createBitmap throws and STATUS_FAILED is reported with an empty
        // image.
        val activity = webView.activity
        activity.runOnUiThread {
            val bitmap = try {
                val view = activity.window.decorView.rootView
                Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(android.graphics.Canvas(it)) }
            } catch (e: Exception) {
                callback(ScreenshotCall.Result(ScreenshotCall.Result.STATUS_FAILED, ScreenshotCall.Result.STATUS_NOT_EXECUTED, ""))
                return@runOnUiThread
            }
            // JPEG at quality 90, and NO_WRAP keeps the base64 text free of line breaks.
            val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            val base64Img = Base64.encodeToString(bytes, Base64.NO_WRAP)
            if (!saveInGallery) {
                callback(ScreenshotCall.Result(ScreenshotCall.Result.STATUS_OK, ScreenshotCall.Result.STATUS_NOT_EXECUTED, base64Img))
                return@runOnUiThread
            }
            // The gallery outcome and the image are reported together through
            // ScreenshotResultCallback once the save finishes.
            val result = ScreenshotResultCallback(callback, ScreenshotCall.Result.STATUS_OK, base64Img)
            val save = SaveBitmapInGalleryCallback({ result.invoke(it) }, "screenshot_${System.currentTimeMillis()}.jpg", bitmap)
            // The save runs only after the permission answer, on an IO coroutine, and gets the
            // grant flag to decide what to do.
            activity.requestStoragePermission { granted -> CoroutineScope(Dispatchers.IO).launch { save.invoke(granted) } }
        }
    }

    /**
     * Starts (recording) or stops the screen recording; a stopped one is saved and uploaded as asked.
     */
    fun screencast(
        callback: (ScreencastCall.Result) -> Unit,
        recording: Boolean,
        saveInGallery: Boolean,
        microphoneEnabled: Boolean,
        uploadUrl: String,
        formParameterName: String?
    ) {
        // The recorder is shared, so a recording started from one view can be stopped from
        // another. Starting needs the main screen, taken from the host or else
        // SlitteActivity.instance; stopping accepts any host as Context.
        val factory = ChaynsScreenRecordingFactory.getInstance()
        if (recording) {
            val activity = slitteActivity ?: SlitteActivity.instance
            if (activity == null) {
                callback(ScreencastCall.Result(ScreencastCall.Result.Status.FAILED_START_RECORDING, "no main screen"))
                return
            }
            factory.startRecording(activity, microphoneEnabled, callback)
        } else {
            factory.stopRecording(webView.activity, saveInGallery, uploadUrl, formParameterName, callback)
        }
    }

    fun selectSmartClient(siteId: String, folderId: String?, mailId: String?, type: String?) {
        // Unlike selectSmartClientEntry below, this one switches to the main screen's UI thread
        // first.
        slitteActivity?.let { it.runOnUiThread { it.openEmail(siteId, folderId, mailId, type) } }
    }

    fun selectSmartClientEntry(entry: String) {
        slitteActivity?.selectSmartClientEntry(entry)
    }

    fun showImageViewer(startIndex: Int, urls: ArrayList<String?>?, items: ArrayList<ShowPictureCall.PictureItem?>?) {
        // Plain URLs come first, then items, with nulls dropped: urls [a, null] and items [b] give
        // [a, b], and startIndex counts within that joined list.
        val images = ArrayList<SliderImage>()
        urls?.filterNotNull()?.forEach { images.add(SliderImage(it)) }
        items?.filterNotNull()?.forEach { images.add(SliderImage(it.url, it.description, it.title, it.dataUrl, it.preventCache)) }
        val activity = webView.activity
        val intent = Intent(activity, ImageSliderActivity::class.java)
        intent.putParcelableArrayListExtra("images", images)
        intent.putExtra("startIndex", startIndex)
        activity.startActivity(intent)
    }

    /**
     * With [checkForChaynsSite] an address of a chayns site opens the site in the app.
     */
    fun openExternalUrl(url: String, inAppBrowser: Boolean, checkForChaynsSite: Boolean) {
        // The in-app browser uses a custom tab; otherwise a system view intent with NEW_TASK opens
        // the address.
        val open = {
            if (inAppBrowser) {
                SlitteApp.openCustomTabIntent(webView.activity, false, url)
            } else {
                webView.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        if (!checkForChaynsSite) {
            webView.activity.runOnUiThread(open)
            return
        }
        // The checker returns a destination address. When it starts with the app's own scheme,
        // compared case-insensitively, and has a siteId, the site opens in the app: tappId 12
        // becomes path "/tapp/index/12". Any other destination opens as a normal link.
        SlitteURLHelper.isChaynsSite(url, IValueCallback { destination ->
            val siteId = Uri.parse(destination).getQueryParameter("siteId")
            val tappIdUrl = Uri.parse(destination).getQueryParameter("tappId")?.let { "/tapp/index/$it" }
            if (destination.lowercase().startsWith("chayns-6002108989://") && siteId != null) {
                openChaynsWebTapp(siteId, null, 0, tappIdUrl, null, false, null, null, null)
            } else {
                webView.activity.runOnUiThread(open)
            }
        })
    }

    fun showVideo(url: String) {
        val activity = webView.activity
        activity.startActivity(Intent(activity, FullScreenVideoActivity::class.java).putExtra(FullScreenVideoActivity.INTENT_EXTRA_URL, url))
    }

    fun vibrate(pattern: LongArray) {
        // No vibrator service means no vibration; repeat index -1 plays the waveform once.
        val vibrator = webView.activity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1))
    }

    /**
     * Opens [url] in the app's own view; what it hands back on closing goes to [callback].
     */
    @Suppress("UNUSED_PARAMETER")
    fun openInternalURL(
        url: String,
        title: String?,
        exclusiveView: Boolean,
        type: ShowInternalURL.TYPE,
        animation: ShowInternalURL.ANIMATION,
        callback: (String?) -> Unit,
        openInApp: Boolean,
        chayns: Boolean,
        sendAuth: Boolean
    ) {
        val activity = webView.activity
        // Without openInApp the address goes to the system viewer, and no close callback is
        // registered.
        if (!openInApp) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            return
        }
        // Registered before the view starts so that the value sent back on closing reaches
        // callback.
        webView.setCallback(ChaynsWebViewCallback.CLOSE_INTERNAL, IValueCallback<String?> { callback(it) })
        val intent = Intent(activity, if (exclusiveView) ExclusiveActivity::class.java else WebActivity::class.java)
        intent.putExtra("INTENT_EXTRA_URL_EXTERN", url)
        intent.putExtra("INTENT_EXTRA_TITLE", title)
        intent.putExtra(WebActivity.INTENT_EXTRA_CHAYNS, chayns)
        intent.putExtra(WebActivity.INTENT_EXTRA_SEND_AUTH, sendAuth)
        // The request code lets the result from either activity be matched as an internal view
        // closing.
        activity.startActivityForResult(intent, INTERNAL_URL_CLOSE_RESULT)
    }

    /**
     * Hands [data] back to the view that opened this internal view and, with [close], closes it.
     */
    fun closeInternalUrl(data: CloseInternalURLCall.CloseInternalURLCallData, close: Boolean) {
        // Only a BaseFragmentActivity host can carry the result. The data is set before finish, so
        // it is in place when the view closes.
        val activity = webView.activity as? BaseFragmentActivity ?: return
        activity.setChaynsCallResultData(data)
        if (close) activity.runOnUiThread { activity.finish() }
    }

    /**
     * The shortcut's icon: [base64Image] as picture, or loaded when it is an address, else the app's.
     */
    fun handleCreateTappShortcut(name: String, url: String?, siteId: String?, tappId: Int?, targetUri: String?, base64Image: String?) {
        val activity = webView.activity
        // targetUri is preferred over url; with both null the shortcut gets no uri.
        val uri = (targetUri ?: url)?.let { Uri.parse(it) }
        val appIcon = activity.applicationInfo.loadIcon(activity.packageManager)
        // An icon given as an address is loaded asynchronously by Coil, and its target creates the
        // shortcut, so this path returns right away.
        if (base64Image != null && base64Image.startsWith("http")) {
            val request = ImageRequest.Builder(activity).data(base64Image)
                .target(ChaynsUIActionFactoryCreateShortcutTarget(base64Image, Ref.ObjectRef(), appIcon, Ref.ObjectRef<String?>().apply { element = siteId },
                    tappId, Ref.ObjectRef<Uri?>().apply { element = uri }, Ref.ObjectRef<String?>().apply { element = name }, siteId, tappId, uri, name))
                .listener(ChaynsUIActionFactoryCreateShortcutListener(base64Image))
                .build()
            Coil.imageLoader(activity).enqueue(request)
            return
        }
        val icon = try {
            // A data URI keeps only the text after "base64,"; without that marker the whole string
            // is decoded. Invalid base64 throws and undecodable bytes give a null bitmap; either
            // way the app icon is used.
            base64Image?.let { Base64.decode(it.substringAfter("base64,"), Base64.DEFAULT) }?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        } catch (e: Exception) {
            null
        } ?: drawableToBitmap(appIcon)
        ShortcutBuilder.createShortcut(siteId, tappId, uri, icon, name)
    }

    /**
     * Maps the external link (9) and the site link (142); the other calls here have no number.
     */
    override fun initFactory(): Map<Int, KFunction<*>> = mapOf(
        9 to ChaynsUIActionFactoryOpenExternalUrlReference(this),
        142 to ChaynsUIActionFactoryOpenChaynsWebTappReference(this)
    )
}
