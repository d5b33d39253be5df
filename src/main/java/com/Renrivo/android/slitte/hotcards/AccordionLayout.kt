/*
 * Shows a strip of hot cards along the bottom of the screen, drawn as horizontally overlapping
 * cards that restack vertically over a dimming overlay when one expands. checkHotCards fetches the
 * card list over HTTP, and createCards applies it on the main thread as a diff through
 * checkHotCard, addCustomView and removeCustomView. viewList, cardsArray, numberOfCards and
 * cardsCounter are shared state that must stay in step with the ExpandableView children of
 * cardsLayout; the hierarchy listener installed in init updates part of it. Expanding and
 * collapsing run through onExpandableViewClicked, the expand and collapse callbacks given to each
 * card, resetCardsWidth and toggleOverlay. Keyboard state from onKeyboardHeightChanged delays each
 * of these steps.
 */
package com.Renrivo.android.slitte.hotcards

import android.animation.Animator
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.extensions.canShowScanner
import com.Renrivo.android.extensions.dpToPx
import com.Renrivo.android.helpers.DisplayHelper
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import java.io.IOException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * RelativeLayout that holds a full-size overlay view and a bottom-aligned horizontal LinearLayout
 * of cards. It also acts as the click listener every added card reports to.
 */
class AccordionLayout : RelativeLayout, OnExpandableViewClickListener {

    /**
     * Milliseconds used both for cardLayoutTransition and as the wait before expanding a card out
     * of the collapsed layout.
     */
    private val layoutTransitionDuration = 200.toLong()

    private var activity: Activity? = null
    /**
     * Count of consecutive failed fetches, which sets the retry delay; reset only when a 2xx
     * response arrives with a body.
     */
    private var numberOfCheckTries: Int = 0
    /**
     * Screen width in pixels from DisplayHelper, used to size cards on phones.
     */
    private var realWidth: Int = 0
    /**
     * Left padding added to cardsLayout for each card after the first, so the overlapped stack
     * stays centred on phones.
     */
    private var paddingOffset: Int = 0
    /**
     * Width in pixels of the part of each collapsed card left visible before the next card
     * overlaps it.
     */
    private var marginOffset: Int = 0
    /**
     * Keeps checkHotCards from starting a second request; every exit path of the request clears
     * it.
     */
    private var requestInProgress: Boolean = false
    /**
     * When true, no per-card left padding is applied and cards use the fixed tablet width instead
     * of the screen width.
     */
    private var isTabletDevice: Boolean = false
        set(value) {
            println("new isTabletDevice: $value")
            field = value
        }
    var showAccordionLayout: Boolean = true
    /**
     * Set by onKeyboardHeightChanged; while true, expand and collapse first hide the keyboard and
     * then wait before acting.
     */
    private var isKeyboardOpen: Boolean = false

    private var previousTabletDevice: Boolean = false
    /**
     * Created on the first failed fetch and reused for retries, so pending retries can be
     * cancelled as a group.
     */
    private var checkHotCardsHandler: Handler? = null
    /**
     * Width given to every card's layout params; set by calculateCardMaxWidth.
     */
    private var maxWidth: Int = 0
    /**
     * Blocks onExpandableViewClicked while an expand is under way; cleared by resetCardsWidth and
     * by expandCallback.
     */
    private var expandAnimationStarted: Boolean = false
    /**
     * Last card list received from the server, edited in place as cards are added or dropped; it
     * can hold cards that have no view.
     */
    internal var cardsArray: Array<HotCard>? = null
    /**
     * Card views in insertion order, mirroring the ExpandableView children of cardsLayout; the
     * hierarchy listener looks up neighbours by index in it.
     */
    internal val viewList: ArrayList<ExpandableView> = ArrayList()
    private lateinit var client: OkHttpClient
    private lateinit var dispatcher: Dispatcher
    /**
     * Running count of built cards, compared with cardsArray.size - 1 to decide which card is
     * marked last.
     */
    var cardsCounter: Int = 0
    /**
     * Number of ExpandableView children currently in cardsLayout, kept by the hierarchy listener
     * and resynced from viewList on removal.
     */
    var numberOfCards: Int = 0
    /**
     * Set on cardsLayout only around add, remove and resize steps, and cleared after
     * clearTransitionTimer, so other layout changes are not animated.
     */
    internal lateinit var cardLayoutTransition: LayoutTransition
    internal val clearTransitionTimer = 1000.toLong()
    var cardsLayout: LinearLayout? = null
    internal var overlayView: View? = null
    /**
     * Tiny child of cardsLayout that is made visible while a card is expanded and hidden again in
     * resetCardsWidth.
     */
    internal lateinit var dummyView: View
    private lateinit var dummyViewParams: LinearLayout.LayoutParams
    /**
     * Negative top margin, in pixels, that makes vertically stacked cards overlap slightly while
     * one is expanded.
     */
    internal var cardTopMargin: Float = 0.toFloat()
    private lateinit var screenSize: Point
    private lateinit var displayHelper: DisplayHelper

    /**
     * All four constructors defer to init, so any inflation path sets up the same children and
     * HTTP client.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        init(context)
    }

    /**
     * Only views that are AccordionElement instances receive the language update; other
     * ExpandableView types are skipped.
     */
    fun updateLanguage() {
        for (view in viewList) {
            if (view is AccordionElement) {
                (view as AccordionElement).updateLanguage()
            }
        }
    }

    /**
     * Uses the focused view of the activity instance, or a new unattached View when nothing has
     * focus, as the source of the window token. The hide call is posted to the main thread.
     */
    private fun forceHideKeyboard() {
        val inputManager = SlitteActivity.instance?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var view = SlitteActivity.instance?.currentFocus
        if (view == null) {
            view = View(SlitteActivity.instance)
        }
        CoroutineScope(Dispatchers.Main).launch {
            inputManager.hideSoftInputFromWindow(view?.windowToken, 0)
        }
    }

