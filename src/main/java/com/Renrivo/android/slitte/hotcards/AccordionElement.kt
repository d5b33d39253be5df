/*
 * Shows a hot card whose expandable part holds a WebView, loaded from the card URL with an
 * Accept-Language header, plus a title and an optional image. When the expandable view is added,
 * the card wires its menu button and the JavaScript bridge, loads the page, and schedules
 * `checkCardLoaded` one second later. `HotCardWebViewClient` tracks the load state and injects a
 * ResizeObserver that reports body heights through the "WebViewResizer" bridge. It also collapses
 * the card on a 5xx main-frame response. `WebAppInterface` turns reported heights into the card's
 * `endValue`. Its `childCount`, `onLoaded` and `processContent` callbacks run as a delayed chain
 * that decides `loadStatus` and reloads the default URL when the content looks wrong.
 */
package com.Renrivo.android.slitte.hotcards

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.view.TouchDelegate
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import coil.Coil
import coil.request.ImageRequest

import com.Renrivo.android.chayns.calls.action.general.HotCardUpdatesCall
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.helpers.SlitteURLHelper
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.renrivo.android.tobittextlib.TobitTextLib
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogstashData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.math.abs

/**
 * Card whose fields are filled by the secondary constructor and only read later, when
 * `onExpandableViewAdded` builds the content.
 */
class AccordionElement : ExpandableView {
    var title: String = ""
    var url: String = ""
    var imgUrl: String = ""
    /**
     * `reservationId` and `colorMode` can only be set inside this class, so outside code sees the
     * values given to the constructor.
     */
    override var reservationId: String = ""
        private set
    override var hotCard: HotCard? = null
    override var colorMode: Int = -1
        private set

    constructor(context: Context) : super(context)

    /**
     * Delegates to the one-argument constructor first, then overwrites the defaults; `isLastCard`
     * is inherited from `ExpandableView`.
     */
    constructor(
        context: Context,
        title: String,
        url: String,
        imgUrl: String,
        reservationId: String,
        colorMode: Int,
        isLastCard: Boolean
    ) :
        this(context) {

        this.title = title
        this.url = url
        this.imgUrl = imgUrl
        this.reservationId = reservationId
        this.colorMode = colorMode
        this.isLastCard = isLastCard
    }

    override val layoutResId: Int
        get() = R.layout.card_accordion_layout

    override val rootViewId: Int
        get() = R.id.parent

    override val expandableViewId: Int
        get() = R.id.expandable

    override val clickableViewId: Int
        get() = R.id.root

    /**
     * Needs `SlitteActivity.getInstance()` to be non-null here, because of the `!!` used to build
     * the ellipsis icon.
     */
    override fun onExpandableViewAdded(view: ExpandableView) {
        val icon: Bitmap? =
            SlitteActivity.getInstance()!!.iconAsBitmap("ts-ellipsis-h", false, false, null)
        val drawable: Drawable = BitmapDrawable(resources, icon)

        val btnMore = findViewById<ImageView>(R.id.btnMore)
        btnMore.setImageDrawable(drawable)

        val parent = findViewById<LinearLayout>(R.id.llMenuButton)
        // Posting defers the hit-rect lookup until after layout, so the rect has real bounds;
        // touches inside it on `llMenuButton` are forwarded to `btnMore`.
        parent.post {
            val rect = Rect()
            view.getHitRect(rect)
            parent.touchDelegate = TouchDelegate(rect, btnMore)
        }

        btnMore.setOnClickListener {
            // The context-menu event only reaches the page when the card is expanded or animating
            // and the page has registered a HOTCARD_EVENT callback.
            if (isExpandedOrAnimated()) {
                webView?.let {
                    if (it.chaynsWebView?.hasCallback(ChaynsWebViewCallback.HOTCARD_EVENT) == true) {
                        val event =
                            HotCardUpdatesCall.ReturnEvent(HotCardUpdatesCall.EventTypes.CONTEXT_MENU_PRESSED)
                        webView?.chaynsWebView?.getCallback(ChaynsWebViewCallback.HOTCARD_EVENT)
                            ?.callback(event)
                    }
                }
            }

            println("menu clicked")
        }

        val tvTitle = view.findViewById<TextView>(R.id.tvCardTitle)
        tvTitle.text = title
        webView = view.findViewById(R.id.wbContent)
        webView?.settings?.javaScriptEnabled = true

        webView?.isVerticalScrollBarEnabled = false
        webView?.isHorizontalScrollBarEnabled = false

        // The bridge name must stay "WebViewResizer", because every injected script calls
        // `WebViewResizer.resize`, `processContent` and so on.
        webView?.addJavascriptInterface(
            WebAppInterface(context, view, title, url),
            "WebViewResizer"
        )
        webView?.webViewClient = HotCardWebViewClient()
        webView?.loadUrl(SlitteURLHelper.checkAndCorrectUrl(url), getHeader())
        // Runs one second after `loadUrl` whether or not the page has finished, and requires
        // `wbContent` to have been found.
        Handler(Looper.getMainLooper()).postDelayed({
            checkCardLoaded(webView!!)
        }, 1000)

        // With an empty `imgUrl` the image view is left untouched; otherwise Coil loads the image
        // into it asynchronously.
        if (imgUrl.isNotEmpty()) {
            val image = view.findViewById<ImageView>(R.id.image)
            val imageLoader = Coil.imageLoader(image.context)
            imageLoader.enqueue(
                ImageRequest.Builder(image.context).data(imgUrl).target(image).build()
            )
        }
    }

