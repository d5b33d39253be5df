/*
 * Shows one web tab in its own screen. onCreate builds a Tab from the launching intent through
 * handleIntent, wraps it in a NewURLFragment inside llFragmentContainer, and closes the screen if
 * no Tab can be built. Colors for the root, action bar, system bars and background overlay come
 * from ColorManager and SettingsManager, and window insets become padding on mainLayout. Results
 * of activities started from the web content, such as internal URL close, speech recognition, QR
 * scan and Google Pay, come back through onActivityResult to the fragment's webView. The
 * companion's instance tracks the newest activity and is cleared only by that same activity.
 */
package com.Renrivo.android.slitte

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.luminance
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall
import com.Renrivo.android.chayns.calls.action.general.SetLanConfigOnBlePeripheralCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.loadWaitCursor
import com.Renrivo.android.slitte.adapters.FitsSystemWindowLayout
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.data.model.SubTapp
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnBackPressedEvent
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.scanner.views.CameraPreview
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory
import com.Renrivo.android.slitte.web.call.ChaynsAudioFactory
import com.Renrivo.android.slitte.web.call.ChaynsPaymentFactory
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.File
import kotlin.math.roundToInt

/**
 * urlFragment, rlWaitCursor, rlIncognitoWaitCursor and pbSlitteActivity are assigned here but are
 * not declared in this class.
 */
open class WebActivity : BaseFragmentWebActivity() {

    private var rlRoot: RelativeLayout? = null
    private var mainLayout: FitsSystemWindowLayout? = null
    /**
     * Holds the list last passed to setFBPermissions, which also forwards it to chaynsWebView.
     */
    private var permissions: ArrayList<String>? = null

    private var bleServerCallback: ((Any) -> Unit)? = null

    /**
     * Enabled from the start. While a web dialog is shown, a back press only posts
     * OnBackPressedEvent on the event bus for listeners to handle. Otherwise the screen finishes
     * with the same slide-out animation as the action bar back button.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val webDialogWrapper = WebDialogWrapper.getInstance()
            if (webDialogWrapper != null && webDialogWrapper.isWebDialogShown) {
                EventBus.getInstance().post(OnBackPressedEvent())
            } else {
                finish()
                overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.v(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.base_activity)

        // Registering with this activity as lifecycle owner removes the callback again when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // Assigned before the views are looked up, so any WebActivity created earlier stops being
        // the referenced one from here on.
        instance = this

        rlRoot = findViewById(R.id.rlRoot)
        mainLayout = findViewById(R.id.mainLayout)
        rlWaitCursor = findViewById(R.id.rlWaitCursor)
        rlIncognitoWaitCursor = findViewById(R.id.rlIncognitoWaitCursor)
        pbSlitteActivity = findViewById(R.id.pbSlitteActivity)

        val customActionBar = findViewById<LinearLayout>(R.id.custom_action_bar)
        val customActionBarBack = findViewById<ImageView>(R.id.custom_action_bar_back)
        val customActionBarTitle = findViewById<TextView>(R.id.custom_action_bar_title)

        rlRoot?.setBackgroundColor(ColorManager.getINSTANCE().tappBackground)
        // The listener pads mainLayout by the union of system bars, display cutout and keyboard
        // insets, using the largest value per side. For example, a 48 px navigation bar and an 800
        // px open keyboard give 800 px of bottom padding. The toolbar color is re-applied on every
        // insets pass.
        mainLayout?.let { layout ->
            ViewCompat.setOnApplyWindowInsetsListener(layout) { v, insets ->
                v.setBackgroundColor(ColorManager.getINSTANCE().toolbar)

                SlitteApp.setSystemBarTexColorDependingOnColor(this@WebActivity, ColorManager.getINSTANCE().toolbar)

                val systemBars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() or
                            WindowInsetsCompat.Type.displayCutout() or
                            WindowInsetsCompat.Type.ime()
                )
                v.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom
                )

                // Returns a copy with those three inset types set to zero, so child views do not
                // pad for the same bars a second time.
                WindowInsetsCompat.Builder(insets)
                    .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.NONE)
                    .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.NONE)
                    .setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE)
                    .build()
            }
        }
        customActionBar?.setBackgroundColor(ColorManager.getINSTANCE().toolbar)

        // Finishes with the same animation pair as the back callback.
        customActionBarBack.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right)
        }
        val color = ColorManager.getINSTANCE().toolbar
        // The 0.6 luminance threshold picks the text and icon tint. A white toolbar (luminance
        // 1.0) gets black, while pure red (about 0.21) gets white.
        if (ComposeColor(color).luminance() >= 0.6f) {
            customActionBarTitle.setTextColor(Color.BLACK)
            customActionBarBack.setColorFilter(Color.BLACK)
        } else {
            customActionBarTitle.setTextColor(Color.WHITE)
            customActionBarBack.setColorFilter(Color.WHITE)
        }

        // The same extra key is read again in handleIntent for the support action bar title. Here
        // it only controls the custom title, which is hidden when the extra is absent.
        val title = intent.getStringExtra("INTENT_EXTRA_TITLE")
        if (title != null && customActionBarTitle != null) {
            customActionBarTitle.text = title
            customActionBarTitle.visibility = View.VISIBLE
        } else if (customActionBarTitle != null) {
            customActionBarTitle.text = ""
            customActionBarTitle.visibility = View.GONE
        }

        // A tap that reaches the content root itself, and is not consumed by a child view, closes
        // the screen with no transition animation.
        findViewById<View>(android.R.id.content).setOnClickListener {
            exit(false)
        }

        // Runs before the fragment is created, so the background and overlay are set before web
        // content appears.
        setContainerBackground()

        initAndroid5()
        // Starts empty; createFragment fills in the only argument, the Tab.
        val extras = Bundle()
        // exit(true) finishes with the default window transition. Otherwise the Tab produced by
        // handleIntent becomes the result of this if-expression.
        val tab = if (intent == null) {
            exit(true)
            return
        } else {
            val intent = intent
            handleIntent(intent)
        }

        // A missing Tab means there is nothing to display, so the activity closes immediately.
        if (tab == null) {
            exit(true)
            return
        } else {
            createFragment(extras, tab)
        }

        loadWaitCursor(this, pbSlitteActivity)
    }

    /**
     * Marks the tab to load when first shown and passes it as a Parcelable under TAB_ARGS_PARCEL.
     * The fragment is added to llFragmentContainer in a fresh transaction.
     */
    private fun createFragment(extras: Bundle, tab: Tab) {
        tab.setLoadOnFirstShow(true)
        extras.putParcelable("TAB_ARGS_PARCEL", tab)
        urlFragment = Fragment.instantiate(
            SlitteApp.appContext!!,
            NewURLFragment::class.java.name,
            extras
        ) as NewURLFragment
        supportFragmentManager
            .beginTransaction()
            .add(R.id.llFragmentContainer, urlFragment!!)
            .commit()
    }