    /**
     * Builds the child hierarchy in a fixed order: overlay first, so it sits beneath the cards,
     * then cardsLayout with its listener, then the dummy view, then the sizing and the HTTP
     * client.
     */
    private fun init(context: Context) {
        this.activity = context as? Activity
        cardsArray = arrayOf()
        cardLayoutTransition = LayoutTransition()
        cardLayoutTransition.setDuration(layoutTransitionDuration)
        displayHelper = DisplayHelper(context)
        screenSize = displayHelper.size
        // Converts 40 dp with the system density; at density 2 both offsets are 80 px and
        // cardTopMargin is -20 px.
        marginOffset = (40 * Resources.getSystem().displayMetrics.density).toInt()
        paddingOffset = (40 * Resources.getSystem().displayMetrics.density).toInt()
        cardTopMargin = -10 * Resources.getSystem().displayMetrics.density

        // Both branches yield screenSize.x: when x > y, coerceAtLeast(y) keeps x, and otherwise
        // coerceAtMost(y) keeps x because x <= y.
        realWidth = if (screenSize.x > screenSize.y) { screenSize.x.coerceAtLeast(screenSize.y) } else {screenSize.x.coerceAtMost(screenSize.y)}

        // Overlay filling the whole layout, hidden until a card expands; tapping it collapses
        // every card.
        overlayView = View(context).apply {
            id = R.id.hotcards_overlay_view
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            setBackgroundColor(ContextCompat.getColor(context, R.color.hotcard_overlay))
            visibility = View.GONE
            setOnClickListener {
                collapseAllCards()
            }
            this@AccordionLayout.addView(this, params)
        }

        // 20 dp horizontal margin on each side of cardsLayout.
        val margin = (20.0f * Resources.getSystem().displayMetrics.density).toInt()
        cardsLayout = LinearLayout(context).apply {
            // Runs once for each child added to or removed from cardsLayout. Because addCustomView
            // appends to viewList before calling addView, the new card is already at index
            // numberOfCards - 1 when this fires.
            setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View, child: View) {
                    if (child is ExpandableView) {
                        // Only ExpandableView children are counted, so the dummy view never
                        // changes numberOfCards.
                        numberOfCards++
                        val currentTabID = SlitteApp.getCurrentTappId()
                        val isSmartClientTapp = SlitteActivity.instance != null && currentTabID == SlitteActivity.instance!!.smartClientTappId
                        val isCardsTapp = SlitteActivity.instance != null && currentTabID == SlitteActivity.instance!!.cardsTappId
                        val isCalTapp = SlitteActivity.instance != null && currentTabID == SlitteActivity.instance!!.calendarTappId
                        val isLandscape = displayHelper.isLandScape
                        // The strip is shown only outside the three excluded tapps and only in
                        // portrait.
                        val shouldShowCard = !isSmartClientTapp && !isCardsTapp && !isCalTapp && !isLandscape
                        if (shouldShowCard) changeVisibility(View.VISIBLE)
                        (child.layoutParams as LinearLayout.LayoutParams).apply {
                            // A card added while another is expanded takes the vertical-stack
                            // margins at once, so it matches the cards already restacked.
                            if (isCardExpanded()){
                                topMargin = cardTopMargin.toInt()
                                marginEnd = 0
                            }
                            width = maxWidth
                            child.layoutParams = this
                        }
                        // Works on the card just before the new one, at index numberOfCards - 2.
                        // For example, when the third card is added numberOfCards becomes 3 and
                        // viewList[1] is updated.
                        if (numberOfCards > 1 && numberOfCards-2 > -1 && numberOfCards-2 < viewList.size) {
                            val element = viewList[(numberOfCards - 2)]
                            cardsArray?.let { array ->
                                if (array.isNotEmpty()) {
                                    // The previous card is still marked last only if cardsCounter
                                    // already points at the final entry of cardsArray.
                                    element.isLastCard = cardsCounter == array.size - 1
                                    if (!isCardExpanded()) {
                                        val elementParams = element.layoutParams as? LinearLayout.LayoutParams
                                        println("marginEnd: ${(marginOffset - maxWidth)}, marginOffset: $marginOffset, cardMaxWidth: $maxWidth")
                                        // A negative end margin pulls the next card over this one,
                                        // so only marginOffset pixels stay visible. For example,
                                        // with marginOffset 80 and maxWidth 1000 the margin is
                                        // -920.
                                        elementParams?.marginEnd = marginOffset - maxWidth
                                        element.layoutParams = elementParams
                                        this@AccordionLayout.requestLayout()
                                    }
                                }
                            }
                        }
                    }
                }

                // Keeps numberOfCards at zero or above, and snaps cardsCounter to it so the next
                // built card is numbered from the remaining count.
                override fun onChildViewRemoved(parent: View, child: View) {
                    if (child is ExpandableView) {
                        if (numberOfCards >= 1) {
                            numberOfCards -= 1
                            cardsCounter = numberOfCards
                        }
                        if (numberOfCards < 1) {
                            // With no cards left the whole layout is hidden.
                            changeVisibility(View.GONE)
                        } else {
                            if(numberOfCards-1 < viewList.size && (numberOfCards-1) > -1){
                                // The card now at the end of viewList becomes the last card, which
                                // is shown without overlap.
                                viewList[numberOfCards-1].isLastCard = true
                            }
                            if(!isTabletDevice && !isCardExpanded() && cardsLayout != null) {
                                // In the collapsed phone layout one card fewer needs offset, so
                                // one paddingOffset is taken off the left padding.
                                cardsLayout!!.setPadding((cardsLayout!!.paddingLeft - paddingOffset), 0, 0, 0)
                            }
                            resetCardsWidth()
                        }
                    }
                }
            })
            orientation = LinearLayout.HORIZONTAL
            // Turning off clipping lets cards with negative margins and the negative top margin
            // draw outside their slots.
            clipChildren = false
            clipToPadding = false
        }

        // Density times 0.05, truncated to int; at density 3 this is 0.15, so the view is 0 px.
        val dummyViewSize = (Resources.getSystem().displayMetrics.density * 0.05f).toInt()
        dummyView = View(context)

        dummyViewParams = LinearLayout.LayoutParams(dummyViewSize, dummyViewSize)
        dummyView.visibility = View.GONE
        cardsLayout?.addView(dummyView, dummyViewParams)

        // Must run before any card is added, because addCustomView and the hierarchy listener read
        // maxWidth.
        calculateCardMaxWidth(context)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.apply {
            marginEnd = margin
            marginStart = margin
            // Pins the strip to the bottom of this layout, above the overlay.
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        cardsLayout?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        addView(cardsLayout, params)

        // A dispatcher limited to one request at a time, so calls on this client run one after
        // another.
        dispatcher = Dispatcher().apply {
            maxRequests = 1
        }
        client = OkHttpClient.Builder().dispatcher(dispatcher).build()
    }

    /**
     * Recomputes width and tablet mode from the current display size, so it can be run again after
     * rotation.
     */
    private fun calculateCardMaxWidth(_context: Context) {
        screenSize = displayHelper.size
        realWidth = if (screenSize.x > screenSize.y) { screenSize.x.coerceAtLeast(screenSize.y) } else {screenSize.x.coerceAtMost(screenSize.y)}

        val tabletWidth = _context.resources.getDimension(R.dimen.tablet_width).toInt()
        // A device counts as a tablet if the app says so or the screen width exceeds the
        // tablet_width dimension.
        isTabletDevice = SlitteApp.isTablet() || realWidth > tabletWidth
        previousTabletDevice = isTabletDevice
        maxWidth = realWidth
        if (!previousTabletDevice) {
            // Since maxWidth equals realWidth at this point, the bracket is 0 and this leaves
            // realWidth - marginOffset. For example, 1080 - 80 gives 1000.
            maxWidth -= (realWidth - maxWidth) + (marginOffset)
        } else {
            maxWidth = _context.resources.getDimension(R.dimen.hotcard_tablet_max_width).toInt()
        }

    }

    /**
     * Recomputes card width after a configuration change and reapplies each card's width and
     * margins on the main thread. Nothing happens when cardsArray is null or empty.
     */
    fun onConfigurationChanged(_context: Context) {
        calculateCardMaxWidth(_context)
        val mutableCardsArray = cardsArray

        if (mutableCardsArray == null || mutableCardsArray.isEmpty()) return
        else {
            CoroutineScope(Dispatchers.Main).launch {
                viewList.forEachIndexed { index, view ->
                    val params = view.layoutParams as LinearLayout.LayoutParams
                    view.layoutParams = LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
                    params.width = maxWidth
                    if (!isCardExpanded()) {
                        // In the collapsed layout every card but the last overlaps the next one;
                        // the last card keeps a zero end margin.
                        params.marginEnd = if (index == viewList.size - 1) 0 else (marginOffset - maxWidth)
                    } else {
                        (view.layoutParams as LinearLayout.LayoutParams).topMargin = cardTopMargin.toInt()
                    }
                    view.layoutParams = params
                }
                // Left padding is one paddingOffset for each card after the first: with 3 cards
                // and an offset of 80 px it is 160 px. Tablets and the expanded layout get no
                // padding.
                if (!isTabletDevice && !isCardExpanded() && (cardsArray == null || cardsArray!!.isNotEmpty())) {
                    cardsLayout?.setPadding(((cardsArray!!.size - 1) * paddingOffset), 0, 0, 0)
                } else {
                    cardsLayout?.setPadding(0,0,0,0)
                }
            }
        }
    }

    /**
     * Restores the collapsed layout (horizontal, overlapping, zero top margin) only when no card
     * is expanded or animating. The layout transition animates the change and is dropped after
     * clearTransitionTimer unless it is still running.
     */
    private fun resetCardsWidth() {
        if (!isCardExpanded()) {
            CoroutineScope(Dispatchers.Main).launch {
                cardsLayout?.layoutTransition = cardLayoutTransition
                dummyView.visibility = View.GONE

                Handler(Looper.getMainLooper()).postDelayed({
                    cardsLayout?.apply {
                        if (layoutTransition != null && layoutTransition.isRunning) return@postDelayed else layoutTransition = null
                    }
                }, clearTransitionTimer)
                cardsLayout?.orientation = LinearLayout.HORIZONTAL
                viewList.forEachIndexed { index, view ->
                    val params = view.layoutParams as? LinearLayout.LayoutParams
                    if (index == numberOfCards - 1) {
                        params?.marginEnd = 0
                    } else if (params != null) {
                        // Uses each card's own params width rather than maxWidth, so a card still
                        // carrying an older width keeps its overlap consistent with that width.
                        params.marginEnd = marginOffset - params.width
                    }
                    params?.topMargin = 0
                    view.layoutParams = params
                    view.requestLayout()
                }
                cardsLayout?.requestLayout()
            }
        }
        // Cleared whether or not a card is still expanded, which lets the next click through.
        expandAnimationStarted = false
    }

    /**
     * Order matters: the view joins viewList before cardsLayout.addView, so the hierarchy listener
     * can find it and its neighbour by index.
     */
    private fun addCustomView(view: ExpandableView) {

        view.init()
        view.clipChildren = false
        view.clipToPadding = false

        viewList.add(view)
        view.addClickListener(this)
        val params = LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        view.layoutParams = params
        cardsLayout?.addView(view)
        // Applies the overlap padding for the full cardsArray size, which can be larger than the
        // number of views added so far.
        if (!isTabletDevice && !isCardExpanded()) {
            cardsArray?.let { array ->
                if (array.isNotEmpty())
                    cardsLayout?.setPadding(((array.size - 1) * paddingOffset), 0, 0, 0)
            }
        }
        cardsLayout?.requestLayout()
        view.onExpandableViewAdded(view)
        // Wires the card's own expand and collapse events to this layout's callbacks.
        view.setCallbacks(expandCallback, collapseCallback)

        val currentTabID = SlitteApp.getCurrentTappId()
        val isSmartClientTapp = SlitteActivity.instance != null && currentTabID == SlitteActivity.instance!!.smartClientTappId
        val isCardsTapp = SlitteActivity.instance != null && currentTabID == SlitteActivity.instance!!.cardsTappId
        val isCalTapp = SlitteActivity.instance != null && currentTabID == SlitteActivity.instance!!.calendarTappId
        val isLandscape = displayHelper.isLandScape
        val shouldShowCard = !isSmartClientTapp && !isCardsTapp && !isCalTapp && !isLandscape
        // A card marked autoOpen expands as soon as it is added, but only under the same tapp and
        // orientation rules used to show the strip.
        if (view.hotCard?.autoOpen == true && shouldShowCard) onExpandableViewClicked(view)
    }

    /**
     * Collapses and un-dims before detaching, because removing an expanded card would otherwise
     * leave the overlay up. Every viewList entry with the same reservationId is dropped.
     */
    internal fun removeCustomView(view: ExpandableView) {
        if (view.isExpanded) {
            collapseCallback.callback(view)
        }
        if (view.isExpandedOrAnimated()) {
            CoroutineScope(Dispatchers.Main).launch {
                toggleOverlay(false)
            }
        }
        val iterator: MutableIterator<ExpandableView> = viewList.iterator()
        while (iterator.hasNext()) {
            val element = iterator.next()
            if(element.reservationId == view.reservationId) {
                iterator.remove()
            }
        }
        cardsLayout?.removeView(view)
        // Resyncs the counter from viewList after the hierarchy listener has already decremented
        // it, so both sources agree.
        numberOfCards = viewList.size
        // Also drops the card from cardsArray; remove updates cardsCounter as a side effect.
        cardsArray = remove(view.reservationId)

        // With no views left the card list and counter are fully reset, even if cardsArray still
        // held cards without views.
        if (numberOfCards < 1){
            cardsCounter = 0
            cardsArray = arrayOf()
        }
    }

    /**
     * Run when a card collapses. With the keyboard open it waits 500 ms and then hides the
     * keyboard; the collapsed layout is restored only when no other card is still expanded.
     */
    private val collapseCallback: IValueCallback<ExpandableView> =
        IValueCallback<ExpandableView> { expandableView ->
            val delay: Long = if (isKeyboardOpen) 500 else 0
            Handler(Looper.getMainLooper()).postDelayed({
                if (isKeyboardOpen) {
                    forceHideKeyboard()
                }
                if (!isCardExpanded()) {
                    if (!isTabletDevice) {
                        cardsArray?.let { array ->
                            if (array.isNotEmpty()) {
                                cardsLayout?.setPadding((array.size - 1) * paddingOffset, 0, 0, 0)
                            }
                        }
                    }
                    resetCardsWidth()
                }
            }, delay)
        }

    /**
     * Run when a card starts expanding. It switches cardsLayout to a vertical stack and mirrors
     * the card's own isExpandAnimationStarted into expandAnimationStarted.
     */
    private val expandCallback: IValueCallback<ExpandableView> = object : IValueCallback<ExpandableView> {
            override fun callback(expandableView: ExpandableView?) {
                cardsLayout?.orientation = LinearLayout.VERTICAL
                if (expandableView != null && !expandableView.isExpandAnimationStarted) {
                    expandAnimationStarted = false
                } else {
                    expandAnimationStarted = true
                }
                // On the first callback for a card, other open cards are collapsed; after 500 ms
                // the overlay is hidden if nothing ended up expanded.
                if (expandableView != null && !expandableView.isExpandAnimationStarted) {
                    for (view in viewList) {
                        if (view.reservationId != expandableView.reservationId && view.isExpandedOrAnimated()) {
                            view.collapse(false)
                        }
                    }
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!isCardExpanded()) {
                            toggleOverlay(false)
                        }
                    }, 500)
                }
            }
        }

    /**
     * Toggles the clicked card. If the keyboard is open it is hidden first and the rest waits 300
     * ms. isCardExpanded is read once before any change, so the whole pass knows whether it starts
     * from the collapsed layout.
     */
    override fun onExpandableViewClicked(expandableView: ExpandableView) {
        if (expandAnimationStarted) return

        expandAnimationStarted = true

        val initialDelay = if (isKeyboardOpen) {
            forceHideKeyboard()
            300L
        } else 0L

        Handler(Looper.getMainLooper()).postDelayed({
            val isCardExpanded = isCardExpanded()

            for (view in viewList) {
                // Each card's margin change is posted separately to the main thread; it applies
                // only when starting from the collapsed layout.
                CoroutineScope(Dispatchers.Main).launch {
                    // Cards are stacked vertically without overlap while one is expanded
                    if (!isCardExpanded) {
                        val params = view.layoutParams as? LinearLayout.LayoutParams
                        if (params != null) {
                            params.marginEnd = 0
                            params.topMargin = cardTopMargin.toInt()
                            view.layoutParams = params
                        }
                    }
                }

                if (view != expandableView && view.isExpandedOrAnimated()) {
                    view.collapse(false)
                }
            }

            CoroutineScope(Dispatchers.Main).launch {
                if (!isCardExpanded) {
                    cardsLayout?.layoutTransition = cardLayoutTransition
                    cardsLayout?.setPadding(0, 0, 0, 0)
                    dummyView.visibility = View.VISIBLE
                }
            }

            // Expanding from the collapsed layout waits 200 ms for the restack transition;
            // switching between cards while one is already expanded expands at once.
            val localTransitionTime = if (isCardExpanded) 0L else layoutTransitionDuration

            if (!expandableView.isExpandedOrAnimated()) {
                Handler(Looper.getMainLooper()).postDelayed({
                    expandableView.expand()
                    expandableView.forceExpand = true
                    toggleOverlay(true)
                }, localTransitionTime)
            } else {
                // A second click on an expanded card collapses it and clears forceExpand, so
                // isCardExpanded no longer counts it.
                expandableView.forceExpand = false
                expandableView.collapse(false)
                toggleOverlay(false)
            }
        }, initialDelay)
    }

    /**
     * Fades the overlay in or out over 200 ms and returns at once if it is already in the
     * requested state. Visibility is set at the start of a fade-in and at the end of a fade-out,
     * so the overlay never blocks taps while invisible.
     */
    internal fun toggleOverlay(show: Boolean) {
        if (show && overlayView?.visibility == View.VISIBLE) return
        if (!show && overlayView?.visibility == View.GONE) return
        val fromAlpha = if (show) 0.0f else 1.0f
        val toAlpha = if (show) 1.0f else 0.0f
        val overlayAnimation = AlphaAnimation(fromAlpha, toAlpha)
        overlayAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                if (show) overlayView?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {
                if (!show) overlayView?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        overlayAnimation.interpolator = DecelerateInterpolator()
        overlayAnimation.duration = 200
        overlayView?.clearAnimation()
        overlayView?.animation = overlayAnimation
        overlayAnimation.start()
        // After hiding, the card height is re-read once the fade has finished.
        if (!show) {
            Handler(Looper.getMainLooper()).postDelayed({
                SlitteActivity.instance?.getHotCardsHeight()
            }, 300L)
        }
    }

    /**
     * Fetches the current cards unless a request is running or the web token has expired. The
     * result arrives on an OkHttp worker thread, and all view work is posted to the main thread.
     */
    fun checkHotCards(mContext: Context) {
        try {
            if (requestInProgress) return
            if (LoginManager.getInstance().isWebTokenExpired) return

            val request = Request.Builder()
                .url(ServerURL.rest("https://webapi.vendor.example/AccountService/v1.0/Reservation/Reservation/hot"))
                .header("Accept", "application/json")
                .header("Authorization", "Bearer " + LoginManager.getInstance()
                    .currentToken).header("User-Agent", SlitteApp.getUserAgent())
                .get().build()

            // Set before enqueue, so a second call made before the response arrives returns early.
            requestInProgress = true

            client.newCall(request).enqueue(object : Callback {

                // On network failure, any pending retry is cancelled and, only while the app is in
                // the foreground, a new one is scheduled. The wait grows linearly: 5 s after the
                // first failure, 10 s after the second, and so on.
                override fun onFailure(call: Call, e: IOException) {
                    if (checkHotCardsHandler == null) checkHotCardsHandler =
                        Handler(Looper.getMainLooper())
                    checkHotCardsHandler?.removeCallbacksAndMessages(null)
                    if (SlitteApp.isAppForeground) {
                        numberOfCheckTries++
                        val timeToWait = numberOfCheckTries * 5000.toLong()
                        checkHotCardsHandler?.postDelayed({
                            checkHotCards(
                                mContext
                            )
                        }, timeToWait)
                    }
                    Log.w(TAG, e, "Get HotCards - onFailure")
                    requestInProgress = false
                    SlitteApp.setHotCardsChecked(false)
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    // The checked flag is cleared on every response, whatever its status code.
                    SlitteApp.setHotCardsChecked(false)

                    val responseBody = response.body?.string()
                    val logData = LogData()
                    logData.add("responseCode", response.code)
                    logData.add("body", responseBody)

                    // 204 means no cards: everything is cleared on the main thread, and the flag
                    // is reset right away without waiting for that work.
                    if (response.code == 204) {
                        CoroutineScope(Dispatchers.Main).launch {
                            cardsLayout?.removeAllViews()
                            viewList.clear()
                            changeVisibility(View.GONE)
                            cardsArray = arrayOf()
                            numberOfCards = 0
                            cardsCounter = 0
                        }
                        requestInProgress = false
                        return
                    }

                    // A 2xx response with a body resets the retry count, cancels pending retries
                    // and replaces cardsArray on the main thread before diffing.
                    if (response.code < 300) {
                        if (responseBody != null) {

                            numberOfCheckTries = 0

                            checkHotCardsHandler?.removeCallbacksAndMessages(null)

                            val gson = Gson()
                            // Parsed on the OkHttp callback thread and applied on the main thread.
                            // An empty body parses to null, which createCards treats like an empty
                            // list.
                            val parsedCards = gson.fromJson(responseBody, Array<HotCard>::class.java)

                            CoroutineScope(Dispatchers.Main).launch {
                                cardsArray = parsedCards
                                createCards(mContext)
                            }

                            // Re-reads the strip height once card creation and its layout
                            // transitions have had time to settle.
                            Handler(Looper.getMainLooper()).postDelayed({
                                SlitteActivity.instance?.getHotCardsHeight()
                            }, 1000)
                            requestInProgress = false
                            return
                        }
                    }
                    // Any other status, or a 2xx without a body, is only logged; no retry is
                    // scheduled here.
                    Log.w(TAG, "Get HotCards - Error", logData)
                    requestInProgress = false
                }
            })
            // Starts the socket connection after every request that was enqueued, before its
            // response arrives.
            HotCardsWebSocketManager.getInstance().startWebSocketConnection()
        } catch (e: Exception) {
            e.printStackTrace()
            requestInProgress = false
            Log.w(TAG,e,"Get HotCards Exception")
        }
    }

    /**
     * Diffs cardsArray against viewList. Unknown cards are built without animation, cards whose
     * fields changed are removed and rebuilt with animation, and views with no matching card are
     * removed. A null or empty array clears everything.
     */
    private fun createCards(mContext: Context) {
        val mutableCardsArray = cardsArray
        if (mutableCardsArray != null && mutableCardsArray.isNotEmpty()) {
            mutableCardsArray.forEach { card ->
                if (getExpandableView(card.reservationId) == null) {
                    CoroutineScope(Dispatchers.Main).launch {
                        checkHotCard(mContext,card, false)
                    }
                } else {
                    val expandableView = getExpandableView(card.reservationId)
                    if (!equalCard(card, expandableView?.hotCard)){
                        CoroutineScope(Dispatchers.Main).launch {
                            getExpandableView(card.reservationId)?.let { removeCustomView(it) }
                            checkHotCard(mContext, card, true)
                        }
                    }
                }
            }
            if (viewList.size > 0) {
                // Iterates over a copy, because removeCustomView edits viewList.
                for (cardView in viewList.toList()) {
                    val card = cardsArray?.find { it.reservationId == cardView.reservationId }
                    if (card == null) CoroutineScope(Dispatchers.Main).launch { removeCustomView(cardView) }
                }
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                cardsLayout?.removeAllViews()
                viewList.clear()
                changeVisibility(View.GONE)
                cardsArray = arrayOf()
                numberOfCards = 0
                cardsCounter = 0
            }
        }
    }

    /**
     * Parses a minute-precision local time string and returns epoch millis plus the default zone's
     * offset at that instant. For example, with an offset of +1 h the result is 3,600,000 ms later
     * than the parsed instant. Null, empty or unparseable input returns -1.
     */
    fun parseISO8601(dateString: String?): Long {
        try {
            if (dateString.isNullOrEmpty()) return -1
            val timeZone = TimeZone.getDefault()
            val calendar = Calendar.getInstance(timeZone)
            val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm").apply {
                this.calendar = calendar
            }
            calendar.time = parser.parse(dateString)
            return calendar.timeInMillis + timeZone.getOffset(calendar.timeInMillis)
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }
    }

    /**
     * Returns a new array with the element added, or null when cardsArray is null; the field
     * itself is not changed here.
     */
    fun append(element: HotCard): Array<HotCard>? {
        return cardsArray?.toMutableList()?.apply { add(element) }?.toTypedArray()
    }

    /**
     * Returns a copy of cardsArray without any card with this reservationId and sets cardsCounter
     * to the remaining size. An empty array is returned as is.
     */
    fun remove(reservationId: String): Array<HotCard>? {
        val currentCards = cardsArray
        if (currentCards != null && currentCards.isEmpty()) return currentCards
        val list = currentCards?.toMutableList()
        val iterator = list?.iterator()
        while (iterator != null && iterator.hasNext()) {
            val element = iterator.next()
            if (element.reservationId == reservationId) iterator.remove()
        }
        cardsCounter = list?.size!!
        return list!!.toTypedArray()
    }

    /**
     * For a card that already has a view, the view is removed once hotTime is missing or either
     * time has passed, and is otherwise left alone. A new card gets a view only when both times
     * are now or later; otherwise it is dropped from cardsArray.
     */
    fun checkHotCard(mContext: Context, card: HotCard, animate: Boolean) {
        var cardView = getExpandableView(card.reservationId)
        val hotTime = card.hotTime
        // Cuts each time string at its last ':' so only up to the minutes reach the parser; for
        // example "HH:mm:ss" becomes "HH:mm". A string whose only ':' is at index 0, or that has
        // none, is passed whole.
        val hotTimeMillis = parseISO8601(if (!hotTime.isNullOrEmpty()) hotTime.substring(0, if (hotTime.lastIndexOf(":") > 0) hotTime.lastIndexOf(":") else hotTime.length) else null)
        val endTimeMillis = parseISO8601(card.endTime.substring(0,if (card.endTime.lastIndexOf(":") > 0) card.endTime.lastIndexOf(":") else card.endTime.length))
        if (cardView != null) {
            if (card.hotTime.isNullOrEmpty()) {
                CoroutineScope(Dispatchers.Main).launch {
                    if (animate) cardsLayout?.layoutTransition = cardLayoutTransition
                    cardView?.let { removeCustomView(it) }
                }
            } else if (hotTimeMillis < System.currentTimeMillis() || endTimeMillis < System.currentTimeMillis()) {
                CoroutineScope(Dispatchers.Main).launch {
                    if (animate) cardsLayout?.layoutTransition = cardLayoutTransition
                    cardView?.let { removeCustomView(it) }
                }
            }
            return
        }
        // A missing or unparseable time gives -1, which is never >= the current time, so such a
        // card is not built.
        if (hotTimeMillis >= System.currentTimeMillis() && endTimeMillis >= System.currentTimeMillis()) {
            var color = ContextCompat.getColor(mContext, R.color.chayns_app_main_color)
            var logoUrl = "https://sub60.vendor.example/l/" + card.locationId + "?size=75"
            // card.color is read as hex without '#'; an unparsable value keeps the default app
            // colour.
            if (!card.color.isNullOrBlank()) {
                try {
                    color = Color.parseColor("#" + card.color)
                } catch (e: NumberFormatException) {
                    Log.i(TAG, e,"hot card color invalid")
                }
            }
            if (!card.imageUrl.isNullOrEmpty()) {
                // An imageUrl that parses as a JSON object is read as a PkPassLogo, giving both
                // the logo and a background colour; any other imageUrl is used directly as the
                // logo.
                if (isJSONValid(card.imageUrl)){
                    val gson = Gson()
                    try {
                        val pkPassLogo: PkPassLogo = gson.fromJson(card.imageUrl, PkPassLogo::class.java)
                        logoUrl = if (!pkPassLogo.logo.isNullOrEmpty()) pkPassLogo.logo else "https://images.vendor.example/v1/images/53e7e8ff-d5be-eb11-80db-0025905a8161.png"

                        val colors = pkPassLogo.backgroundColor.split(",").toTypedArray()
                        // Keeps only the digits of the first three comma-separated parts and
                        // writes each as two hex digits, so "rgb(255, 128, 0)" becomes "ff8000".
                        // Any failure falls back to the app colour.
                        val rgb: String = String.format("%02x%02x%02x", colors[0].filter {
                            it.isDigit() }.toInt(), colors[1].filter {
                            it.isDigit() }.toInt(), colors[2].filter {
                            it.isDigit() }.toInt())
                        color = Color.parseColor("#$rgb")
                    } catch (e: Exception) {
                        Log.w(TAG, e,"PkPass color invalid")
                        color = ContextCompat.getColor(mContext, R.color.chayns_app_main_color)
                    }
                }
                else logoUrl = card.imageUrl
            }
            // Without a card colour, the resolved colour is sent with its alpha byte masked off,
            // so 0xFF3366CC becomes "3366CC".
            val cardColor = if (!card.color.isNullOrBlank()) card.color else String.format("%06X", 0xFFFFFF and color)
            val webUrl = ServerURL.rest(mContext.resources.getString(R.string.hotcards_wrapper_url)) +
                    "?lang=##lang##" +
                    "&bundleUrl=" + card.url?.let { URLEncoder.encode(it, "UTF-8") } +
                    "&reservationId=" + card.reservationId +
                    "&systemId=" + card.systemId +
                    "&locationId=" + card.locationId +
                    "&hotCardColor=" + cardColor +
                    "&hotCardColorMode=" + card.colorMode +
                    "&scope=" + (card.scope ?: "") +
                    "&remoteEntryUrl=" + (card.remoteEntryUrl?.let { URLEncoder.encode(it, "UTF-8") } ?: "") +
                    "&AppVersion=7214" +
                    "&OS=" + "Android"
            // Cards arriving from createCards are already in cardsArray; other callers get theirs
            // appended here.
            cardsArray?.let { if (!it.contains(card)) { cardsArray = append(card) } }
            // With an empty or null cardsArray the new card is always marked last.
            val lastCard: Boolean = if (!cardsArray.isNullOrEmpty()) cardsCounter == cardsArray!!.size - 1 else true
            cardView = AccordionElementBuilder(mContext)
                .setTitle(card.showname)
                .setImageUrl(logoUrl)
                .setUrl(webUrl)
                .setClickableViewColor(color)
                .setReservationId(card.reservationId)
                .setColorMode(card.colorMode)
                .setIsLastCard(lastCard)
                .build()
            cardView.hotCard = card
            // Counted when built, before the view is attached; the hierarchy listener compares
            // this value for the previous card.
            cardsCounter++
            CoroutineScope(Dispatchers.Main).launch {
                // Checked again inside the posted block, because another pass may have added a
                // view for the same reservationId in the meantime.
                if (getExpandableView(card.reservationId) == null) {
                    if (animate) cardsLayout?.layoutTransition = cardLayoutTransition
                    addCustomView(cardView!!)
                    Handler(Looper.getMainLooper()).postDelayed({
                        cardsLayout?.apply {
                            if (layoutTransition != null && layoutTransition.isRunning) return@postDelayed else layoutTransition = null
                        }
                    }, clearTransitionTimer)
                }
            }
        } else {
            this.cardsArray = remove(card.reservationId)
        }
    }

    /**
     * Places the strip 13 dp above the given height.
     */
    fun updateBottomMargin(height: Int) {
        val initialMargin = 13.dpToPx()
        CoroutineScope(Dispatchers.Main).launch {
            val params = cardsLayout?.layoutParams as? RelativeLayout.LayoutParams
            params?.bottomMargin = height + initialMargin
            cardsLayout?.requestLayout()
        }
    }

    /**
     * Shows or hides the whole layout. Any activity that cannot show the scanner forces GONE.
     * Showing slides cardsLayout up from 200 dp below over 300 ms, or instantly when animated is
     * false, and only when there are cards and the current web view asks for them.
     */
    fun changeVisibility(visibility: Int, animated: Boolean = true) {
        var visibility = visibility
        val mActivity = this.activity
        if (mActivity != null) {
            if (!mActivity.canShowScanner()) {
                visibility = View.GONE
            }
        }
        // No state change is needed, but a GONE request still resets the fragment's bottom margin.
        if (visibility == this.visibility) {
            if (visibility == View.GONE) {
                SlitteActivity.instance?.updateFragmentBottomMargin(0, true)
            }
            return
        }
        // While a card is expanded the layout is made visible at once, without the slide.
        if (visibility == View.VISIBLE && isCardExpanded()) {
            this.visibility = View.VISIBLE
            return
        }
        val transitionDuration = if (animated) 300L else 0L
        // The strip height is re-read once the transition would have finished.
        Handler(Looper.getMainLooper()).postDelayed({
            SlitteActivity.instance?.getHotCardsHeight()
        }, transitionDuration)
        if (visibility != View.GONE) {
            try {
                val currentWebView = SlitteActivity.instance?.currentWebView
                val showHotCards: Boolean? = currentWebView?.getShowHotCards()
                if (numberOfCards > 0 && showHotCards == true) {
                    if (this.visibility == View.VISIBLE) return
                    var showCompleted = false
                    val animator = ValueAnimator.ofFloat(200f * Resources.getSystem().displayMetrics.density, 0f)
                    animator.duration = transitionDuration
                    animator.addUpdateListener { animation ->
                        cardsLayout?.translationY = animation.animatedValue as Float
                        cardsLayout?.requestLayout()
                    }
                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            this@AccordionLayout.visibility = View.VISIBLE
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            showCompleted = true
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    if (showCompleted) {
                        return
                    } else {
                        CoroutineScope(Dispatchers.Main).launch {
                            animator.start()
                        }
                    }
                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        this@AccordionLayout.visibility = View.GONE
                        SlitteActivity.instance?.updateFragmentBottomMargin(0, true)
                    }
                }
            } catch (ex: Exception) {
                Log.d(TAG, ex, "Failed to show cards...")
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                this@AccordionLayout.visibility = View.GONE
                SlitteActivity.instance?.updateFragmentBottomMargin(0, true)
            }
        }
        println("view visibility $visibility")
    }

    /**
     * Returns the first view whose reservationId equals resId, checked in viewList order.
     */
    private fun getExpandableView(resId: String?): ExpandableView?{
        for(view in viewList) {
            if(view.reservationId == resId){
                return view
            }
        }
        return null
    }

    /**
     * True only for text that parses as a JSON object; arrays and plain strings give false.
     */
    private fun isJSONValid(test: String?): Boolean {
        return try {
            JSONObject(test)
            true
        } catch (ex: JSONException) {
            false
        }
    }

    /**
     * forceExpand counts as expanded, so a card set to expand is seen as open before its animation
     * starts.
     */
    fun isCardExpanded(): Boolean {
        return viewList.any {
            it.isExpandedOrAnimated() || it.forceExpand
        }
    }

    /**
     * Collapses every open card and clears forceExpand on all of them, after a 300 ms wait if the
     * keyboard had to be hidden.
     */
    fun collapseAllCards() {
        var anyExpanded = false
        val delay = if (isKeyboardOpen) {
            forceHideKeyboard()
            300L
        } else {
            0L
        }
        Handler(Looper.getMainLooper()).postDelayed({
            for (view in viewList) {
                if (view.isExpandedOrAnimated()) {
                    view.collapse(false)
                    anyExpanded = true
                }
                view.forceExpand = false
            }
            // When nothing was open, the collapse callback is run with the first card anyway, so
            // the collapsed layout and padding are still restored.
            if (!anyExpanded && viewList.isNotEmpty()) {
                collapseCallback.callback(viewList[0])
            }

            toggleOverlay(false)

            Handler(Looper.getMainLooper()).postDelayed({
                SlitteActivity.instance?.getHotCardsHeight()
            }, 300)
        }, delay)
    }

    /**
     * Compares the card fields that affect the built view; a null card2 or a null
     * card2.reservationId counts as different, which makes createCards rebuild the view.
     */
    fun equalCard(card1: HotCard, card2: HotCard?): Boolean {
        if (card2 == null) return false
        if (card2.reservationId == null) return false
        return (card2.reservationId == card1.reservationId &&
                card2.color == card1.color &&
                card2.colorMode == card1.colorMode &&
                card2.url == card1.url &&
                card2.locationId == card1.locationId &&
                card2.imageUrl == card1.imageUrl &&
                card2.hideEndTime == card1.hideEndTime &&
                card2.endTime == card1.endTime &&
                card2.hotTime == card1.hotTime &&
                card2.systemId == card1.systemId &&
                card2.showname == card1.showname)
    }

    /**
     * Moves the strip above the keyboard only while a card is expanded. The margin is the keyboard
     * height minus a fixed allowance plus the navigation bar: a height of 900 with an allowance of
     * 150 gives 750.
     */
    fun onKeyboardHeightChanged(height: Int, activity: Activity) {
        val params =
            cardsLayout?.layoutParams as? RelativeLayout.LayoutParams
        var keyboardSize = resources.getDimension(R.dimen.hotcard_bottom_margin_keyboard)
        if (SlitteApp.hasNavigationBar(activity)) {
            keyboardSize += SlitteApp.getNavigationBarHeight(activity).toFloat()
        }
        // A height of zero or less means the keyboard is closed, and the margin is reset.
        if (height <= 0) {
            params?.bottomMargin = 0
            isKeyboardOpen = false
        } else {
            isKeyboardOpen = true
            if (isCardExpanded()) {
                params?.bottomMargin =
                    (height - keyboardSize).toInt()
            } else {
                params?.bottomMargin = 0
            }
        }
        SlitteActivity.instance?.updateFragmentBottomMargin()
        cardsLayout?.layoutParams = params
        cardsLayout?.requestLayout()
    }

    companion object {
        /**
         * Log tag built from the fully qualified class name.
         */
        private val TAG: String =
            AccordionLayout::class.java.name
    }
}
