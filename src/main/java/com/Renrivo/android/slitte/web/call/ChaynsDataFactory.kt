/*
 * Connects numbered calls from a web page in the app's web view to native Android actions.
 * initFactory maps integer call ids to bound references of the handler methods here. Each handler
 * takes its context from the wrapped IChaynsWebView (its activity, its tab and its stored
 * callbacks) and either returns a value directly or answers through a supplied callback. That
 * answer may come later, after a permission prompt, an image load or a coroutine. Much of the work
 * goes to the data service, through intents built by DataIntentFactory, or to singletons such as
 * AppCacheManager, C2DMMessageManager, LoginManager and SlitteActivity.instance.
 */
package com.Renrivo.android.slitte.web.call

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup

import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.Lifecycle

import coil.Coil
import coil.request.ImageRequest
import coil.target.Target

import com.Renrivo.android.c2dm.C2DMMessageManager
import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.chayns.calls.action.general.BatteryStatusCall
import com.Renrivo.android.chayns.calls.action.general.FileUploadCall
import com.Renrivo.android.chayns.calls.action.general.PageChangeListenerCall
import com.Renrivo.android.chayns.calls.action.general.RefreshDataCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.chayns.calls.data.GlobalInformation
import com.Renrivo.android.chayns.calls.data.PushTokenInformation
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel
import com.Renrivo.android.extensions.requestStoragePermission
import com.Renrivo.android.extensions.startServiceIntent
import com.Renrivo.android.helpers.BadgeUtils
import com.Renrivo.android.helpers.FileViewHelper
import com.Renrivo.android.helpers.PackageUtils
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.Globals
import com.Renrivo.android.slitte.ImageSliderActivity
import com.Renrivo.android.slitte.IntercomThreadActivity
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.broadcast.BatteryState
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.data.model.AppCacheValue
import com.Renrivo.android.slitte.data.model.Event
import com.Renrivo.android.slitte.data.model.SliderImage
import com.Renrivo.android.slitte.events.OnDavidServerChangedEvent
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.IntercomThreadFragment
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.AppCacheManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.navigation.NormalNavigationManager
import com.Renrivo.android.slitte.privatechaynsspace.isImage
import com.Renrivo.android.slitte.privatechaynsspace.PrivateChaynsSpaceHelper
import com.Renrivo.android.slitte.service.SlitteDataService.DataIntentFactory
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.BaseChaynsWebView
import com.Renrivo.android.slitte.web.ChaynsCallsImpl
import com.Renrivo.android.slitte.web.ChaynsLocationWebView
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.renrivo.javaLogger.Log

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.reflect.KFunction

/**
 * Holds no state of its own apart from batteryInfo; everything else is read from or stored on the
 * wrapped web view, so one factory serves one web view.
 */
class ChaynsDataFactory(internal val webView: IChaynsWebView) : ChaynsCallFactory {

    /**
     * Written only by registerBatteryStatus, so reading it before that call has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var batteryInfo: BatteryStatusCall.BatteryInfo

    /**
     * Marks the web view as a chayns website before building the information; getGlobalInformation
     * also schedules the visibility check and signals DOM ready.
     */
    fun getGlobalInformationCall(): GlobalInformation {
        setIsChaynsTapp()
        return getGlobalInformation()
    }