    /**
     * Lets the fragment re-apply its color mode after a configuration change reaches this
     * activity.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        urlFragment?.reloadColormode(this)
    }

    /**
     * The Tab returned by handleIntent is not used here, so a new intent only updates the support
     * action bar title.
     */
    override fun onNewIntent(intent: Intent) {
        Log.v(TAG, "onNewIntent")
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Dispatches on requestCode. Each branch hands its result to the fragment's webView, and
     * unknown request codes are ignored after super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.v(TAG, "onActivityResult", LogData().add("resultCode", resultCode).add("requestCode", requestCode))
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT) {
            // Without result data, closeInternalFired is never called.
            if (data == null) {
                return
            }
            val result: String? = data.extras?.getString("BUNDLE_RESULT_OBJECT")
            urlFragment?.webView?.closeInternalFired(result)
        } else if (requestCode == ChaynsAudioFactory.INTENT_ACTIVITY_RESULT_SPEECH2TEXT) {
            // speech recognition result
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The list holds the recognizer's candidate transcriptions. Any result other than
                // RESULT_OK with data sends null to the callback instead.
                val results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                urlFragment?.webView?.fireSpeechToTextCallback(results)
            } else {
                urlFragment?.webView?.fireSpeechToTextCallback(null)
            }
        } else if (requestCode == CameraPreview.requestImageCapture) {
            // Returns early, firing nothing, when the fragment has no webView.
            urlFragment!!.webView ?: return
            var qrCode: String? = null
            val bundle = data?.extras
            if (bundle != null) {
                qrCode = bundle.getString(CameraPreview.intentQrCodeResult)
            }
            // A missing bundle or missing QR extra both end in fireQRCodeResult(null, null).
            if (qrCode != null) {
                urlFragment!!.webView!!.fireQRCodeResult(qrCode, null)
            } else {
                urlFragment!!.webView!!.fireQRCodeResult(null, null)
            }
        } else if (requestCode == ChaynsPaymentFactory.GOOGLE_PAYMENT_REQUEST_CODE) {
            // Google Pay payment data result
            val wv = urlFragment?.webView?.chaynsWebView
            // Only acts if the web content registered a Google Pay callback. RESULT_OK passes the
            // PaymentData; canceled and AutoResolveHelper.RESULT_ERROR both pass null; any other
            // result code fires nothing.
            if (wv != null && wv.hasCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST)) {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val paymentData = PaymentData.getFromIntent(data!!)
                        wv.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST)
                            .callback(paymentData)
                    }

                    Activity.RESULT_CANCELED -> {
                        wv.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST)
                            .callback(null)
                    }

                    AutoResolveHelper.RESULT_ERROR -> {
                        wv.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST)
                            .callback(null)
                    }
                }
            }
        }
    }

    /**
     * The window background is set to the tapp background color before super.onStart, so it is in
     * place before the screen becomes visible.
     */
    public override fun onStart() {
        val window = window
        window?.setBackgroundDrawable(ColorDrawable(ColorManager.getINSTANCE().tappBackground))
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Re-applied on every resume because another screen may have changed the system bar text
        // color in the meantime.
        SlitteApp.setSystemBarTexColorDependingOnColor(this, ColorManager.getINSTANCE().toolbar)
    }

    /**
     * Asks SlitteActivity to reset its toolbar color and clears web dialog state before teardown.
     */
    override fun onDestroy() {
        SlitteActivity.instance?.setToolbarBackgroundColor(false, true, SlitteActivity.instance)
        WebDialogWrapper.getInstance()?.resetWebDialogs()
        // Cleared only if it still points here, so a newer WebActivity created before this one is
        // destroyed keeps its reference.
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    /**
     * With withAnim false, both enter and exit animations are replaced by no_anim; with true, the
     * default transition is kept.
     */
    private fun exit(withAnim: Boolean) {
        finish()
        if (!withAnim) {
            overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
        }
    }


    /**
     * Order matters. A tapp extra gives the Tab, and a SubTapp's buttonText sets the title, which
     * INTENT_EXTRA_TITLE then overrides. INTENT_EXTRA_URL_EXTERN replaces any tapp with a new Tab
     * holding only that url. The icon extra is applied to whichever Tab is left. For example, an
     * intent with both a tapp and an external URL returns the URL-only Tab.
     */
    private fun handleIntent(intent: Intent): Tab? {
        Log.v(TAG, "handleIntent")

        var tab: Tab? = null
        if (intent.hasExtra(INTENT_EXTRA_TAPP)) {
            tab = intent.getParcelableExtra(INTENT_EXTRA_TAPP)
            if (tab is SubTapp) {
                if (tab.buttonText != null) {
                    supportActionBar?.title = tab.buttonText
                }
            }
        }

        if (intent.hasExtra("INTENT_EXTRA_TITLE")) {
            supportActionBar?.title = intent.getStringExtra("INTENT_EXTRA_TITLE")
        }

        if (intent.hasExtra("INTENT_EXTRA_URL_EXTERN")) {
            tab = Tab()
            tab.url = intent.getStringExtra("INTENT_EXTRA_URL_EXTERN")
        }

        if (tab != null && intent.hasExtra(INTENT_EXTRA_ICON)) {
            tab.icon = intent.getStringExtra(INTENT_EXTRA_ICON)
        }

        return tab
    }

    /**
     * Reads the Tab stored in the webView's tag; any other tag, or no webView, gives null.
     */
    protected val tab: Tab?
        get() {
            val obj = urlFragment?.webView?.tag
            return if (obj is Tab) obj else null
        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.v(TAG, "onOptionItemSelected")
        // Finishes without overriding the transition, then still defers to super for the return
        // value.
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    fun setFBPermissions(permissions: ArrayList<String>?) {
        this.permissions = permissions
        // Forwarding only happens when the fragment already has a chaynsWebView; the stored list
        // is kept either way.
        urlFragment?.webView?.chaynsWebView?.setFBPermissions(this.permissions)
    }

    /**
     * Returns the largest power of two that keeps the halved size above the requested size on both
     * sides. For a 4000x3000 image and a 1000x750 request: half is 2000x1500, so the loop moves to
     * 2, then stops because 1500 / 2 = 750 is not greater than 750, and the result is 2.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Two passes over the same file: the first reads only the dimensions into options, and the
     * second decodes the pixels using the computed sample size.
     */
    private fun decodeSampledBitmap(fileName: String, reqWidth: Int, reqHeight: Int): Bitmap {
        // First decode with inJustDecodeBounds=true to check dimensions
        val options: BitmapFactory.Options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(fileName, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(fileName, options)
    }

    /**
     * A configured background color wins over the stored background image. The overlay is then
     * tinted with the canvas opacity either way.
     */
    private fun setContainerBackground() {
        val ivContainerBg = findViewById<ImageView>(R.id.ivContainerBg)
        val vContainerOverlay = findViewById<View>(R.id.vContainerOverlay)
        val locationSettings = SettingsManager.getINSTANCE(this).locationSettings
        val themeMode = SettingsManager.getINSTANCE(this).themeMode
        // Color.parseColor throws IllegalArgumentException on an unparseable string. A color that
        // parses to 0 (fully transparent) counts as no color and falls back to the image.
        val backgroundColor = if (locationSettings?.design?.backgroundColor != null) Color.parseColor(locationSettings.design.backgroundColor) else 0
        // Any opacity that is missing, zero or negative becomes 0, which makes the overlay fully
        // transparent.
        val opacity = if ((locationSettings?.design?.canvasOpacity ?: 0f) > 0) locationSettings!!.design.canvasOpacity else 0f
        if (backgroundColor != 0) {
            // Called from onCreate on the main thread, so runOnUiThread runs the block at once.
            this@WebActivity.runOnUiThread {
                ivContainerBg?.setImageDrawable(null)
                rlRoot?.setBackgroundColor(backgroundColor)
            }
        } else {
            val file = File(FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.BackgroundImage, "app_background.png"))
            if (file.exists()) {
                val bmOptions = BitmapFactory.Options()
                bmOptions.inJustDecodeBounds = true
                BitmapFactory.decodeFile(file.path, bmOptions)
                val photoWidth = bmOptions.outWidth
                val photoHeight = bmOptions.outHeight

                // The requested size equals the file's own size, so calculateInSampleSize returns
                // 1 and the image is decoded at full resolution.
                val resizedBitmap = decodeSampledBitmap(file.absolutePath, photoWidth, photoHeight)
                this@WebActivity.runOnUiThread {
                    val drawable = BitmapDrawable(resources, resizedBitmap)
                    ivContainerBg?.setImageDrawable(drawable)
                }
            }
        }

        // Dark mode tints the overlay with the toolbar color; other modes use a fixed color.
        val overlayColor = if(themeMode == ColorManager.MODE.DARK) ColorManager.getINSTANCE().toolbar else Color.parseColor("#FFF9F9F9")
        this@WebActivity.runOnUiThread {
            // opacity is never negative at this point, so the ratio is always opacity itself.
            vContainerOverlay.setBackgroundColor(getColorWithAlpha(overlayColor , if (opacity >= 0) opacity else 1f))
        }
    }

    /**
     * Scales the color's existing alpha instead of replacing it. For example, alpha 255 with ratio
     * 0.5 gives 127.5, which rounds to 128; RGB is unchanged.
     */
    private fun getColorWithAlpha(color: Int, ratio: Float): Int {
        val newColor = color
        val alpha = (Color.alpha(newColor) * ratio).roundToInt()
        val red = Color.red(newColor)
        val green = Color.green(newColor)
        val blue = Color.blue(newColor)
        return Color.argb(alpha, red, green, blue)
    }

    private fun initAndroid5() {

    }

    fun bleConnectWifi(
        setupKey: String?,
        ssid: String?,
        security: Int,
        key: String?,
        username: String?,
        password: String?,
        callback: ((BleWifiConnectCall.BleConnectWifiCallResponse) -> Unit)?
    ) {
    }

    fun bleServer(enabled: Boolean, callback: ((Any) -> Unit)?) {
    }

    fun bleSetLanConfig(
        setupKey: String?,
        activeDhcp: Boolean,
        ipAddress: String?,
        defaultGateway: String?,
        dnsServer: String?,
        subnetMask: String?,
        callback: ((SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse) -> Unit)?
    ) {
    }

    fun bleWifiScan(setupKey: String?, callback: Callback<Any>?) {
    }

    companion object {
        const val INTENT_EXTRA_BOTTOM_MARGIN = "INTENT_EXTRA_BOTTOM_MARGIN"
        const val INTENT_EXTRA_CHAYNS = "INTENT_EXTRA_CHAYNS"
        const val INTENT_EXTRA_ICON = "INTENT_EXTRA_ICON"
        const val INTENT_EXTRA_SEND_AUTH = "INTENT_EXTRA_SEND_AUTH"
        /**
         * INTENT_EXTRA_TAPP and INTENT_EXTRA_ICON are the extras handleIntent reads for the Tab
         * and its icon.
         */
        const val INTENT_EXTRA_TAPP = "INTENT_EXTRA_TAPP"

        /**
         * Log tag used by every Log.v call in this class.
         */
        val TAG = WebActivity::class.java.name

        /**
         * Points to the most recently created WebActivity until it is destroyed; only this class can assign it.
         */
        var instance: WebActivity? = null
            private set
    }
}
