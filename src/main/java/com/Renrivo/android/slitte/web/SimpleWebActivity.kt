/*
 * Shows one external web page inside an in-app WebView under a custom toolbar, with
 * pull-to-refresh, colors taken from the shared color manager and a container background from
 * location settings or a cached image. The work happens in onCreate: it styles the bars and
 * insets, builds the WebView inside the swipe layout, reads the URL and auth flag from the intent,
 * then loads the page with extra headers. A private WebViewClient keeps navigation inside the
 * WebView or sends it to other apps. The lifecycle methods register and unregister the event buses
 * and tear the WebView down, and a keyboard event handler adjusts the layout's bottom margin.
 */
package com.Renrivo.android.slitte.web

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.MailTo
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.luminance
import androidx.core.graphics.Insets
import androidx.core.graphics.drawable.toDrawable
import androidx.core.graphics.toColorInt
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.Renrivo.android.chayns.api.models.LocationSettings
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.SlitteURLHelper
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.adapters.FitsSystemWindowLayout
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.events.OnShowKeyboardEvent
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.utils.events.EventBus
import com.squareup.otto.Subscribe
import com.renrivo.javaLogger.Log

import java.io.File

import kotlin.math.roundToInt

class SimpleWebActivity : BaseFragmentActivity() {

    /**
     * All views are nullable because they are looked up or created in onCreate, so every later
     * method reaches them through safe calls or non-null assertions.
     */
    private var mainLayout: FitsSystemWindowLayout? = null
    private var rlRoot: RelativeLayout? = null
    private var myWebView: ChaynsLocationWebView? = null
    private var mySwipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Comes from the intent's auth extra; only when true is the current login token sent as a
     * Bearer Authorization header.
     */
    private var sendAuth: Boolean = false
    private var url: String? = null
    /**
     * Holds the layout's bottom margin while the keyboard is shown, so onKeyboardShown can put it
     * back when the keyboard hides.
     */
    private var currentBottomMargin = 0

