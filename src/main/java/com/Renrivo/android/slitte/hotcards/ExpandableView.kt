/*
 * Base for hot-card views whose expandable section animates its height between 0 and a measured
 * target height, and which tells the embedded web content when it gains or loses focus. A subclass
 * supplies the layout and view ids, and init() inflates that layout, applies the colors and reads
 * the minimum web view height, so it has to run before the other calls. expand() posts its work so
 * the section is measured first, then either animates open or schedules a reload when the card is
 * too short. collapse() animates back to 0, or jumps there when forced. The expanded and
 * animation-started flags are shared by both directions and decide whether a new animation may
 * start. Callbacks registered through setCallbacks hear about expand start, expand end and
 * collapse end.
 */
package com.Renrivo.android.slitte.hotcards

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.renrivo.android.tobittextlib.TobitTextLib
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogstashData

import java.util.HashMap

abstract class ExpandableView : ConstraintLayout {
    /**
     * Called twice per animated expand: once when the animation starts and once when it ends.
     */
    internal var expandCallback: IValueCallback<ExpandableView>? = null
    private var collapseCallback: IValueCallback<ExpandableView>? = null
    /**
     * Becomes true only when the expand animation ends, and stays true through a collapse
     * animation until it finishes.
     */
    internal var expanded: Boolean = false
    internal var animationExpandStarted: Boolean = false

    /**
     * Start height of the expand animation: 0, or the current height when the card is already
     * expanded.
     */
    private var beginValue = 0
    private var animationCollapseStarted = false
    var view: View? = null
    /**
     * Target height, measured from the view only while it is 0 and then cached, so later expands
     * reuse it and collapse animates down from it.
     */
    var endValue = 0
    internal var webView: ChaynsWebView? = null
    var forceExpand: Boolean = false
        set(forceExpand) {
            println("forceExpand: $forceExpand")
            field = forceExpand
        }
    var isLastCard: Boolean = false
    var marginOffset: Float? = null
    private var clickableLayoutParams: RelativeLayout.LayoutParams? = null
    var cardEndMargin: Int = 0
    var cardMaxWidth: Int = 0
    private var expandedEndMargin: Float? = null

    var clickableViewColor = Color.WHITE
    /**
     * Duration in milliseconds shared by the expand and collapse animations.
     */
    private val animationDuration = 200L
    private var expandableViewColor: Int = Color.WHITE
    private var titleTextColor: Int = Color.WHITE

    private var logData: LogstashData = LogstashData()
    /**
     * Reload needs this to be exactly false, so null blocks the delayed reload just as true does.
     */
    var isWebViewLoading: Boolean? = null
    var loadStatus: Boolean? = null
    /**
     * Stays 0 until init() reads the dimension, and with 0 no card height counts as too small.
     */
    private var minWebViewHeight: Float = 0F
    /**
     * A single handler, so removeCallbacksAndMessages(null) drops any earlier pending reload
     * before a new one is posted.
     */
    private val reloadHandler: Handler = Handler(Looper.getMainLooper())

    abstract val layoutResId: Int

    abstract val rootViewId: Int

    abstract val clickableViewId: Int

    abstract val expandableViewId: Int

    /**
     * Mapped in init(): 1 is dark, 2 is pure, anything else is light.
     */
    abstract val colorMode: Int

    abstract var hotCard: HotCard?

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    abstract val reservationId: String

    /**
     * Looks up the clickable header, so the layout must already be inflated by init().
     */
    fun addClickListener(onClickListener: OnExpandableViewClickListener) {
        findViewById<View>(clickableViewId).setOnClickListener { view -> onClickListener.onExpandableViewClicked(this@ExpandableView) }
    }

    open fun onExpandableViewAdded(view: ExpandableView) {}