    /**
     * Detaches and destroys the WebView before the parent's own cleanup, so a detached card keeps
     * no live page.
     */
    override fun onDetachedFromWindow() {
        webView?.removeAllViews()
        (webView?.parent as? ViewGroup)?.removeView(webView)
        webView?.webChromeClient = null
        webView?.clearHistory()
        webView?.destroy()
        super.onDetachedFromWindow()
    }

    /**
     * Reloads the page with a fresh Accept-Language header; nothing happens when the card has no
     * URL.
     */
    fun updateLanguage() {
        if (url.isEmpty()) {
            return
        }

        // `loadUrl` is launched on the main dispatcher because WebView calls must run on the UI
        // thread.
        CoroutineScope(Dispatchers.Main).launch {
            webView?.loadUrl(SlitteURLHelper.checkAndCorrectUrl(url), getHeader())
        }
    }

    inner class HotCardWebViewClient : WebViewClient() {
        /**
         * `isRedirected` makes `onPageFinished` act only once per `onPageStarted`, so repeated
         * finish events from redirects are ignored.
         */
        var isRedirected = false
        var errorFound = false

        /**
         * One log record per client, tagged with the person ID when one is known and reused for
         * every error this client reports.
         */
        private var logData: LogstashData = LogstashData()

        init {
            LoginManager.getInstance().personID.let {
                if (it != null) {
                    logData.setIdentifier(it)
                }
            }

            logData.setCustomText("HotCard")
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            isRedirected = false
            errorFound = false
            isWebViewLoading = true
        }

        override fun onPageFinished(view: WebView, url: String) {
            if (!isRedirected) {
                isRedirected = true
                isWebViewLoading = false

                // The observer sends the body's `clientHeight` in CSS pixels to
                // `WebAppInterface.resize` each time the body changes size.
                view.evaluateJavascript(
                    "let resizeObserver = new ResizeObserver(entries => WebViewResizer.resize(entries[0].target.clientHeight)); " +
                            "resizeObserver.observe(document.body)", null
                )

                // A collapsed card that is not force-expanded is collapsed again, while its height
                // keeps being tracked through the observer.
                if (isExpandedOrAnimated() || forceExpand) {
                    checkCardLoaded(webView)
                } else {
                    collapse(true)
                }
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onReceivedError(
            view: WebView, errorCode: Int, description: String, failingUrl: String
        ) {
            errorFound = true
            logData.add("failingUrl", failingUrl).add("errorCode", errorCode)
                .add("description", description)

            // These three error codes are logged as warnings; any other code is logged as an
            // error.
            if (errorCode == -8 || errorCode == -6 || errorCode == -2) {
                Log.w(TAG, "BaseUrl Error", logData)
            } else {
                Log.e(TAG, "BaseUrl Error", logData)
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Certificate errors are never bypassed
            handler.cancel()
        }

        override fun onReceivedHttpError(
            view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse
        ) {
            Log.v(TAG, "onReceivedHttpError", LogData().add("statusCode", errorResponse.statusCode))

            // On a 5xx response for the main page the card collapses, loading stops, a Tab tag is
            // marked as not loaded, and listeners are told the load failed.
            if (errorResponse.statusCode >= 500 && request.isForMainFrame) {
                // The ping runs in the background on the IO dispatcher and is not awaited.
                CoroutineScope(Dispatchers.IO).launch {
                    NetworkUtils.ping(2)
                }

                collapse(true)

                view.apply {
                    stopLoading()

                    if (tag is Tab) {
                        (tag as Tab).isUrlLoaded = false
                    }

                    if (this is ChaynsWebView) {
                        callWebviewLoadedCallback(false)
                    }
                }
            }
        }
    }

    companion object {
        private val TAG = AccordionElement::class.java.name

        /**
         * Every load and reload sends the current app language from TobitTextLib as
         * Accept-Language.
         */
        private fun getHeader(): Map<String, String> {
            val header = HashMap<String, String>()
            header["Accept-Language"] = TobitTextLib.getAppLang()
            return header
        }
    }

    class WebAppInterface(
        private val mContext: Context,
        private val expandableView: ExpandableView,
        private val title: String,
        private val defaultUrl: String
    ) {
        private var logData: LogstashData = LogstashData()
        /**
         * Looked up once at construction; the delayed callbacks in `onLoaded` and `childCount`
         * look the WebView up again instead.
         */
        private var webView: WebView = expandableView.findViewById(R.id.wbContent)

        /**
         * The minimum change in pixels that triggers a new expand animation.
         */
        private var resizeOffset =
            mContext.resources.getDimension(R.dimen.hotcard_resize_offset)

        init {
            LoginManager.getInstance().personID.let {
                if (it != null) {
                    logData.setIdentifier(it)
                }
            }

            logData.setCustomText("HotCard")
        }

        /**
         * JavaScript interface methods run off the main thread, so the expand call is posted to
         * the main dispatcher.
         */
        @JavascriptInterface
        fun resize(height: Float) {
            val scale = mContext.resources.displayMetrics.density

            // Example: a height of 400 at density 2.5 gives 1000 px; with a screen height of 1800
            // the cap is 900, so `updatedHeight` becomes 900.
            var updatedHeight = height * scale
            val maxHeight = SlitteApp.getScreenHeight() * 0.5f
            if (updatedHeight > maxHeight) {
                updatedHeight = maxHeight
            }

            // The difference is measured against the old `endValue` before it is overwritten. With
            // an old value of 880 and a new one of 900, the diff is 20, which must exceed
            // `resizeOffset` for a new expand.
            val diff = abs(expandableView.endValue - updatedHeight.toInt())
            val needsResize = diff > resizeOffset

            // A height of zero or less falls back to 200 dp, converted to pixels.
            if (updatedHeight > 0) {
                expandableView.endValue = updatedHeight.toInt()
            } else {
                expandableView.endValue = (200 * scale).toInt()
            }

            if (needsResize && (expandableView.isExpandedOrAnimated() || expandableView.forceExpand)) {
                CoroutineScope(Dispatchers.Main).launch {
                    expandableView.expand()
                }
            }
        }

        @JavascriptInterface
        fun onLoaded(chaynsEnv: String) {
            // `evaluateJavascript` returns the `typeof` result as a JSON string. The script yields
            // 'undefined' on a missing environment or a thrown error, so any value containing
            // "undefined" counts as missing.
            val hasChaynsEnv = !chaynsEnv.contains("undefined")

            if (hasChaynsEnv && expandableView.forceExpand) {
                expandableView.expand()
            }

            if (!hasChaynsEnv) {
                logData.add("Full Url", webView.url)
                Log.w(TAG, "chayns.env not loaded in HotCard", logData)
            }

            // A second later the body's text is sent back to `processContent` for the content
            // check.
            Handler(Looper.getMainLooper()).postDelayed({
                val wv: WebView? = expandableView.findViewById(R.id.wbContent)
                wv?.evaluateJavascript(
                    "WebViewResizer.processContent(document.getElementsByTagName('body')[0].innerText);",
                    null
                )
            }, 1000)
        }

        @JavascriptInterface
        fun processContent(content: String) {
            // Blank text, or text that contains the given phrase, marks the card as not loaded and
            // triggers a reload of `defaultUrl`.
            expandableView.loadStatus = content.isNotBlank() && !content.contains("schief gelaufen")

            if (expandableView.loadStatus != true) {
                CoroutineScope(Dispatchers.Main).launch {
                    logData.add("Full Url", webView.url)
                    Log.w(TAG, "HotCard is not correctly loaded, try reload", logData)
                    webView.loadUrl(SlitteURLHelper.checkAndCorrectUrl(defaultUrl), getHeader())
                }
            }
        }

        @JavascriptInterface
        fun childCount(count: Int) {
            // Fewer than 6 body children marks the card as not loaded and only logs a warning,
            // without a reload.
            if (count < 6) {
                expandableView.loadStatus = false

                CoroutineScope(Dispatchers.Main).launch {
                    logData.add("Body Children", count)
                    logData.add("Full Url", webView.url)
                    Log.w(TAG, "Is HotCard body empty?", logData)
                }
            } else {
                // With enough children, after one second the page is asked for the type of
                // `chayns.env.isAndroid`, and the answer goes to `onLoaded`.
                Handler(Looper.getMainLooper()).postDelayed({
                    val wv: WebView? = expandableView.findViewById(R.id.wbContent)

                    wv?.evaluateJavascript(
                        "(function () { try { return typeof chayns.env.isAndroid } catch (e) { return 'undefined' } })()"
                    ) { value: String -> onLoaded(value) }
                }, 1000)
            }
        }
    }
}