    /**
     * Back first walks the WebView's own history; only when there is nothing to go back to does it
     * close the activity, with no exit animation.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (myWebView != null && myWebView!!.canGoBack()) {
                myWebView?.goBack()
            } else {
                this@SimpleWebActivity.finish()
                overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.simple_webview)
        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is started.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        mainLayout = findViewById<View>(R.id.mainLayout) as FitsSystemWindowLayout?
        rlRoot = findViewById<View>(R.id.rlRoot) as RelativeLayout?
        mySwipeRefreshLayout = findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout?
        rlRoot?.setBackgroundColor(ColorManager.getINSTANCE().tappBackground)

        // The home icon is cast as non-null and is used without safe calls below, so the layout
        // must contain it; the title view may be missing.
        val ll_custom_action_bar = findViewById<View>(R.id.custom_action_bar) as LinearLayout?
        val iv_abHomeIcon = findViewById<View>(R.id.custom_action_bar_back) as ImageView
        val tv_abTitleId = findViewById<View>(R.id.custom_action_bar_title) as TextView?

        mainLayout?.let { layout ->
            ViewCompat.setOnApplyWindowInsetsListener(layout) { v, insets ->
                v.setBackgroundColor(ColorManager.getINSTANCE().toolbar)
                // The listener runs on every inset change, so the background and system bar text
                // color are refreshed each time insets are dispatched.
                SlitteApp.setSystemBarTexColorDependingOnColor(
                    this, ColorManager.getINSTANCE().toolbar
                )
                // The union of system bars, display cutout and keyboard gives the largest inset on
                // each side; for example a 24px status bar and an 800px keyboard give top 24 and
                // bottom 800.
                val systemBarsInsets = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() or
                    WindowInsetsCompat.Type.displayCutout() or
                    WindowInsetsCompat.Type.ime()
                )

                v.setPadding(
                    systemBarsInsets.left, systemBarsInsets.top,
                    systemBarsInsets.right, systemBarsInsets.bottom
                )

                // Returns insets with those three types zeroed, so child views do not pad for the
                // same space a second time.
                WindowInsetsCompat.Builder(insets)
                    .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.NONE)
                    .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.NONE)
                    .setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE)
                    .build()
            }
        }

        ll_custom_action_bar?.setBackgroundColor(ColorManager.getINSTANCE().toolbar)

        iv_abHomeIcon.setOnClickListener {
            finish()
            overridePendingTransition(
                R.anim.no_anim, R.anim.slide_out_to_right
            )
        }

        // Luminance runs from 0 to 1; at 0.6 or above the toolbar counts as light and gets black
        // text and icon, for example white (1.0) gives black and a dark blue near 0.1 gives white.
        val toolbarColor = ComposeColor(ColorManager.getINSTANCE().toolbar)
        if (toolbarColor.luminance() >= 0.6f) {
            tv_abTitleId?.setTextColor(Color.BLACK)
            iv_abHomeIcon.setColorFilter(Color.BLACK)
        } else {
            tv_abTitleId?.setTextColor(Color.WHITE)
            iv_abHomeIcon.setColorFilter(Color.WHITE)
        }
        val title = intent.getStringExtra(INTENT_EXTRA_TITLE)
        // A missing title or missing title view hides the title entirely instead of leaving an
        // empty text.
        if (title != null && tv_abTitleId != null) {
            tv_abTitleId.text = title
            tv_abTitleId.visibility = View.VISIBLE
        } else {
            tv_abTitleId?.text = ""
            tv_abTitleId?.visibility = View.GONE
        }

        setContainerBackground()

        // The WebView is created in code and added to the swipe layout, which keeps
        // pull-to-refresh tied to it.
        myWebView = ChaynsLocationWebView(this)
        myWebView?.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        mySwipeRefreshLayout?.addView(myWebView)

        // Third-party cookies must be enabled per WebView instance; this lets embedded pages from
        // other domains keep their sessions.
        CookieManager.getInstance().setAcceptThirdPartyCookies(myWebView, true)

        // parse intent
        val extras = intent
        if (extras != null) {
            if (extras.hasExtra(INTENT_EXTRA_URL_EXTERN)) {
                url = extras.getStringExtra(INTENT_EXTRA_URL_EXTERN)
            }
            if (extras.hasExtra("INTENT_EXTRA_SEND_AUTH")) {
                sendAuth = extras.getBooleanExtra("INTENT_EXTRA_SEND_AUTH", false)
            }
        }

        // send token in header
        val additionalHttpHeaders = HashMap<String, String>()
        val oAuthToken = LoginManager.getInstance().currentToken
        if (sendAuth) {
            additionalHttpHeaders["Authorization"] = "Bearer $oAuthToken"
        }
        // This header is sent on every load, with or without the auth flag.
        additionalHttpHeaders["X-mychanys"] = "7214"

        myWebView?.webViewClient = MyWebViewClient()

        // The lambda captures the header map built above, so a refresh reuses the token read when
        // the activity was created; if the corrected load throws, it falls back to a plain reload
        // without the extra headers.
        mySwipeRefreshLayout?.setOnRefreshListener{
            try{
                val url = myWebView?.url
                if(url != null){
                    myWebView?.loadUrl(SlitteURLHelper.checkAndCorrectUrl(url), additionalHttpHeaders)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                myWebView?.reload()
            }
        }

        SlitteApp.isDarkModeOn(this)

        // Nothing is loaded when the extra is missing or empty, which leaves a blank WebView.
        if (!TextUtils.isEmpty(url)) {
            url?.let { url ->
                val validUrl = SlitteURLHelper.checkAndCorrectUrl(url)
                validUrl?.let {checkedUrl ->
                    myWebView?.loadUrl(checkedUrl, additionalHttpHeaders)
                }
            }
        }
    }

    /**
     * Bus registration is paired with onPause, so events are delivered only while the activity is
     * in the foreground.
     */
    override fun onResume() {
        super.onResume()
        SlitteApp.setSystemBarTexColorDependingOnColor(
            this, ColorManager.getINSTANCE().toolbar
        )
        EventBus.getInstance().register(this)
        EventBus.getNotificationInstance().register(this)
    }