    /**
     * With force, the height becomes 0 at once and no collapse callback fires; otherwise a 200 ms
     * animation runs.
     */
    open fun collapse(force: Boolean) {
        view = findViewById(expandableViewId)
        // Clearing the flag here means the start check at the end is blocked only by a running
        // expand animation.
        animationCollapseStarted = false
        beginValue = 0
        println("collapse from $endValue to $beginValue")

        if (force) {
            var layoutParams: ViewGroup.LayoutParams? = null
            if (view != null) {
                layoutParams = view!!.layoutParams
            }
            if (layoutParams != null) {
                // Forced collapse resets the height to 0 and hides the view, so the next expand()
                // animates up from 0 to the cached endValue.
                layoutParams.height = beginValue
            }
            if (view != null) {
                view!!.requestLayout()
            }
            if (view != null) {
                view!!.visibility = View.GONE
            }

            expanded = false
            animationCollapseStarted = false
            return
        }
        webView =
            if (view != null) view!!.findViewById(R.id.wbContent) else null

        // For example, with endValue 600 the height steps from 600 down to 0, and each frame
        // writes the truncated value into the layout params.
        val animator = ValueAnimator.ofFloat(endValue.toFloat(), beginValue.toFloat())
        animator.duration = animationDuration
        animator.addUpdateListener { animation ->
            val layoutParams = if (view != null) view!!.layoutParams else null
            layoutParams?.height = (animation.animatedValue as Float).toInt()
            view?.requestLayout()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animationCollapseStarted = true

                // Undoes the MATCH_PARENT height that the web view gets when an expand ends.
                val layoutParams =
                    if (webView != null) webView!!.layoutParams else null
                layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            // Hides the section, clears the flags, hides the menu button, sends onLeave only when
            // the web content registered the visibility callback, then notifies collapseCallback.
            override fun onAnimationEnd(animation: Animator) {
                if (view != null) {
                    view!!.visibility = View.GONE
                }
                expanded = false
                animationCollapseStarted = false
                findViewById<LinearLayout>(R.id.llMenuButton).visibility = View.GONE

                if (webView != null &&
                    webView!!.chaynsWebView != null &&
                    webView!!.chaynsWebView.hasCallback(
                        ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED
                    )
                ) {
                    if (webView != null && webView!!.chaynsWebView != null) {
                        webView!!.chaynsWebView.tappVisibilityChanged("onLeave")
                    }
                }
                collapseCallback?.callback(this@ExpandableView)
            }
        })
        if (!animationExpandStarted && !animationCollapseStarted) {
            animator.start()
        }
    }

    /**
     * The section is made visible first, and the rest runs in post() so that its height has been
     * laid out when it is read.
     */
    open fun expand() {
        view = findViewById(expandableViewId)
        if (view != null) {
            view!!.visibility = View.VISIBLE
        }

        view?.post {
            beginValue = 0
            // When already expanded, the animation starts from the present height, so with height
            // 600 and endValue 600 it runs 600 to 600.
            if (expanded) {
                beginValue = if (view != null) view!!.height else null!!
            }
            if (endValue == 0) {
                endValue = if (view != null) view!!.height else null!!
            }
            webView =
                if (view != null) view!!.findViewById(R.id.wbContent) else null
            logData.add("Full Url", webView?.url).add("Card Height", endValue)

            // With a too-small height no animation runs and the flags stay unchanged.
            if (endValue < minWebViewHeight) {
                Log.w(
                    TAG,
                    "Expanding HotCard but height too small, reload after 5s",
                    logData
                )
                // Reload the card after 5s unless it has loaded or is still loading
                reloadHandler.removeCallbacksAndMessages(null)
                reloadHandler.postDelayed({
                    // Reloads the current URL only when it is non-empty, the card has not reported
                    // loaded and loading has stopped; the Accept-Language header carries the app
                    // language.
                    if (loadStatus != true && isWebViewLoading == false && !webView?.url.isNullOrEmpty()) {
                        val extraHeaders = HashMap<String, String>()
                        extraHeaders["Accept-Language"] = TobitTextLib.appLang
                        if (webView != null) {
                            webView?.loadUrl(webView?.url!!, extraHeaders)
                        }
                    }
                }, 5000L)
            } else {
                checkCardLoaded(webView)
                // The flag is left as is, so an expand animation already running blocks this one at
                // the start check below.
                println("expand from $beginValue to $endValue")
                // For example, with beginValue 0 and endValue 600 the height goes through 0 to 600
                // over 200 ms.
                val animator = ValueAnimator.ofInt(beginValue, endValue)
                animator.duration = animationDuration
                animator.addUpdateListener { animation ->
                    val layoutParams =
                        if (view != null) view!!.layoutParams else null
                    layoutParams?.height = animation.animatedValue as Int
                    view?.requestLayout()
                }
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        animationExpandStarted = true
                        expandCallback?.callback(this@ExpandableView)
                    }

                    // Marks the card expanded, clears forceExpand, shows the menu button, sends
                    // onFocus when registered, stretches the web view to MATCH_PARENT and notifies
                    // expandCallback a second time.
                    override fun onAnimationEnd(animation: Animator) {
                        expanded = true
                        animationExpandStarted = false
                        forceExpand = false

                        findViewById<LinearLayout>(R.id.llMenuButton).visibility =
                                View.VISIBLE

                        if (webView != null &&
                            webView!!.chaynsWebView != null &&
                            webView!!.chaynsWebView.hasCallback(
                                ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED
                            )
                        ) {
                            if (webView != null && webView!!.chaynsWebView != null) {
                                webView!!.chaynsWebView.tappVisibilityChanged("onFocus")
                            }
                        }

                        val layoutParams =
                            if (webView != null) webView!!.layoutParams else null
                        layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                        expandCallback?.callback(this@ExpandableView)
                    }
                })
                // An expand or collapse animation already running prevents this one from starting
                // at all.
                if (!animationExpandStarted && !animationCollapseStarted) {
                    animator.start()
                }
            }
        }
    }

    val isExpanded: Boolean
        get() = expanded

    /**
     * True from the start of an expand animation until a collapse ends, because expanded stays set
     * during the collapse.
     */
    fun isExpandedOrAnimated(): Boolean =
        expanded || animationExpandStarted

    val isExpandAnimationStarted: Boolean
        get() = animationExpandStarted

    /**
     * Blends 20% toward black, so white 0xFFFFFFFF becomes 0xFFCCCCCC, since 255 × 0.8 is 204.
     */
    fun getDarken(color: Int): Int {
        return ColorUtils.blendARGB(color, Color.BLACK, 0.2f)
    }

    /**
     * A color set through setExpandableViewColor or setTitleTextColor takes effect only if it is
     * set before this runs. White counts as unset and leaves the layout's own color.
     */
    fun init() {
        inflate(context, layoutResId, this)
        findViewById<View>(clickableViewId).visibility = View.VISIBLE
        if (expandableViewColor != Color.WHITE) {
            findViewById<View>(rootViewId).setBackgroundColor(expandableViewColor)
        }
        if (titleTextColor != Color.WHITE) {
            findViewById<TextView>(R.id.tvCardTitle).setTextColor(titleTextColor)
        }
        // The cast relies on the title background resource being a GradientDrawable, which gets
        // the fill color and a 3-pixel stroke darkened the same way as getDarken.
        findViewById<View>(clickableViewId).setBackgroundResource(R.drawable.card_title_background)
        val gradientDrawable =
            findViewById<View>(clickableViewId).background as GradientDrawable
        gradientDrawable.setColor(clickableViewColor)
        gradientDrawable.setStroke(
            3,
            ColorUtils.blendARGB(
                clickableViewColor,
                Color.BLACK,
                0.2f
            )
        )
        val colorMode = when (colorMode) {
            1 -> ColorManager.MODE.DARK
            2 -> ColorManager.MODE.PURE
            else -> ColorManager.MODE.LIGHT
        }
        findViewById<View>(expandableViewId).setBackgroundColor(
            getWebViewBackground(
                colorMode,
                clickableViewColor
            )
        )

        // The log data is tagged with the person ID only when the login manager returns one.
        LoginManager.getInstance().getPersonID()?.let {
            logData.setIdentifier(it)
        }
        minWebViewHeight = resources.getDimension(R.dimen.hotcard_min_webview_height)
        logData.setCustomText("HotCard")
    }

    fun setExpandableViewColor(expandableViewColor: Int) {
        this.expandableViewColor = expandableViewColor
    }

    fun setTitleTextColor(titleTextColor: Int) {
        this.titleTextColor = titleTextColor
    }

    /**
     * Forwards show and hide to the web content as onFocus and onLeave, but only while expanded
     * and only when the content registered the visibility callback.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (expanded) {
            if (webView != null && webView!!.chaynsWebView != null &&
                webView!!.chaynsWebView
                    .hasCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED)
            ) {
                if (visibility == View.VISIBLE) {
                    if (webView != null && webView!!.chaynsWebView != null) {
                        webView!!.chaynsWebView.tappVisibilityChanged("onFocus")
                    }
                } else {
                    if (webView != null && webView!!.chaynsWebView != null) {
                        webView!!.chaynsWebView.tappVisibilityChanged("onLeave")
                    }
                }
            }
        }
    }

    /**
     * Each mode picks an overlay color and alpha: light uses white at 0.07, dark uses BACKGROUND10
     * at 0.1, and pure uses white at 0.
     */
    private fun getWebViewBackground(colorMode: ColorManager.MODE, mainColor: Int): Int {
        var alpha = 0f
        var overlay = Color.TRANSPARENT
        when (colorMode) {
            ColorManager.MODE.LIGHT -> {
                overlay = ColorManager.COLORS.WHITE.color
                alpha = 0.07f
            }
            ColorManager.MODE.DARK -> {
                overlay = ColorManager.COLORS.BACKGROUND10.color
                alpha = 0.1f
            }
            ColorManager.MODE.PURE -> {
                overlay = ColorManager.COLORS.WHITE.color
                alpha = 0.0f
            }
        }

        var overlayColor = 0
        try {
            overlayColor = ColorManager.getINSTANCE()
                .calculateColor(alpha, mainColor, overlay)
        } catch (e: Exception) {
            e.printStackTrace()
            // If the calculation throws for the card color, it is repeated with white as the base
            // color.
            overlayColor = ColorManager.getINSTANCE()
                .calculateColor(alpha, Color.WHITE, overlay)
        }
        return overlayColor
    }

    /**
     * Skipped once loadStatus is true. The zero-delay post runs the script after the current
     * main-thread message, and the script passes the number of body child nodes to
     * WebViewResizer.childCount.
     */
    fun checkCardLoaded(webView: WebView?) {
        if (loadStatus == null || !loadStatus!!) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (webView != null) {
                    webView.evaluateJavascript(
                        "var count = document.body.childNodes; WebViewResizer.childCount(count.length);",
                        null
                    )
                }
            }, 0)
        }
    }

    fun setCallbacks(
        expandCallback: IValueCallback<ExpandableView>,
        collapseCallback: IValueCallback<ExpandableView>
    ) {
        this.expandCallback = expandCallback
        this.collapseCallback = collapseCallback
    }

    companion object {
        /**
         * Tag for the warning logged when an expanding card is shorter than the minimum height.
         */
        private val TAG = ExpandableView::class.java.name
    }
}
