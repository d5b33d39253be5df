package com.Renrivo.android.slitte

import android.app.ActivityManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.hardware.SensorEventListener
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.ImageView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.Renrivo.android.chayns.calls.action.general.HotCardUpdatesCall
import com.Renrivo.android.slitte.components.AccountsMenu
import com.Renrivo.android.slitte.components.CustomBottomNavigationView
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.hotcards.HotCard
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.manager.WebSocketManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogstashData
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.math.absoluteValue
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray

class SlitteActivity : BaseFragmentActivity(),
        BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface,
        BaseFragmentActivity.IActivityResult,
        IChaynsWebView.AdContainerListener,
        SensorEventListener,
        KeyboardHeightObserver {

    companion object {
        internal val TAG = SlitteActivity::class.java.simpleName
    }

    private var qrScannerJSONParam: Any? = null
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    private var mCameraPhotoPath: String? = null
    private var davidBadges: String = ""

    /** weak references of the open tapp fragments */
    private val fragList: MutableList<WeakReference<NewURLFragment>> = ArrayList()

    /** tapp ids to be preloaded */
    private var preLoadPageCheck: ArrayList<Int> = ArrayList()

    internal var isDavidMenuVisible = false
    internal var davidMenuCustomView: CustomBottomNavigationView? = null

    private var customBottomNavigationView: CustomBottomNavigationView? = null

    private var headerLogo: ImageView? = null

    private var accountsMenu: AccountsMenu? = null

    internal fun startSelectContentActivity(filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams) {

        // cancel a still pending file chooser request
        if (mFilePathCallback != null) {
            // Passing null tells the WebView that the earlier request ended without files before
            // its callback is replaced.
            mFilePathCallback!!.onReceiveValue(null)
        }

        mFilePathCallback = filePathCallback

        val takePictureIntent: Intent?

        var camera: Intent? = null

        var checkGalleryAccess = false

        var checkCameraAccess = false

        var uri: Uri? = null

        val listAcceptedTypes = ArrayList<String>(listOf(*fileChooserParams.acceptTypes))

        // Records whether the accept list is empty, counted before blank entries are removed; it
        // is reused below for the camera decision.
        checkCameraAccess = listAcceptedTypes.size == 0

        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)

        takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // Kotlin's remove(element) drops only the first blank entry; further blanks stay in the
        // list.
        listAcceptedTypes.remove("")

        for (type in listAcceptedTypes) {
            if (type.contains("img/")) checkGalleryAccess = true
            if (type.contains("image/")) checkGalleryAccess = true
            if (type.contains("*/")) checkGalleryAccess = true

            if (checkGalleryAccess) break
        }

        // camera only for a non-empty accept list that allows images
        checkCameraAccess = !checkCameraAccess && checkGalleryAccess

        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentSelectionIntent.type = "*/*"

        if (listAcceptedTypes.size == 0) {
            contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("*/*"))
        } else {
            // Passes the unfiltered acceptTypes, so any blank entries still reach the picker here.
            contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.acceptTypes)
        }

        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

        if (takePictureIntent.resolveActivity(packageManager) != null && checkCameraAccess) {

            try {
                // An empty ContentValues row gives a fresh MediaStore image URI for the camera to
                // write into; any failure leaves uri null and the chooser then offers no camera.
                uri = contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        ContentValues())
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e(TAG, ex, "Unable to create Image File")
                uri = null
            }

            if (uri != null) {
                // Holds the content URI string, not a file system path.
                mCameraPhotoPath = uri.toString()
                // "output" is the value of MediaStore.EXTRA_OUTPUT, so the photo is written to the
                // inserted URI.
                takePictureIntent.putExtra("output", uri)
                camera = takePictureIntent
            }
        }

        // The camera is offered as an extra entry next to the GET_CONTENT picker; with no camera
        // this is an empty array.
        val contentSelectionIntents = if (camera != null)  arrayOf<Parcelable>(camera) else arrayOf()

        val chooserIntent = Intent(Intent.ACTION_CHOOSER)

        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, contentSelectionIntents)

        // 16 is the request code of the file chooser result
        if (IntercomThreadActivity.getInstance() != null && IntercomThreadActivity.getInstance() !!.isShown) {
            IntercomThreadActivity.getInstance()?.startActivityForResult(chooserIntent, 16)
        } else {
            startActivityForResult(chooserIntent, 16)
        }
    }

    fun updateSmartClientBadges(badgesText: String) {
        davidBadges = badgesText
        val customView = davidMenuCustomView?.getMenuItemAt(0)
        // This is null when the smart client tapp is not a bottom tab, which is the same test
        // isSmartClientInBottomTab uses.
        val item = customBottomNavigationView?.getMenuItemByTabId(resources.getInteger(R.integer.david3_tappid))
        // The badge text is shown in exactly one place, either the David menu item or the bottom
        // tab, and the other one is cleared.
        if (isDavidMenuVisible) {
            runOnUiThread { customView?.setBadge(badgesText, null) }
            runOnUiThread { item?.setBadge("", null) }
        } else {
            runOnUiThread { item?.setBadge(badgesText, null) }
            runOnUiThread { customView?.setBadge("", null) }
        }
    }

    fun isSmartClientInBottomTab(): Boolean {
        return customBottomNavigationView?.getMenuItemByTabId(resources.getInteger(R.integer.david3_tappid)) != null
    }

    fun connectBadgesSocket() {
        Handler(Looper.getMainLooper()).post {
            // The null check keeps repeated calls from opening a second connection; the check runs
            // on the main thread.
            if (WebSocketManager.getInstance().mWebSocket == null) {
                WebSocketManager.getInstance().startWebSocketConnection()
            }
        }
    }

    fun restartBadgesSocket() {
        Handler(Looper.getMainLooper()).post { WebSocketManager.getInstance().restartWebsocketConnection() }
    }

    fun closeBadgesSocket() {
        Handler(Looper.getMainLooper()).post { WebSocketManager.getInstance().closeWebSocketConnection(null) }
    }

    fun removeAddJsonParams() {
        qrScannerJSONParam = null
    }

    fun openAppRating(): Boolean {
        // Without Play Services no intent is started.
        if (!SlitteApp.isGooglePlayServicesAvailable()) {
            return false
        }

        val packageName = this.packageName
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
        // This pins the intent to the Play Store app; if it is missing, startActivity throws and
        // the method returns false.
        intent.setPackage("com.android.vending")
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)

        try {
            startActivity(intent)
            return true
        } catch (e: Exception) {
            Log.v(TAG, e)
            return false
        }
    }

    private fun getTappPreload() {
        val okHttpClient = OkHttpClient()
        okHttpClient.dispatcher().cancelAll()
        val responseCallback: Callback = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w(TAG, e, "getTappPreload onFailure Failure")
            }


            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // Runs on an OkHttp background thread. Ids are appended and never cleared, so a
                // repeated call adds duplicates; for a body of [3,7], ids 3 and 7 are added. A
                // non-integer entry stops the loop but keeps the ids added before it.
                try {
                    if (response.isSuccessful && response.body() != null) {
                        val result = response.body()!!.string()

                        val jArr = JSONArray(result)
                        val length = jArr.length()

                        for (i in 0 until length) {
                            preLoadPageCheck.add(jArr.getInt(i))
                        }

                    }
                } catch (e: Exception) {
                    Log.e(TAG, e, "getTappPreload onResponse Failure")

                }
            }

        }

        // The path segment is the locationid integer resource.
        val request = Request.Builder().url("https://api.example/v0.5/" + SlitteApp.getAppContext()!!.getResources().getInteger(com.Renrivo.android.slitte.R.integer.locationid) + "/TappPreload")
                .header("User-Agent", SlitteApp.userAgent)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Connection", "Keep-Alive")
                .header("Keep-Alive", "timeout=10").build()

        val call = okHttpClient.newCall(request)
        call.enqueue(responseCallback)
    }

    fun setChaynsIconColor(color: Int) {
        runOnUiThread {
            if (headerLogo != null) {
                // SRC_ATOP tints only the logo's opaque pixels and keeps its transparency.
                headerLogo!!.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
            }
        }
    }

    /**
     * Each read queries the system and returns a new MemoryInfo.
     */
    private val availableMemory: ActivityManager.MemoryInfo get() {
        val activityManager =
                getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val memoryInfo = ActivityManager.MemoryInfo()

        activityManager.getMemoryInfo(memoryInfo)

        return memoryInfo
    }

    private fun killFragments() {
        // Fragments are freed only while the app is in the background.
        if (SlitteApp.isAppForeground()) {
            return
        }

        try {
            for (mWeakRef in fragList) {
                // The fragment tag is parsed as a tapp id; the current tapp's fragment is kept. A
                // non-numeric tag throws, lands in the catch below, and fragList is then left
                // uncleared.
                if (mWeakRef.get()?.tag?.toInt() != TabManager.INSTANCE.currentTappId) {
                    mWeakRef.get()?.webView
                            ?.let { clearWebView(it) }

                    mWeakRef.get()?.tag?.toInt()?.let { navigationManager.removeFragment(it) }
                }
            }
            // All references are dropped, including the one to the kept fragment.
            fragList.clear()
            Log.i(TAG, "Killing all fragments except the last one and smart client", LogstashData().setPersonId(LoginManager.getInstance().currentPersonId ?: "null"))
        } catch (e: Exception) {
            Log.e(TAG, "Killing all fragments crashes: $e", LogstashData().setPersonId(LoginManager.getInstance().currentPersonId ?: "null"))
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        // memory logging is limited to hockeyapp and debug builds
        if ("release".contains("hockeyapp") || "release".contains("debug")) {
            val logstashData = LogstashData()

            if (LoginManager.getInstance().currentPersonId != null) {
                logstashData.setPersonId(LoginManager.getInstance().personID!!)
            } else {
                logstashData.add("PersonId", null)
            }

            logstashData.add("memoryLevel", level)
            logstashData.add("availableMemory", availableMemory)
            logstashData.add("device", SlitteApp.getDeviceName())

            when (level) {
                TRIM_MEMORY_RUNNING_MODERATE -> {
                    logstashData.add("message", "TRIM_MEMORY_RUNNING_MODERATE - Beginning to run low on memory")
                    Log.i(TAG, "onTrimMemory", logstashData)
                }

                TRIM_MEMORY_RUNNING_LOW -> {
                    logstashData.add("message", "TRIM_MEMORY_RUNNING_LOW - Running very low on memory")
                    Log.i(TAG, "onTrimMemory", logstashData)

                }

                TRIM_MEMORY_RUNNING_CRITICAL -> {
                    logstashData.add("message", "TRIM_MEMORY_RUNNING_CRITICAL - Running extremely low on memory")
                    Log.i(TAG, "onTrimMemory", logstashData)
                    // Only TRIM_MEMORY_RUNNING_CRITICAL and TRIM_MEMORY_COMPLETE free fragments;
                    // the other levels only log.
                    killFragments()
                }
                TRIM_MEMORY_BACKGROUND -> {
                    logstashData.add("message", "TRIM_MEMORY_BACKGROUND - Process is beginning of the LRU list, running low on memory")
                    Log.i(TAG, "onTrimMemory", logstashData)

                }
                TRIM_MEMORY_MODERATE -> {
                    logstashData.add("message", "TRIM_MEMORY_MODERATE - Process is middle of the LRU list, running low on memory")
                    Log.i(TAG, "onTrimMemory", logstashData)
                }
                TRIM_MEMORY_COMPLETE -> {
                    logstashData.add("message", "TRIM_MEMORY_COMPLETE - First to be killed if the system does not recover memory, system is running low on memory")
                    Log.i(TAG, "onTrimMemory", logstashData)
                    killFragments()
                }

            }

        }
    }

    override fun onLowMemory() {
        super.onLowMemory()

        // memory logging is limited to hockeyapp and debug builds
        if ("release".contains("hockeyapp") || "release".contains("debug")) {
            val logstashData = LogstashData()

            if (LoginManager.getInstance().personID != null) {
                logstashData.setPersonId(LoginManager.getInstance().currentPersonId!!)
            } else {
                logstashData.add("PersonId", null)
            }

            Log.i(TAG, "onLowMemory", logstashData)

        }
    }

    fun switchAccount(personId: String, isIncognito: Boolean) {
        accountsMenu?.switchAccount(personId, isIncognito)
    }

    fun checkHotCard(card: HotCard) {
        alHotCards?.checkHotCard(this@SlitteActivity, card, true)
        val h = Handler(Looper.getMainLooper())
        // The height is reported 500 ms later on the main thread, not right after the check.
        h.postDelayed({ getHotCardsHeight() }, 500)
    }

    fun getHotCardsHeight() {
        for (fragment in navigationManager.getAllFragments()) {
            var interf: IChaynsWebView? = null

            if (fragment is NewURLFragment) {
                fragment.webView?.chaynsWebView?.let { interf = it }

                fragment.checkFABPosition()
            } else if (fragment is ChaynsLocationFragment) {
                fragment.webView?.chaynsWebView?.let { interf = it }
            }

            interf?.let {
                // Only web views that registered a HOTCARD_HEIGHT callback get the height, and the
                // FAB margin is recalculated once for each of them.
                if (it.hasCallback(ChaynsWebViewCallback.HOTCARD_HEIGHT)) {
                    it.getCallback(ChaynsWebViewCallback.HOTCARD_HEIGHT)
                            .callback(HotCardUpdatesCall.ReturnHeight(calculateCardsLayoutHeight(true)))
                    recalculateFABMargin()
                }
            }
        }
    }

    fun calculateCardsLayoutHeight(forWeb: Boolean = false): Int {
        // Non-zero only when hot cards are visible, there is at least one card, none is expanded
        // and the site view is hidden.
        if (alHotCards?.visibility == View.VISIBLE && alHotCards?.numberOfCards?: 0 >= 1 && alHotCards?.isCardExpanded?: false == false && !isChaynsSiteViewVisible) {
            // The top margin is taken as an absolute value, so a negative margin still adds
            // height.
            val al_height = resources.getDimensionPixelSize(R.dimen.hotcard_header_height) + resources.getDimensionPixelSize(R.dimen.hotcard_top_margin).absoluteValue
            // For the web the pixel height is converted to dp; e.g. 150 px header plus a 30 px
            // margin is 180 px, which at density 3 gives 60.
            return if (forWeb) (al_height / resources.displayMetrics.density).toInt() else al_height
        }
        return 0
    }
}