    override fun onPause() {
        super.onPause()
        // Each unregister is guarded on its own, so a failure on the first bus does not skip the
        // second.
        try {
            EventBus.getInstance().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            EventBus.getNotificationInstance().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Teardown order: blank the page and stop loading, drop pending handler messages, detach from
     * the swipe layout, then destroy and release the reference. destroy() comes only after the
     * view has left the hierarchy.
     */
    override fun onDestroy() {
        if (myWebView != null) {
            myWebView?.loadUrl("about:blank")
            myWebView?.stopLoading()
            if (myWebView?.getHandler() != null) {
                myWebView?.getHandler()?.removeCallbacksAndMessages(null)
            }
            myWebView?.removeAllViews()
            mySwipeRefreshLayout?.removeView(myWebView)
            myWebView?.webChromeClient = null
            myWebView?.tag = null
            myWebView?.clearHistory()
            myWebView?.destroy()
            myWebView = null
        }
        super.onDestroy()
    }

    /**
     * Implementation of WebViewClient used in the WebView
     */
    private inner class MyWebViewClient : WebViewClient() {

        /**
         * Set true whenever a navigation is intercepted and reset when a page starts, so during a
         * load it tells whether another navigation was attempted.
         */
        var isRedirected = false

        /**
         * Returning true cancels the WebView's own load; false lets it load the URL itself.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            isRedirected = true
            // Custom-scheme links never load in the WebView; only those carrying this app's site
            // ID are passed to the running site activity, and the rest are dropped silently.
            if (url.startsWith("chayns-")) {
                @Suppress("DEPRECATION")
                val siteActivity = SlitteActivity.getInstance()


                if (siteActivity != null) {
                    if (url.startsWith("chayns-" + SlitteApp.getSiteID())) {
                        val siteIntent = Intent()
                        siteIntent.data = url.toUri()
                        siteIntent.action = Intent.ACTION_VIEW
                        siteActivity.handleOnResumeAction(
                            siteIntent, "INTENT_ACTION_CHAYNS_PROTOCOL"
                        )
                    }
                }

                return true
            }

            // Opens the dialer rather than placing a call, so no call permission is needed; a
            // device without a dialer only logs the error.
            if (url.startsWith("tel:")) {
                val callIntent = Intent(Intent.ACTION_DIAL, url.toUri())
                try {
                    view.context.startActivity(callIntent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            }

            if (url.startsWith("mailto:")) {

                val mailTo = MailTo.parse(url)
                val mailIntent = Intent(Intent.ACTION_SEND)
                mailIntent.type = "text/plain"
                val recipients = if (mailTo.to == null) arrayOf<String>() else mailTo.to.split(",").toTypedArray()
                mailIntent.putExtra(Intent.EXTRA_EMAIL, recipients)

                val cc = if (mailTo.cc == null) arrayOf<String>() else mailTo.cc.split(",").toTypedArray()
                mailIntent.putExtra(Intent.EXTRA_CC, cc)

                mailIntent.putExtra(Intent.EXTRA_SUBJECT, if (mailTo.subject == null) "" else mailTo.subject)
                mailIntent.putExtra(Intent.EXTRA_TEXT, if (mailTo.body == null) "" else mailTo.body)
                try {
                    view.context.startActivity(mailIntent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            }

            if (url.startsWith("chayns-60021-08989")) {
                Uri.parse(url).authority
                return true
            }

            // Of all remaining URLs, only http and https load inside the WebView; any other scheme
            // is blocked.
            return !URLUtil.isNetworkUrl(url)
        }

        override fun onPageStarted(
            view: WebView,
            url: String,
            favicon: Bitmap?
        ) {
            isRedirected = false
        }

        override fun onPageFinished(
            view: WebView,
            url: String
        ) {
            CookieManager.getInstance().getCookie("https://chayns.net")

            if (!isRedirected) {
                isRedirected = true
            }
            // Stops the pull-to-refresh spinner after every finished page, including the first
            // load, which was not started by a swipe.
            mySwipeRefreshLayout!!.setRefreshing(false)
        }

        override fun onReceivedSslError(
            view: WebView, handler: SslErrorHandler, error: SslError
        ) {
            // Pages with certificate errors are never loaded
            handler.cancel()
        }
    }

    /**
     * Any menu item closes the activity with no animation before the default handling runs.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.v(TAG, "onOptionsItemSelected")
        finish()
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
        return super.onOptionsItemSelected(item)
    }

    private fun setContainerBackground() {
        val ivContainerBg = findViewById<ImageView>(R.id.ivContainerBg)
        val vContainerOverlay = findViewById<View>(R.id.vContainerOverlay)

        // Zero is the "no location color" marker, so a configured fully transparent black cannot
        // be told apart from no setting.
        var locationBackgroundColor = 0
        var locationOpacityDouble = 0f

        val locationSettings: LocationSettings? = SettingsManager.getINSTANCE(this).locationSettings

        val themeMode = SettingsManager.getINSTANCE(this).themeMode

        if (locationSettings?.design?.backgroundColor != null) {
            locationBackgroundColor =
                locationSettings.design.backgroundColor.toColorInt()
        }

        // The elvis operator binds tighter than the comparison, so this reads (opacity or 0) > 0:
        // only a positive canvas opacity replaces the default of 0.
        if (locationSettings?.design?.canvasOpacity ?:  0f > 0f) {
            locationOpacityDouble = locationSettings!!.design.canvasOpacity
        }

        // A location background color takes precedence and clears any image; the cached background
        // image is only used when no color is set.
        if (locationBackgroundColor != 0) {
            runOnUiThread {
                ivContainerBg?.setImageDrawable(null)
                rlRoot?.setBackgroundColor(locationBackgroundColor)
            }
        } else {

            val file = File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "app_background.png"))
            if (file.exists()) {
                // Reading bounds first fetches the image size without allocating pixels; that size
                // is then handed to decodeSampledBitmap.
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                val imagePathName = file.path

                val bitmap: Bitmap
                BitmapFactory.decodeFile(imagePathName, options)
                val originalWidth = options.outWidth
                val originalHeight = options.outHeight
                var dest = file.absolutePath
                bitmap = decodeSampledBitmap(dest, originalWidth, originalHeight)
                runOnUiThread {
                    val d: Drawable = bitmap.toDrawable(resources)
                    ivContainerBg?.setImageDrawable(d)
                }
            }
        }

        // Light and unknown theme modes share the same off-white overlay; dark mode uses the
        // toolbar color.
        val backgroundcolor: Int = when (themeMode) {
            ColorManager.MODE.LIGHT -> "#FFF9F9F9".toColorInt()
            ColorManager.MODE.DARK -> ColorManager.getINSTANCE().toolbar
            else -> "#FFF9F9F9".toColorInt()
        }

        runOnUiThread {
            vContainerOverlay.setBackgroundColor(
                getColorWithAlpha(
                    backgroundcolor, if (locationOpacityDouble >= 0) locationOpacityDouble else 1f
                )
            )
        }
    }

    /**
     * Decodes twice: a bounds-only pass fills the size fields, then a full pass at the computed
     * sample size returns the bitmap.
     */
    private fun decodeSampledBitmap(
        fileName: String,
        reqWidth: Int,
        reqHeight: Int
    ): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(fileName, options)
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(fileName, options)
    }

    /**
     * Returns a power of two that is at most half the ratio of actual to requested size. Example:
     * 4000x3000 against 1000x750 gives halves 2000x1500; 2000/1 > 1000 and 1500/1 > 750 double it
     * to 2, then 2000/2 is not above 1000, so it returns 2. When called from
     * setContainerBackground the requested size equals the image's own size, so the result is 1.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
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
     * Scales only the alpha channel and keeps RGB; for example alpha 255 with ratio 0.5 gives
     * 127.5, which rounds to 128.
     */
    private fun getColorWithAlpha(color: Int, ratio: Float): Int {
        return Color.argb(
            (Color.alpha(color) * ratio).roundToInt(),
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        )
    }

    /**
     * Delivered through the event bus registered in onResume; the layout's parent must be a
     * FrameLayout for this cast to hold.
     */
    @Subscribe
    fun onKeyboardShown(onShowKeyboardEvent: OnShowKeyboardEvent?) {
        if (onShowKeyboardEvent == null) return
        val layoutParameters = mainLayout!!.layoutParams as FrameLayout.LayoutParams
        val isShowKeyboardEvent = (onShowKeyboardEvent).isShowing
        // Shown and hidden events must alternate: a show saves the margin and sets it to 0, and a
        // hide restores it and clears the saved value, so two hides in a row would set the margin
        // to 0.
        if (isShowKeyboardEvent) {
            currentBottomMargin = layoutParameters.bottomMargin
            layoutParameters.bottomMargin = 0
            mainLayout!!.layoutParams = layoutParameters
        } else {
            layoutParameters.bottomMargin = currentBottomMargin
            mainLayout!!.layoutParams = layoutParameters
            currentBottomMargin = 0
        }
    }

    companion object {
        val TAG: String = SimpleWebActivity::class.java.name
        /**
         * Extra keys for starting this activity; onCreate reads the URL and title keys, while the
         * auth flag uses its own literal key.
         */
        const val INTENT_EXTRA_URL_EXTERN: String = "INTENT_EXTRA_URL_EXTERN"
        const val INTENT_EXTRA_TITLE: String = "INTENT_EXTRA_TITLE"
        const val INTENT_SITEID: String = "INTENT_SITEID"
        const val INTENT_MAIN_COLOR: String = "INTENT_MAIN_COLOR"
        const val INTENT_COLOR_MODE: String = "INTENT_COLOR_MODE"
        const val INTENT_LOGIN: String = "INTENT_LOGIN"
        const val INTENT_NOPUSHNOTIFICATION: String = "INTENT_NOPUSHNOTIFICATION"
    }
}