    /**
     * Only the key PREF_AUDIO_PLAY_IN_BACKGROUND is handled, compared without case; every other
     * key is ignored without an answer.
     */
    fun setSetting(key: String, value: String) {
        if (key.equals(
                "PREF_AUDIO_PLAY_IN_BACKGROUND",
                ignoreCase = true
            )
        ) {
            // -1 stays as a sentinel when parsing fails. For example "1" stores true and "0"
            // stores false, while "2" or "abc" store nothing.
            var f = -1
            try {
                f = value.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (f == 0 || f == 1) {
                Preferences.setPreference(
                    SlitteApp.appContext,
                    "PREF_AUDIO_PLAY_IN_BACKGROUND",
                    f == 1
                )
            }
        }
    }

    fun saveEvent(
        name: String,
        location: String,
        description: String,
        startTime: Int,
        endTime: Int
    ) {
        val event = Event()
        event.name = name
        event.location = location
        event.description = description
        event.startTimeInt = startTime
        event.endTimeInt = endTime

        StaticMethods.addEventToCalendar(event, webView.activity, true)
    }

    fun updateServerData(type: Int) {
        // Type 1 or 2 requests Ticker data, 5 requests Album and 7 requests Tabs; any other number
        // yields null and starts nothing.
        val serviceIntent = when (type) {
            1, 2 -> DataIntentFactory.createDataRequestIntent(
                Globals.eDataTypes.Ticker
            )
            5 -> DataIntentFactory.createDataRequestIntent(
                Globals.eDataTypes.Album
            )
            7 -> DataIntentFactory.createDataRequestIntent(
                Globals.eDataTypes.Tabs
            )
            else -> null
        }

        serviceIntent?.let {
            // When the application context is null, no service is started.
            SlitteApp.appContext?.startServiceIntent(it)
        }
    }

    /**
     * Stores a value in the app cache, scoped to the calling tab's tappID and an access type
     * chosen from accessMode.
     */
    fun setAppCache(
        key: String,
        value: Any?,
        accessMode: Int,
        tappIds: ArrayList<Int>?
    ) {
        // A protected entry needs at least one tapp id to share with; without one the call returns
        // and stores nothing.
        if (accessMode == AppCacheManager.AppCacheType.PROTECTED.ordinal && (tappIds == null || tappIds.size == 0)) {
            return
        }

        // 1 selects PROTECTED and 2 selects PRIVATE; 0, negative numbers and anything else fall
        // back to PUBLIC.
        val type = when (accessMode) {
            1 -> AppCacheManager.AppCacheType.PROTECTED
            2 -> AppCacheManager.AppCacheType.PRIVATE
            else -> AppCacheManager.AppCacheType.PUBLIC
        }

        val cacheValue = AppCacheValue(key, webView.tab.tappID, type, tappIds, value)
        AppCacheManager.getINSTANCE(webView.activity).setValue(cacheValue)
    }

    /**
     * Uses the same accessMode mapping as setAppCache, so a value is found only with the same mode
     * and the same tappID. The callback runs synchronously and gets null when no entry exists.
     */
    fun getAppCache(key: String, accessMode: Int, callback: (Any?) -> Unit) {
        val type = when (accessMode) {
            1 -> AppCacheManager.AppCacheType.PROTECTED
            2 -> AppCacheManager.AppCacheType.PRIVATE
            else -> AppCacheManager.AppCacheType.PUBLIC
        }

        val value =
            AppCacheManager.getINSTANCE(webView.activity).getValue(key, webView.tab.tappID, type)
        callback(value?.`object`)
    }

    fun getSharingAppsCall(): ArrayList<String> {
        return getSharingApps()
    }

    /**
     * A null sharingAndroidApp means the intent is left open to any receiving app; a named package
     * is checked against the installed sharing apps first.
     */
    fun shareContentCall(
        sharingAndroidApp: String?,
        title: String?,
        text: String?,
        imageUrl: String?
    ) {
        val useSystemShare = sharingAndroidApp == null
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND

        sendIntent.setPackage(sharingAndroidApp)

        sendIntent.type =
            if (imageUrl != null) "image/*" else "text/plain"

        title?.let { sendIntent.putExtra(Intent.EXTRA_SUBJECT, it) }
        text?.let { sendIntent.putExtra(Intent.EXTRA_TEXT, it) }

        // The requested package must appear, ignoring case, in the list from getSharingApps; if
        // the list is empty or lacks it, the method returns and nothing is shared.
        if (!useSystemShare) {
            val sharingApps = getSharingApps()
            if (sharingApps.isEmpty()) {
                return
            }
            if (!sharingApps.any {
                    it.equals(
                        sharingAndroidApp,
                        ignoreCase = true
                    )
                }) {
                return
            }
            sendIntent.setPackage(sharingAndroidApp)
        }

        // The image is loaded asynchronously, and the intent is launched only once a saved file
        // path comes back; a failed load shares nothing.
        if (imageUrl != null) {
            getShareImagePath(imageUrl) { path ->
                path?.let {
                    val shareFile = File(it)
                    // The content URI uses the "<packageName>.provider" authority, matching the
                    // one used for camera output in uploadFile.
                    val shareUri = FileProvider.getUriForFile(
                        webView.activity,
                        "${webView.activity.packageName}.provider",
                        shareFile
                    )
                    sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
                    shareContent(sendIntent, useSystemShare)
                }
            }
        } else {
            shareContent(sendIntent, useSystemShare)
        }
    }

    /**
     * Asks the data service for Suffixes data for the given id; nothing starts when the
     * application context is null.
     */
    fun updateChaynsIdArea(id: Int) {
        SlitteApp.appContext?.startServiceIntent(
            DataIntentFactory.createDataRequestIntent(
                Globals.eDataTypes.Suffixes,
                id
            )
        )
    }

    /**
     * A positive number sets the badge, so 3 shows 3, while 0 or any negative number clears it.
     */
    fun handleAppIconBadgeCall(number: Int) {
        if (number > 0) {
            setBadge(number)
        } else {
            clearBadge()
        }
    }

    fun updateTapp(tappId: Int) {
        SlitteApp.appContext?.startServiceIntent(DataIntentFactory.createTappRequest(tappId))
    }

    fun uploadFile(serverUrl: String, mimeType: String, callback: (FileUploadCall.Response) -> Unit) {
        if (mimeType == "image/*") {
            webView.activity.requestStoragePermission {
                if (!it) {
                    callback(FileUploadCall.Response(null))
                    return@requestStoragePermission
                }

                // The upload URL and the FILE_CHOOSER callback are stored on the web view before
                // the chooser starts, so they are in place when the result comes back.
                webView.fileUploadServerUrl = serverUrl
                webView.setCallback(ChaynsWebViewCallback.FILE_CHOOSER) {
                    callback(FileUploadCall.Response(it))
                }

                val open =
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

                open.type = mimeType

                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                // Camera output goes to the app's external pictures directory; if that directory
                // cannot be created, the method returns without starting any picker.
                val storageDir = File(SlitteApp.appContext!!.getExternalFilesDir(
                                    Environment.DIRECTORY_PICTURES), "")

                if (!storageDir.exists()) {
                    if (!storageDir.mkdirs()) {
                        Log.e(TAG, "Failed to create directory")
                        return@requestStoragePermission
                    }
                }

                // The fixed name cache.jpg means each camera capture overwrites the previous one.
                val out = File(storageDir.path + File.separator + "cache.jpg")

                val uri = FileProvider.getUriForFile(
                    SlitteActivity.instance!!,
                    "${SlitteApp.appContext!!.packageName}.provider",
                    out
                )

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)

                // The chooser is built around the gallery pick, and the camera intent is added as
                // an initial intent, so both appear in one dialog.
                val chooserIntent = Intent.createChooser(
                    open,
                    TextStrings.ChaynsCalls.Call110.chooserTitle
                )
                chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS, arrayOf(takePictureIntent)
                )
                webView.setIsChoosePicture(true)

                // The image request code is INTENT_FILE_CHOOSER + 1, which keeps this result apart
                // from the generic picker's.
                webView.activity.startActivityForResult(chooserIntent, INTENT_FILE_CHOOSER_IMAGE)
            }
        } else {
            webView.activity.requestStoragePermission {
                if (!it) {
                    callback(FileUploadCall.Response(null))
                    return@requestStoragePermission
                }

                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.type = mimeType
                i.addCategory(Intent.CATEGORY_OPENABLE)
                // In this branch the URL and callback are stored only after the picker has
                // launched. If no activity handles ACTION_GET_CONTENT, the exception is caught and
                // the caller gets Response(null).
                try {
                    webView.activity.startActivityForResult(
                        Intent.createChooser(i, "Platzhalter"),
                        INTENT_FILE_CHOOSER
                    )
                    webView.fileUploadServerUrl = serverUrl
                    webView.setCallback(ChaynsWebViewCallback.FILE_CHOOSER) {
                        callback(FileUploadCall.Response(it))
                    }
                } catch (e: ActivityNotFoundException) {
                    callback(FileUploadCall.Response(null))
                }
            }
        }
    }

    /**
     * Returns null when there is no tab or its tappID is 0 or less; otherwise grouped
     * notifications are looked up by the tappID as a string, so tappID 42 uses "42".
     */
    fun getLastPushNotificationCall(): ArrayList<JsonPushEventModel>? {
        val tab = webView.tab
        if (tab != null && tab.tappID > 0) {
            return C2DMMessageManager.instance.getAndRemoveGroupedNotifications(tab.tappID.toString())
        }
        return null
    }

    /**
     * Marks the web view as a chayns website and always answers with null push token information.
     */
    fun handlePushDataCall(callback: (pushTokenInformation: PushTokenInformation?) -> Unit) {
        setIsChaynsTapp()
        callback.invoke(null)
    }

    /**
     * Takes a single snapshot of the battery state at call time, keeps it in batteryInfo and
     * passes it to the callback once, synchronously.
     */
    fun registerBatteryStatus(callback: (batteryInfo: BatteryStatusCall.BatteryInfo) -> Unit) {
        val batteryState = BatteryState(SlitteApp.appContext)
        val pluggedType = batteryState.pluggedType
        val voltage = batteryState.voltage
        val temperature = batteryState.temperature
        val level = batteryState.level
        val scale = batteryState.scale
        val chargingEnabled = batteryState.chargingEnabled
        val current = batteryState.current
        val statusString = batteryState.statusString

        batteryInfo = BatteryStatusCall.BatteryInfo(pluggedType, voltage, temperature, level, scale, chargingEnabled, current, statusString)
        callback.invoke(batteryInfo)
    }

    /**
     * Only a SlitteActivity host can register the listener; with any other activity the call does
     * nothing and the callback is never invoked.
     */
    fun pageChangeListener(active: Boolean, types: ArrayList<Int>, addTypes: ArrayList<Int>,removeTypes: ArrayList<Int>, callback: (pageChangeListenerResponse: PageChangeListenerCall.PageChangeListenerResponse) -> Unit) {
        val slitteActivity = webView.activity as? SlitteActivity
        slitteActivity?.setPageChangeListener(active, types, addTypes, removeTypes, Callback(callback))
    }

    /**
     * Shows downloads in the layout of the currently visible fragment, and returns early if there
     * is none. A non-null fileId selects a private-space download; otherwise both url and fileName
     * are needed.
     */
    fun downloadFile(
        url: String?,
        mimeType: String?,
        fileName: String?,
        open: Boolean,
        fileId: String?,
        useDev: Boolean
    ) {
        val navigationManager = NormalNavigationManager.INSTANCE ?: return

        val fragment = navigationManager.currentFragment

        if (fragment?.isVisible != true) {
            return
        }

        // Only these three fragment types supply a layout; any other type, or a null layout, ends
        // the call.
        val layout: ViewGroup = when (fragment) {
            is ChaynsLocationFragment -> {
                fragment.vChaynsSite as? ViewGroup
            }
            is NewURLFragment -> {
                fragment.getUrlTappFragmentLayout()
            }
            is IntercomThreadFragment -> {
                fragment.fragmentLayout as ViewGroup
            }
            else -> {
                return
            }
        } ?: return

        // The Intercom thread activity takes precedence when it is shown and at least resumed.
        // Otherwise the fragment's activity is used, and failing that SlitteActivity.instance.
        var activity: Activity? = fragment.activity ?: SlitteActivity.instance
        val intercom = IntercomThreadActivity.instance
        if (intercom != null) {
            val isAtLeastResumed = intercom.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            if (intercom.isShown && isAtLeastResumed) {
                activity = intercom
            }
        }

        activity?.let {
            val fileViewHelper = FileViewHelper(
                it,
                layout
            )

            // The private-space path needs the web view's activity to be a BaseFragmentActivity
            // and a current login token; it returns quietly without either.
            if (fileId != null) {
                if (webView.activity !is BaseFragmentActivity) {
                    return
                }
                val token = LoginManager.getInstance().currentToken ?: return

                // Runs on the main dispatcher, so the activities started below launch from the
                // main thread.
                CoroutineScope(Dispatchers.Main).launch {
                    val activity = webView.activity as BaseFragmentActivity
                    val helper = PrivateChaynsSpaceHelper(
                        activity,
                        token,
                        LoginManager.getInstance().currentPersonId!!,
                        null,
                        useDev
                    )
                    val pair = helper.downloadFile(fileId, true, open)
                    // Only a SUCCESS status with a non-null file leads on; any other result shows
                    // nothing.
                    if (pair.first == PrivateChaynsSpaceHelper.StatusTypes.SUCCESS) {
                        pair.second?.let {
                            if (open) {
                                if (it.isImage()) {
                                    val images = ArrayList<SliderImage>()
                                    val imageUri = Uri.fromFile(it).toString()
                                    images.add(SliderImage(imageUri, null, it.name, null))
                                    val intent = Intent(
                                        webView.activity,
                                        ImageSliderActivity::class.java
                                    )
                                    intent.putParcelableArrayListExtra("images", images)
                                    intent.putExtra("startIndex", 0)
                                    webView.activity.startActivity(intent)
                                } else {
                                    fileViewHelper.viewFile(
                                        it,
                                        null,
                                        it.name
                                    )
                                }
                            } else {
                                // When open is false, the file is kept and only download
                                // information is shown.
                                fileViewHelper.showDownloadInfo(it, it.name)
                            }
                        }
                    }
                }
            } else {
                // Without both url and fileName, the call does nothing; open chooses between
                // download-and-open and a plain download.
                if (url != null && fileName != null) {
                    if (open) {
                        fileViewHelper.downloadAndOpenFile(url, fileName, mimeType)
                    } else {
                        fileViewHelper.downloadFile(url, fileName, mimeType)
                    }
                }
            }
        }
    }

    /**
     * An empty id does nothing and leaves the callback uncalled. An id equal to the current
     * default server, ignoring case, only gets a message. A new id is saved, the badge socket is
     * restarted and badges are refreshed before the callback runs, and the change event is posted
     * last.
     */
    fun setLastUsedDavidServer(davidSiteId: String, callback: (returnMessage: String) -> Unit) {
        if (!davidSiteId.isNullOrEmpty()) {
            if (davidSiteId.equals(SlitteApp.getDefaultServer(), ignoreCase = true)) {
                callback.invoke("The server \"$davidSiteId\" is already the last david server.")
            } else {
                SlitteApp.setDefaultServer(davidSiteId)

                // SlitteActivity.instance is dereferenced with !!, so this path throws if that
                // activity instance is null.
                SlitteActivity.instance!!.restartBadgesSocket()
                LoginManager.getInstance().updateSmartClientBadges()

                callback.invoke("Successfully saved \"$davidSiteId\" as last david server.")

                EventBus.getInstance().post(OnDavidServerChangedEvent())
            }
        }
    }

    /**
     * Without a file name, the text after the last '/' is used: "a/b/report.pdf" gives
     * "report.pdf". A URL with no slash gives lastIndexOf -1 plus 1, which is 0, so the name is
     * the whole URL.
     */
    fun openPDF(url: String, fileName: String?) {
        var name = fileName
        if (name == null) {
            name = url.substring(url.lastIndexOf('/') + 1)
        }
        if (url.isNotEmpty()) {
            // Goes through the URL path of downloadFile with open set to true, so the PDF is
            // downloaded and then opened.
            downloadFile(url, "application/pdf", name, true, null, false)
        }
    }

    /**
     * The SHARED_ATTACHMENTS callback is registered before the share extension manager is asked to
     * check, so any attachments it finds reach this page.
     */
    fun registerShareAttachments(callback: (attachmentsAsBase64: String?) -> Unit) {
        webView.setCallback(ChaynsWebViewCallback.SHARED_ATTACHMENTS, IValueCallback<String?> {
            callback.invoke(it)
        })

        SlitteActivity.instance?.shareExtensionManager?.checkDestinationAttachments()
    }

    fun refreshData(type: Int, callback: (llType: RefreshDataCall.DATA_TYPE) -> Unit) {
        // type is a bit mask and each flag is tested on its own. With both bits set, location data
        // is requested and reported first, then user data, giving two callbacks.
        if (RefreshDataCall.DATA_TYPE.LOCATION_DATA.value and type != 0) {
            SlitteApp.appContext?.startServiceIntent(
                DataIntentFactory.createDataRequestIntent(
                    Globals.eDataTypes.LocationSettings
                )
            )
            callback.invoke(RefreshDataCall.DATA_TYPE.LOCATION_DATA)
        }
        if (type and RefreshDataCall.DATA_TYPE.USER_DATA.value != 0) {
            SlitteApp.appContext?.startServiceIntent(
                DataIntentFactory.createDataRequestIntent(
                    Globals.eDataTypes.UserSettings
                )
            )
            callback.invoke(RefreshDataCall.DATA_TYPE.USER_DATA)
        }
    }

    fun getPushNotifications(ongoing: Boolean, callback: (ArrayList<JsonPushEventModel>) -> Unit) {
        // A location web view supplies its siteId and a plain chayns web view supplies its tab's
        // tappID as a string; any other web view, or a null id, leaves the call without effect.
        val siteId = when (val wv = (webView as? ChaynsCallsImpl)?.chaynsWebView) {
            is ChaynsLocationWebView -> wv.siteId
            is ChaynsWebView -> (webView as ChaynsCallsImpl).tab?.tappID?.toString()
            else -> null
        }
        if (siteId != null) {
            val pushNotifications = C2DMMessageManager.instance.getAndRemoveGroupedNotifications(siteId)
            // Current notifications are delivered at once, with null replaced by an empty list.
            callback.invoke(pushNotifications ?: ArrayList())
            // When ongoing is true, a listener keeps delivering later notifications for this site
            // id; when it is false, any listener for that site id is removed.
            if (ongoing) {
                C2DMMessageManager.instance.addNotificationListener(siteId) {
                    callback.invoke(it ?: ArrayList())
                }
            } else {
                C2DMMessageManager.instance.removeNotificationListener(siteId)
            }
        }
    }

    /**
     * Both arguments are ignored and the call has no effect.
     */
    fun setUserLanguage(lang: String?, reloadOwnPage: Boolean) {
        // Do Nothing
    }

    fun setBadge(number: Int) {
        SlitteApp.appContext?.let { BadgeUtils.setBadge(it, number) }
    }

    fun clearBadge() {
        SlitteApp.appContext?.let { BadgeUtils.clearBadge(it) }
    }

    /**
     * Loads the image with Coil using the application context. On success the drawable is turned
     * into a bitmap, saved as shared.png among the ShareImage files, and that path is returned. On
     * error the callback gets null. The callback runs after loading finishes, not during this
     * call.
     */
    fun getShareImagePath(url: String, callback: Callback<String?>) {
        val imageLoader = Coil.imageLoader(webView.activity.applicationContext)
        val request = ImageRequest.Builder(webView.activity.applicationContext)
            .data(url)
            .target(object : Target {
                override fun onStart(placeholder: Drawable?) {
                }

                override fun onSuccess(result: Drawable) {
                    val bitmap = result.toBitmap()
                    // The fixed name means every share overwrites the previously saved share
                    // image.
                    FileManager.saveImage(
                        FileManager.getImagePath(
                            SlitteApp.appContext, FileManager.eImageTypes.ShareImage, "shared.png"
                        ), bitmap
                    )
                    callback.callback(
                        FileManager.getImagePath(
                            SlitteApp.appContext, FileManager.eImageTypes.ShareImage, "shared.png"
                        )
                    )
                }

                override fun onError(error: Drawable?) {
                    callback.callback(null)
                }
            })
            .build()
        imageLoader.enqueue(request)
    }

    fun shareContent(intent: Intent, systemShare: Boolean) {
        // Read permission is granted so the receiving app can open a FileProvider URI placed in
        // the intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        webView.activity.startActivity(intent)
    }

    private fun setIsChaynsTapp() {
        webView.setIsChaynsWebsite(true)
    }

    /**
     * Probes with a text/plain ACTION_SEND intent, so the list holds packages that accept text
     * shares; shareContentCall checks a requested package against it.
     */
    fun getSharingApps(): ArrayList<String> {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey i'am a chayns App")
        sendIntent.type = "text/plain"

        return PackageUtils.getShareAppsPackageName(webView.activity, sendIntent)
    }

    /**
     * The visibility check is posted to the main looper because views may only be changed on the
     * UI thread, so it runs after this method has already returned.
     */
    private fun getGlobalInformation(): GlobalInformation {
        Handler(Looper.getMainLooper()).post {
            // Make a hidden web view visible again unless it belongs to a web dialog
            try {
                val webView =
                    webView as ChaynsCallsImpl
                if (webView.chaynsWebView != null && !webView.chaynsWebView!!.isShown
                    && !isWebDialog
                        (webView.chaynsWebView!!)) {
                    webView.chaynsWebView!!.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // DOM ready is signalled synchronously, before the information is built.
        webView.setDOMReady()
        // If building GlobalInformation throws, the error is logged, and the !! then throws
        // NullPointerException to the caller.
        return (try {
            com.Renrivo.android.slitte.data.model.GlobalInformation(webView.tab)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "Failed to get global data")
            null
        })!!
    }

    /**
     * Only a ChaynsWebView carries the web-dialog flag; every other type, and any exception while
     * reading the flag, yields false.
     */
    private fun isWebDialog(baseChaynsWebView: BaseChaynsWebView): Boolean {
        try {
            if (baseChaynsWebView is ChaynsWebView) {
                return baseChaynsWebView.isWebDialog
            }
        } catch (e: Exception) {
            Log.w(TAG, e, "failed to check isWebDialog()")
        }
        return false
    }

    /**
     * Keys are call ids and values are bound references to this instance's handlers. The 23 ids
     * are distinct, though not listed in numeric order.
     */
    override fun initFactory(): Map<Int, KFunction<*>> {
        return mapOf(
            18 to ::getGlobalInformationCall,
            25 to ::setSetting,
            29 to ::saveEvent,
            32 to ::updateServerData,
            73 to ::setAppCache,
            74 to ::getAppCache,
            79 to ::getSharingAppsCall,
            80 to ::shareContentCall,
            92 to ::updateChaynsIdArea,
            105 to ::handleAppIconBadgeCall,
            107 to ::updateTapp,
            110 to ::uploadFile,
            224 to ::handlePushDataCall,
            119 to ::getLastPushNotificationCall,
            138 to ::registerBatteryStatus,
            240 to ::pageChangeListener,
            247 to ::downloadFile,
            250 to ::setLastUsedDavidServer,
            273 to ::openPDF,
            279 to ::registerShareAttachments,
            126 to ::refreshData,
            288 to ::getPushNotifications,
            291 to ::setUserLanguage
        )
    }

    /**
     * The two request codes, 8248 and 8249, let the upload result be told apart as the generic
     * picker or the image chooser.
     */
    companion object {
        const val INTENT_FILE_CHOOSER = 8248
        const val INTENT_FILE_CHOOSER_IMAGE = INTENT_FILE_CHOOSER + 1
        private const val TAG = "ChaynsDataFactory"
    }
}
