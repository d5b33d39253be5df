package com.Renrivo.android.slitte

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.hardware.SensorEventListener
import android.nfc.NfcAdapter
import android.nfc.tech.MifareUltralight
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall
import com.Renrivo.android.chayns.calls.action.general.PageChangeListenerCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.helpers.getPendingIntentFlag
import com.Renrivo.android.helpers.registerGravitySensor
import com.Renrivo.android.slitte.components.AccountsMenu
import com.Renrivo.android.slitte.components.CustomBottomNavigationView
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.scanner.views.SlidingUpPanelLayout
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.File

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged,
    OnTappScrollInterface,
    BaseFragmentActivity.IActivityResult,
    IChaynsWebView.AdContainerListener,
    SensorEventListener,
    KeyboardHeightObserver {

    companion object {
        private var instance: SlitteActivity? = null
        private val TAG: String = SlitteActivity::class.java.simpleName
    }

    private var accountsMenu: AccountsMenu? = null
    private var customBottomNavigationView: CustomBottomNavigationView? = null
    private var isAnimating: Boolean = false
    private var isKeyboardOpen: Boolean = false
    private var orientationListenerCallback: Callback<OrientationListenerCall.OrientationInfo>? = null
    private var orientationListenerSamplingRate: Int = 0
    private var liveOrientationInfo: Boolean = false
    private var isSensorForLocation: Boolean = false
    private var pageChangeListenerCallback: Callback<PageChangeListenerCall.PageChangeListenerResponse>? =
        null
    private var pageChangeListenerResponse: PageChangeListenerCall.PageChangeListenerResponse? = null
    private var pageListenerTypes: ArrayList<Int>? = null
    private var profileImageContainer: LinearLayout? = null
    private var screenshot: ImageView? = null
    private var shadowBackground: ImageView? = null
    private var showNoSitesView = false
    private var tvHeader: TextView? = null
    private var tvHeaderName: TextView? = null
    private var mNotSitesViewTappId: Int = -1

    enum class ACTIVITIES(val value: Int) {
        Preferences(0x0),
        Push(0x1)
    }

    fun restoreShowNoSitesView(tappId: Int) {
        // Only the tapp that set the no-sites view gets its stored state back; switching to any
        // other tapp hides it.
        if (tappId == mNotSitesViewTappId) {
            setShowNoSitesView(showNoSitesView, false)
        } else {
            setShowNoSitesView(false, false)
        }
    }

    private fun showHideNoSiteView(show: Boolean) {
        runOnUiThread {
            try {
                // Returns quietly when the layout has no promote-scanner view.
                val ivPromoteScanner =
                    findViewById<ImageView?>(R.id.ivPromoteScanner) ?: return@runOnUiThread
                if (show) {
                    // Logo and scanner promotion are shown only while the first tab (index 0) is
                    // selected, but hiding always applies.
                    if (customBottomNavigationView != null && customBottomNavigationView!!.currentTabIndex == 0) {
                        ivChaynsLogo?.visibility = View.VISIBLE
                        ivPromoteScanner.visibility = View.VISIBLE
                    }
                } else {
                    ivChaynsLogo?.visibility = View.GONE
                    ivPromoteScanner.visibility = View.GONE
                }
            } catch (e: Exception) {
                Log.w(TAG, e.message)
            }
        }
    }

    private fun enableNFC() {
        Log.v(TAG, "enableNFC")
        try {
            // Two filters: TAG_DISCOVERED with the default category, and TECH_DISCOVERED, which is
            // narrowed by the tech list to MifareUltralight tags.
            val nfcFilters =
                arrayOfNulls<IntentFilter>(2)
            val filter =
                IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
            filter.addCategory(Intent.CATEGORY_DEFAULT)
            nfcFilters[0] = filter
            nfcFilters[1] = IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                getPendingIntentFlag(0, false)
            )
            val mTechList =
                arrayOf(arrayOf(MifareUltralight::class.java.name))
            val nfcAdapter = NfcAdapter.getDefaultAdapter(this)
            // getDefaultAdapter returns null on devices without NFC, in which case dispatch is not
            // enabled.
            nfcAdapter?.enableForegroundDispatch(this, pendingIntent, nfcFilters, mTechList)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "enableNFC", LogData().add("ex_message", e.message))
        }
    }

    private fun disableNFC() {
        Log.v(TAG, "disableNFC")
        // Without an adapter there is no dispatch to disable.
        val nfcAdapter = NfcAdapter.getDefaultAdapter(this) ?: return
        try {
            nfcAdapter.disableForegroundDispatch(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideWebviewScreenshot() {
        // isAnimating blocks a second slide-out from starting while one is running.
        if (screenshot != null && !isAnimating) {
            val bitmap = getBitmapFromView(rlMainContent)
            if (bitmap != null) {
                isAnimating = true
                val animations: MutableList<ObjectAnimator> = ArrayList()
                val animTranslation =
                    ObjectAnimator.ofFloat(
                        screenshot,
                        "y",
                        (bitmap.height * -1).toFloat()
                    )
                val fadeAnim =
                    ObjectAnimator.ofFloat(shadowBackground, "alpha", 0f)
                animations.apply {
                    add(animTranslation)
                    add(fadeAnim)
                }
                AnimatorSet().apply {
                    playTogether(*animations.toTypedArray())
                    duration = 600
                    addListener(object : Animator.AnimatorListener {

                        override fun onAnimationStart(animation: Animator) {}

                        // Hides both overlays and clears the animating flag, so a later call can
                        // animate again.
                        override fun onAnimationEnd(animation: Animator) {
                            shadowBackground?.visibility = View.GONE
                            screenshot!!.visibility = View.GONE
                            setAnimating(false)
                            for (i in 0 until rlMainContent.childCount) {
                                val v: View? = rlMainContent.getChildAt(i)
                                if (v is ImageView) {
                                    rlMainContent.removeView(v)
                                }
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    start()
                }
            }
        }
    }

    private fun getBitmapFromView(view: View): Bitmap? {
        // The bitmap matches the view size at 4 bytes per pixel. A 1080x1920 view takes about 8.3
        // MB, and only its height is used by the caller.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun orientationListener(
        webviewType: ChaynsUIFactory.WebviewType,
        interval: Int,
        ongoing: Boolean,
        callback: Callback<OrientationListenerCall.OrientationInfo>?
    ) {
        liveOrientationInfo = ongoing
        // Sampling rate is clamped to at least 1, so 0 or -5 become 1.
        orientationListenerSamplingRate = if (interval < 1) 1 else interval
        // Only location webviews mark the sensor as used for location; every other webview type
        // clears the flag.
        isSensorForLocation = webviewType == ChaynsUIFactory.WebviewType.CHAYNSLOCATION_WEBVIEW
        orientationListenerCallback = callback
        registerGravitySensor(this)
    }

    private fun getScreenOrientation(): Int {
        val screenRotation = displayHelper.rotation
        val (width, height) = displayHelper.getDimensions()
        val orientation: Int
        // Decides whether the device's natural orientation is portrait: rotation 0/180 with height
        // > width, or 90/270 with width > height. Devices whose natural orientation is landscape
        // take the else branch, where each rotation maps a quarter turn differently. For example,
        // a device at ROTATION_0 showing 1920x1080 yields LANDSCAPE, not PORTRAIT.
        orientation =
            if ((screenRotation == Surface.ROTATION_0 || screenRotation == Surface.ROTATION_180) && height > width ||
                (screenRotation == Surface.ROTATION_90 || screenRotation == Surface.ROTATION_270) && width > height
            ) {
                if (screenRotation == Surface.ROTATION_0) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else if (screenRotation == Surface.ROTATION_90) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else if (screenRotation == Surface.ROTATION_180) {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                } else if (screenRotation == Surface.ROTATION_270) {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                } else {
                    Log.w(TAG, "Unknown screen orientation. Defaulting to portrait.")
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            } else {
                if (screenRotation == Surface.ROTATION_0) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else if (screenRotation == Surface.ROTATION_90) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else if (screenRotation == Surface.ROTATION_180) {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                } else if (screenRotation == Surface.ROTATION_270) {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                } else {
                    Log.w(TAG, "Unknown screen orientation. Defaulting to LANDSCAPE.")
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
        return orientation
    }

    private fun setUserProfileImage(isFirstTapp: Boolean = isFirstTabSelected()) {
        if (accountsMenu != null && accountsMenu!!.isIncognitoAccount) {
            runOnUiThread {

                Coil.imageLoader(profileImage.context).enqueue(ImageRequest.Builder(profileImage.context).data(R.drawable.incognito)
                    .target(profileImage).allowConversionToBitmap(true)
                    .fallback(R.drawable.unknown_user).build())
            }
        } else {
            val path = FileManager.getImagePath(
                SlitteApp.getAppContext(),
                FileManager.eImageTypes.chaynsUserImage,
                "userimage.jpg"
            )
            val localBitmap: Bitmap
            // A cached user image is decoded down to the header image size, otherwise the bundled
            // placeholder is used. Only setImageBitmap is posted to the UI thread.
            if (FileManager.existsFile(path)) {
                val absPath: String = File(path).absolutePath
                localBitmap = decodeSampledBitmap(
                    absPath, resources.getDimension(R.dimen.user_image_height_header).toInt(),
                    resources.getDimension(R.dimen.user_image_height_header).toInt()
                )
            } else {
                localBitmap = BitmapFactory.decodeResource(resources, R.drawable.unknown_user)
            }
            runOnUiThread {
                profileImage.setImageBitmap(localBitmap)
            }
        }
        profileImageContainer?.setOnClickListener {
            if (accountsMenu == null) {
                // The accounts menu is created on the first tap and reused afterwards.
                accountsMenu = AccountsMenu(this@SlitteActivity, rlMainContent as ViewGroup)
            }
            if (accountsMenu?.isVisible == true) {
                accountsMenu?.hide()
                cvHeaderTextBackground.visibility = View.GONE
            } else {
                // The menu is shown only after the guarded accounts are fetched. The header text
                // background appears only when the header name is visible.
                accountsMenu?.fetchGuardedAccounts {
                    runOnUiThread {
                        accountsMenu?.show()
                        if (tvHeaderName?.visibility == View.VISIBLE)
                            cvHeaderTextBackground.visibility = View.VISIBLE
                    }
                }
            }
        }

        tvHeader?.setOnClickListener(View.OnClickListener {  })
    }

    fun setPageChangeListener(
        active: Boolean,
        types: ArrayList<Int>?,
        addTypes: ArrayList<Int>?,
        removeTypes: ArrayList<Int>?,
        callback: Callback<PageChangeListenerCall.PageChangeListenerResponse>?
    ) {
        this.pageChangeListenerCallback = callback
        pageListenerTypes = types
        // A stored response is delivered once, when the new types include PUSH_NOTIFICATION, and
        // is then cleared. With other types it stays stored for a later registration.
        if (pageChangeListenerResponse != null) {
            if (pageListenerTypes?.size ?: 0 > 0 &&
                pageListenerTypes?.contains(PageChangeListenerCall.ChangeType.PUSH_NOTIFICATION.value) == true
            ) {
                pageChangeListenerCallback?.callback(pageChangeListenerResponse!!)
                pageChangeListenerResponse = null
            }
        }
    }

    fun startInternalActivity(activity: ACTIVITIES?) {
        val c: Class<*>? = when (activity) {
            ACTIVITIES.Preferences -> SlittePreferenceActivity::class.java
            ACTIVITIES.Push -> NewPushPreferenceActivity::class.java
            else -> null
        }
        var time: Long = 0
        // An open scanner panel is closed first, and the activity starts 300 ms later so it
        // follows the closing panel.
        if (slidingUpPanelLayout.currentSlidingState != SlidingUpPanelLayout.SlidingState.COLLAPSED) {
            closeSlidingQRScanner()
            time = 300
        }
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(
                Intent(
                    this@SlitteActivity,
                    c
                )
            )
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        }, time)
    }

    /**
     * Start [IntercomThreadActivity] with received bundle
     *
     */
    fun startIntercomActivity(bundle: Bundle?) {
        bundle?.let {
            // Both VIEW_ID and VIEW_URL must be non-empty; if either is missing, nothing is
            // opened.
            if (TextUtils.isEmpty(it.getString("VIEW_ID")) || TextUtils.isEmpty(
                    it.getString("VIEW_URL")
                )
            ) {
                return
            }

            // When setLastIntercomBundle returns true, no activity is started from here.
            if (setLastIntercomBundle(it)) {
                return
            }

            var delay: Long = 0
            val intercomActivity = IntercomThreadActivity.getInstance()
            if (intercomActivity == null) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                var webView: View? = null
                if (navigationManager.getCurrentFragment() is NewURLFragment) {
                    val fragment: NewURLFragment? =
                        navigationManager.getCurrentFragment() as? NewURLFragment
                    webView = fragment?.webView
                }
                // The keyboard is hidden, with a 200 ms delay before the start, only when a new
                // activity is opened, the current fragment has a webview and the keyboard is open.
                if (imm != null && webView != null && isKeyboardOpen) {
                    imm.hideSoftInputFromWindow(webView.windowToken, 0)
                    delay = 200
                }
                Handler(Looper.getMainLooper()).postDelayed({
                    val intent = Intent(this, IntercomThreadActivity::class.java)
                    intent.putExtra("INTERCOM_BUNDLE", bundle)
                    // REORDER_TO_FRONT brings an existing IntercomThreadActivity forward instead
                    // of creating another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                }, delay)

            } else {
                //IntercomThreadActivity is already open, and new message has to be sent to this activity
                try {
                    val instance = IntercomThreadActivity.getInstance()
                    // The running instance receives the bundle directly and again through the
                    // intent extra.
                    instance?.setBundle(it)
                    val intent = Intent(this, IntercomThreadActivity::class.java)
                    intent.putExtra("INTERCOM_BUNDLE", bundle)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)

                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Log.e(TAG, ex, "startIntercomActivity exception")
                }
            }
            // Any open native dialog is dismissed after either path, so it does not stay over the
            // intercom screen.
            if (NativeDialog.isDialogOpen()) {
                NativeDialog.dismiss()
            }
        }
    }
}
