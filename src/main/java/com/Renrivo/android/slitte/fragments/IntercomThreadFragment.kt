/*
 * Hosts a web page in a child NewURLFragment below a custom action bar, whose title, image, back
 * arrow, border and buttons come from an IntercomHeader in the argument bundle. onCreateView
 * inflates and colors the layout, and onViewCreated creates the child. After 500 ms it loads the
 * content and the header, and later bundles can be passed again through updateContentView and
 * updateHeader. Taps and back presses become JavaScript calls, evaluated in the child's webView on
 * the main looper. initView sets the dark mode flag, mainColor and subTitleColor, which the header
 * and button code then read, so it must run first.
 */
package com.Renrivo.android.slitte.fragments

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Base64
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.URLUtil
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import coil.Coil
import coil.request.ImageRequest
import com.Renrivo.android.chayns.calls.action.general.DesignSettingsChanged
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomButton
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomHeader
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomOption
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.IntercomThreadActivity
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.widgets.CustomToast
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import de.hdodenhof.circleimageview.CircleImageView
import java.util.regex.Pattern

class IntercomThreadFragment : Fragment() {
    /**
     * The fragment's arguments, captured in onCreate; onViewCreated only builds the child and
     * loads content when this is non-null.
     */
    private var bundleArgs: Bundle? = null
    /**
     * URL of the shown page: taken from VIEW_URL in onViewCreated and replaced by
     * updateContentView on each call.
     */
    var fragmentUrl: String? = null
        private set
    /**
     * Set once from VIEW_ID in onViewCreated; updateContentView compares an incoming VIEW_ID
     * against it to choose between notifying the page and reloading the URL.
     */
    var viewId: String? = null
    private var subTitleColor = 0
    /**
     * Updated only by the layout listener on a detected keyboard change; handleActionbarVisibility
     * uses it to pick the 300dp or the 150dp threshold.
     */
    private var isKeyboardOpen = false
    /**
     * Name of a JavaScript function from ON_VIEW_CHANGE; it is kept across updateContentView calls
     * whose bundle has no such key.
     */
    private var onViewChangeCallback: String? = null
    var openedFromTag: String? = null

    /**
     * Merged header state: updateHeader stores the first header it gets and then copies only the
     * non-null parts of later ones into it.
     */
    var header: IntercomHeader? = null
    /**
     * Text and icon tint, white in dark mode and black otherwise; set by initView and read by
     * updateHeader and iconAsBitmap.
     */
    private var mainColor = 0
    /**
     * Inflated only once and kept across view re-creations, so the view ids found through it stay
     * the same.
     */
    var fragmentLayout: RelativeLayout? = null
        private set
    private var actionBarView: View? = null
    private var actionBarBorderView: View? = null
    var newUrlFragment: Fragment? = null
        private set
    private var isDarkMode = false
    /**
     * Starts at 0, so the first configuration change with a real screenHeightDp always runs
     * handleActionbarVisibility.
     */
    private var configScreenHeight = 0
    /**
     * True until updateContentView first loads the URL; while true, an incoming bundle always
     * leads to a URL load rather than an onViewChange notification.
     */
    private var initialLoading = true
    /**
     * Last open state passed to onViewChange; stays null until that method runs with a callback
     * set.
     */
    var isOnViewChangeState: Boolean? = null
        private set
    /**
     * Listener and view are kept together so onDestroy can detach the listener from the same view
     * tree observer it was added to.
     */
    private var keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var keyboardContentView: View? = null


    /**
     * Follows the system night mode only while PREF_ENABLE_SYSTEMCOLORMODE is on (default true),
     * then rechecks the action bar against the new screen height.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val currentNightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (Preferences.getPreference(
                SlitteApp.getAppContext(),
                "PREF_ENABLE_SYSTEMCOLORMODE",
                true
            )
        ) {
            when (currentNightMode) {
                // In light system mode, dark mode is still kept when the SlitteActivity site view
                // exists and its location mode is DARK. If there is no activity instance, light
                // mode applies.
                Configuration.UI_MODE_NIGHT_NO -> {
                    if (SlitteActivity.getInstance() != null) {
                        if (SlitteActivity.getInstance()!!
                                .isChaynsSiteViewCreated && SlitteActivity.getInstance()!!.locationColorMode === ColorManager.MODE.DARK
                        ) {
                            setDarkMode(true)
                        } else {
                            setDarkMode(false)
                        }
                    } else {
                        setDarkMode(false)
                    }
                    if (activity != null) {
                        CustomToast.setNewColor(false)
                    }
                }

                Configuration.UI_MODE_NIGHT_YES -> {
                    setDarkMode(true)
                    if (activity != null) {
                        CustomToast.setNewColor(false)
                    }
                }
            }
        }
        // The action bar check runs only when the height in dp really changed, not on every
        // configuration change.
        if (configScreenHeight != newConfig.screenHeightDp) {
            configScreenHeight = newConfig.screenHeightDp
            handleActionbarVisibility(configScreenHeight)
        }
    }

    /**
     * Sets only the flag, with no redraw; it takes effect at the next initView or reloadColorMode.
     */
    fun setDarkModeOnly(isDarkModeOn: Boolean) {
        this.isDarkMode = isDarkModeOn
    }

    /**
     * Both branches apply the same steps: set the flag, recolor the action bar, copy the mode and
     * toolbar color to SlitteActivity if it exists, then report the mode to the web page.
     */
    private fun setDarkMode(isDarkMode: Boolean) {
        if (isDarkMode) {
            this.isDarkMode = true
            initView()
            if (SlitteActivity.getInstance() != null) {
                SlitteActivity.getInstance()!!.locationColorMode = ColorManager.MODE.DARK
                SlitteActivity.getInstance()!!.setToolbarBackgroundColor(false, true, activity)
            }
        } else {
            this.isDarkMode = false
            initView()
            if (SlitteActivity.getInstance() != null) {
                SlitteActivity.getInstance()!!.locationColorMode = ColorManager.MODE.LIGHT
                SlitteActivity.getInstance()!!.setToolbarBackgroundColor(false, true, activity)
            }
        }
        reloadColorMode()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            bundleArgs = arguments
        }
        // The listener attaches to the activity's content view, so it needs the fragment to be
        // attached; setupKeyboardListener returns early without an activity.
        setupKeyboardListener()
    }

    override fun onDestroy() {
        // Detaches the keyboard listener from the content view's observer, then clears both
        // references so no later call reaches the listener.
        keyboardLayoutListener?.let { keyboardContentView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        keyboardLayoutListener = null
        keyboardContentView = null
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A layout kept from an earlier view creation is reused, not inflated again.
        if (fragmentLayout == null) {
            fragmentLayout = inflater.inflate(
                R.layout.fragment_intercom_thread,
                container, false
            ) as RelativeLayout
        }
        // Reads the current app mode before initView so the first coloring matches it.
        isDarkMode = SlitteApp.isDarkModeOn(context)
        initView()
        return fragmentLayout
    }

    private fun setupKeyboardListener() {
        if (activity == null) return

        val decorView: View = this.requireActivity().window.decorView
        val content = decorView.findViewById<View>(androidx.appcompat.R.id.content)
        if (content != null) {
            val vto = content.viewTreeObserver
            val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                // Starts at -1 so the first layout pass always gets past the unchanged-height
                // check.
                var lastHeight = -1
                override fun onGlobalLayout() {
                    val currentHeight = content.height

                    // prevent unnecessary work
                    if (currentHeight == lastHeight) {
                        return
                    } else {
                        this.lastHeight = currentHeight
                    }

                    // dp not px
                    val heightDp: Int = if (currentHeight > 0) {
                        (currentHeight / resources.displayMetrics.density).toInt()
                    } else 0

                    // keyboard detector
                    val EstimatedKeyboardDP = 200f
                    // The height the content view lacks against the root view is taken as the
                    // keyboard. It counts as open when above 200 dp in pixels, e.g. 600 px at
                    // density 3.
                    val heightDiff: Int = content.rootView.height - content.height
                    val estimatedKeyboardHeight = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        EstimatedKeyboardDP,
                        resources.displayMetrics
                    )
                    // Acts only on a change of state, so repeated layout passes with the keyboard
                    // still open or still closed do not touch the action bar.
                    if (heightDiff > estimatedKeyboardHeight && !isKeyboardOpen) {
                        // keyboard probably just became visible
                        isKeyboardOpen = true
                        handleActionbarVisibility(heightDp)
                    } else if (heightDiff <= estimatedKeyboardHeight && isKeyboardOpen) {
                        // keyboard probably just became hidden
                        isKeyboardOpen = false
                        handleActionbarVisibility(heightDp)
                    }
                }
            }
            keyboardLayoutListener = listener
            keyboardContentView = content
            vto?.addOnGlobalLayoutListener(listener)
        }
    }

    /**
     * Hides the actionbar when little height is left: below 300dp while the keyboard is open,
     * below 150dp otherwise.
     * @param currentHeight available height in dp
     */
    private fun handleActionbarVisibility(currentHeight: Int) {
        // Worked cases: 250 dp with the keyboard open gives GONE, 250 dp with it closed gives
        // VISIBLE, 120 dp gives GONE either way, and 0 or less always gives VISIBLE.
        val visibility =
            if (currentHeight > 0 && ((currentHeight < 300 && isKeyboardOpen) || currentHeight < 150))
                View.GONE
            else
                View.VISIBLE
        // The visibility change is posted to the main looper, so it runs on the UI thread in a
        // later message rather than inside the calling callback.
        Handler(Looper.getMainLooper()).post(Runnable {
            if (actionBarView != null) {
                if (actionBarView!!.visibility != visibility) {
                    actionBarView!!.visibility = visibility
                }
            }
        })
    }

    /**
     * Acts only when the child is a NewURLFragment whose page has registered a
     * DESIGN_SETTING_CHANGE callback; it expects the child's webView to exist.
     */
    fun reloadColorMode() {
        if ((newUrlFragment is NewURLFragment)) {
            if ((newUrlFragment as NewURLFragment).webView!!.chaynsWebView.hasCallback(
                    ChaynsWebViewCallback.DESIGN_SETTING_CHANGE
                )
            ) {
                // The mode is passed to the page as 1 for dark and 0 for light, and the webView
                // background is set to the matching color.
                val darkMode = if (isDarkMode) 1 else 0
                if (darkMode == 1) {
                    (newUrlFragment as NewURLFragment).webView!!.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.fragment_background_dark_mode
                        )
                    )
                } else {
                    (newUrlFragment as NewURLFragment).webView!!.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.fragment_background_light_mode
                        )
                    )
                }
                // A failure in the callback is logged and swallowed, so the background color set
                // above is kept either way.
                try {
                    val designSettingsResponse =
                        DesignSettingsChanged.DesignSettingsResponse(darkMode)
                    (newUrlFragment as NewURLFragment).webView!!.chaynsWebView.getCallback(
                        ChaynsWebViewCallback.DESIGN_SETTING_CHANGE
                    )
                        .callback(designSettingsResponse)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(TAG, e, "Update color exception")
                }
            }
        }
    }

    /**
     * Recomputes mainColor and subTitleColor first, so everything colored afterwards uses the
     * current mode.
     */
    private fun initView() {
        val actionBarBgColor: Int
        if (isDarkMode) {
            actionBarBgColor =
                ContextCompat.getColor(requireContext(), R.color.custom_bootom_nav_bar_background_dark_mode)
            mainColor = Color.WHITE
            subTitleColor = Color.parseColor("#A8A8A8")
        } else {
            actionBarBgColor =
                ContextCompat.getColor(requireContext(), R.color.custom_bootom_nav_bar_background_light_mode)
            mainColor = Color.BLACK
            subTitleColor = Color.parseColor("#8E8E93")
        }

        // Views are looked up again on each call, so the references stay valid once fragmentLayout
        // exists.
        if (fragmentLayout != null) {
            actionBarView = fragmentLayout!!.findViewById(R.id.customActionBar)
            actionBarBorderView = fragmentLayout!!.findViewById(R.id.bottomHeaderBorder)
        }
        if (actionBarView != null) {
            actionBarView!!.setBackgroundColor(actionBarBgColor)
            var d = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_back)!!
            if (isDarkMode) {
                d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            } else {
                d.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
            }
            val img = actionBarView!!.findViewById<ImageView>(R.id.arrow_holder)
            img.setImageDrawable(d)

            val title = actionBarView!!.findViewById<TextView>(R.id.title)
            title.setTextColor(mainColor)

            val holder = actionBarView!!.findViewById<LinearLayout>(R.id.llButtonsHolder)
            // Retints every ImageView in the button holder, including icon buttons added by
            // addHeaderButtons; text Buttons in it are not ImageViews and keep their colors.
            for (i in 0 until holder.childCount) {
                val childAt = holder.getChildAt(i)
                if (childAt is ImageView) {
                    val featureView = childAt as ImageView
                    d = featureView.drawable
                    d.setColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP)
                    featureView.setImageDrawable(d)
                }
            }
            if (actionBarBorderView != null) {
                actionBarBorderView!!.setBackgroundColor(
                    if (isDarkMode) ContextCompat.getColor(
                        requireContext(),
                        R.color.custom_bootom_nav_bar_border_dark_mode
                    ) else ContextCompat.getColor(requireContext(), R.color.custom_bootom_nav_bar_border_light_mode)
                )
            }
        }

        /**
         * The border only changes if a header is set
         */
        updateHeaderBorder()
    }

    /**
     * Creates the NewURLFragment with a Tab built from VIEW_URL and the optional TAPP_ICON, tagged
     * with VIEW_ID in the container.
     */
    override fun onViewCreated(parentView: View, savedInstanceState: Bundle?) {
        val fragmentContainer = R.id.url_fragment_container
        if (bundleArgs != null) {
            fragmentUrl = bundleArgs!!.getString("VIEW_URL")
            viewId = bundleArgs!!.getString("VIEW_ID")
            val args = Bundle()
            val tab = Tab()
            tab.url = fragmentUrl
            // Every Tab built here gets the same fixed tappID and loads when first shown.
            tab.tappID = -800
            tab.isLoadOnFirstShow = true
            if (bundleArgs!!.getString("TAPP_ICON") != null && !bundleArgs!!.getString("TAPP_ICON")
                    .isNullOrBlank()
            ) {
                tab.icon = bundleArgs!!.getString("TAPP_ICON")
            }
            args.putParcelable("TAB_ARGS_PARCEL", tab)
            // The child is created through the child manager's fragment factory, then placed with
            // a commit that is only scheduled, not run at once.
            newUrlFragment = childFragmentManager.fragmentFactory.instantiate(
                ClassLoader.getSystemClassLoader(),
                NewURLFragment::class.java.name
            )
            newUrlFragment!!.arguments = args
            val ft = childFragmentManager.beginTransaction()
            ft.replace(fragmentContainer, newUrlFragment!!, viewId).commit()
            // The delay lets the committed child set up its webView before content, header and
            // resume steps use it; if the webView is still null then, those steps skip it.
            Handler(Looper.getMainLooper()).postDelayed({
                updateContentView(
                    bundleArgs!!
                )
                updateHeader(
                    bundleArgs!!
                )
                if ((newUrlFragment is NewURLFragment)) {
                    if ((newUrlFragment as NewURLFragment).webView != null &&
                        !(newUrlFragment as NewURLFragment).webView!!.isResumed
                    ) {
                        (newUrlFragment as NewURLFragment).webView!!.onResume()
                    }
                    (newUrlFragment as NewURLFragment).onVisible()
                }
            }, 500)
        }
    }

    /**
     * Does something only when the header has a non-blank backButtonAction. The action runs if the
     * page defines it, and onBackFallback runs otherwise.
     */
    fun onBack() {
        if (header != null && header!!.backButtonAction != null && !header!!.backButtonAction.isNullOrBlank()) {
            callJavascriptFunction(
                header!!.backButtonAction,
                fun() {
                    onBackFallback()
                })
        }
    }

    /**
     * An IntercomThreadActivity returns to its main screen; any other attached activity is
     * finished.
     */
    private fun onBackFallback() {
        if (activity is IntercomThreadActivity) {
            (activity as IntercomThreadActivity?)!!.resumeToMain()
        } else if (activity != null) {
            requireActivity().finish()
        }
    }

    /**
     * Decides between telling the already loaded page about a view change and loading the URL.
     * Either path then sends onFocus to the page.
     */
    fun updateContentView(bundleArgs: Bundle) {
        val onViewChange = bundleArgs.getString("ON_VIEW_CHANGE", null)
        if (onViewChange != null) {
            // The stored callback is replaced only when this bundle carries ON_VIEW_CHANGE;
            // without it the earlier value stays.
            onViewChangeCallback = bundleArgs.getString("ON_VIEW_CHANGE")
        }
        val url = bundleArgs.getString("VIEW_URL")
        val viewId = bundleArgs.getString("VIEW_ID")
        val customContent = bundleArgs.getString("CUSTOM_CONTENT")
        val openedFrom = bundleArgs.getString("OPENED_FROM")
        // openedFromTag changes only for a non-blank OPENED_FROM, so a blank value keeps the old
        // tag.
        if (openedFrom != null && !openedFrom.isBlank()) {
            openedFromTag = bundleArgs.getString("OPENED_FROM")
        }
        if (newUrlFragment is NewURLFragment) {
            // The script returns true only when the page is ready and the stored callback is
            // defined; with no callback it tests undefined, which always gives false.
            if ((newUrlFragment as NewURLFragment).webView != null) {
                (newUrlFragment as NewURLFragment).webView!!.evaluateJavascript(
                    "(function() { if (chayns.ready && "
                            + (if (onViewChangeCallback != null && !onViewChangeCallback!!.isBlank()) onViewChangeCallback else "undefined")
                            + " !== undefined) { return true; } else { return false; } })()"
                ) { value: String ->
                    if (onViewChangeCallback != null && customContent != null && !customContent.isBlank() &&
                        this.viewId == viewId && value != "false" &&
                        !initialLoading
                    ) {
                        // Notifies the page only when this bundle has its own ON_VIEW_CHANGE; a
                        // callback kept from an earlier bundle passes the outer check but leads to
                        // neither a notification nor a URL load.
                        if (onViewChange != null) {
                            onViewChange(true, customContent)
                        }
                    } else {
                        // Reached on the first load, for a different VIEW_ID, for blank custom
                        // content, or when the page is not ready. Loading here ends
                        // initialLoading.
                        if (url != null) {
                            initialLoading = false
                            (newUrlFragment as NewURLFragment).webView!!.loadUrl(url)
                        } else {
                            Log.e(
                                TAG,
                                IllegalArgumentException("Missing url"),
                                "initial loading without url",
                                LogData()
                                    .add("VIEW_ID", viewId)
                                    .add("onViewChangeCallback", onViewChangeCallback == null)
                                    .add(
                                        "customContent",
                                        customContent == null || customContent.isBlank()
                                    )
                                    .add("viewId", this.viewId)
                                    .add("value", value)
                                    .add("initialLoading", initialLoading)
                            )
                        }
                    }
                    fireOnActivateCallback(true)
                }
                // Set at once, before the script above returns, so fragmentUrl may change before
                // the page does.
                fragmentUrl = url
            }
        }
    }

    fun updateHeaderColor() {
        initView()
    }

    /**
     * Returns early on a detached fragment. Otherwise it merges the bundle's header and rebuilds
     * the back arrow, title, subtitle, image and buttons from the merged state.
     */
    fun updateHeader(bundleArgs: Bundle) {
        if (isDetached) return
        if (bundleArgs.getParcelable<Parcelable?>("INTERCOM_HEADER") != null) {
            val newHeader = bundleArgs.getParcelable<IntercomHeader?>("INTERCOM_HEADER")
            if (header == null) {
                header = newHeader
            } else {
                val oldHeader = header!!
                // Title, image, border flag and back action are copied only when non-null; options
                // are always replaced, so a new header without options clears the old ones.
                if (newHeader!!.backButtonAction != null) {
                    oldHeader.backButtonAction = newHeader.backButtonAction
                }
                oldHeader.options = newHeader.options
                if (newHeader.title != null) {
                    oldHeader.title = newHeader.title
                }
                if (newHeader.image != null) {
                    oldHeader.image = newHeader.image
                }
                if (newHeader.isShowBorder != null) {
                    oldHeader.isShowBorder = newHeader.isShowBorder
                }
            }
        }
        updateHeaderBorder()
        if (actionBarView != null && header != null) {
            val img = actionBarView!!.findViewById<ImageView>(R.id.arrow_holder)
            // Back arrow taps run the header's back action if the page defines it, and the system
            // back dispatcher otherwise.
            img.setOnClickListener {
                val header = this.header
                if (header!!.backButtonAction != null && !header.backButtonAction
                        .isNullOrBlank()
                ) {
                    callJavascriptFunction(
                        header.backButtonAction,
                        fun() {
                            requireActivity().onBackPressedDispatcher.onBackPressed()
                        })
                } else {
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
            val holder = header!!
            val headerImage = holder.image
            val imgRound = (headerImage != null && headerImage.isImageRound)
            val hideImgBorder = (headerImage != null && headerImage.isHideImageBorder)
            val imgCircle = actionBarView!!.findViewById<CircleImageView>(R.id.profileImage_holder)
            val imgRect = actionBarView!!.findViewById<ImageView>(R.id.profileImage_holder_normal)
            val title = actionBarView!!.findViewById<TextView>(R.id.title)
            val subTitle = actionBarView!!.findViewById<TextView>(R.id.subTitle)
            val headerTitle = holder.title
            // A blank title text hides the title; otherwise it gets the text, mainColor and, for a
            // non-blank onClickAction, a click listener.
            if (headerTitle != null) {
                if (headerTitle.text == null || headerTitle.text.isNullOrBlank()) {
                    title.visibility = View.GONE
                } else {
                    title.text = headerTitle.text
                    title.setTextColor(mainColor)
                    if (headerTitle.onClickAction != null && !headerTitle.onClickAction
                            .isNullOrBlank()
                    ) {
                        title.setOnClickListener { v: View? ->
                            callJavascriptFunction(
                                headerTitle.onClickAction
                            )
                        }
                    }
                }
                if (headerTitle.subText == null || headerTitle.subText.isNullOrBlank()) {
                    subTitle.visibility = View.GONE
                } else {
                    subTitle.text = headerTitle.subText
                    subTitle.setTextColor(subTitleColor)
                    subTitle.visibility = View.VISIBLE
                }
            } else {
                title.visibility = View.GONE
                subTitle.visibility = View.GONE
            }
            if (headerImage != null) {
                // A header image with a null url falls back to the fixed icon name fa-plus.
                val icon = headerImage.url ?: "fa-plus"
                // Reading resources throws IllegalStateException when the fragment is not
                // attached; then the border width and padding become 0.
                val pixel = try {
                    resources.getDimension(R.dimen.half_pixel).toInt()
                } catch (e: IllegalStateException) {
                    Log.e(
                        TAG, e, "IntercomThreadFragment missing context", LogData()
                            .add("isInitialLoading", initialLoading)
                    )
                    0
                }
                // The frame color follows the mode unless isHideImageBorder asks for a fully
                // transparent one.
                var backgroundColorImageRounded =
                    Color.parseColor(if (isDarkMode) "#14FFFFFF" else "#14000000")
                if (hideImgBorder) {
                    backgroundColorImageRounded =
                        ContextCompat.getColor(requireActivity(), R.color.fully_transparent)
                }
                // Round images use the circle view with a drawn border; the others use the plain
                // view, whose background shows through the same padding on all sides as a frame.
                if (imgRound) {
                    setIconIntoView(imgCircle, icon)
                    imgCircle.visibility = View.VISIBLE
                    imgRect.visibility = View.GONE
                    imgCircle.setBorderColor(backgroundColorImageRounded)
                    imgCircle.setBorderWidth(pixel)
                    if (headerImage.onClickAction != null && !headerImage.onClickAction
                            .isNullOrBlank()
                    ) {
                        imgCircle.setOnClickListener { callJavascriptFunction(headerImage.onClickAction) }
                    }
                } else {
                    if (!icon.isBlank()) {
                        setIconIntoView(imgRect, icon)
                    }
                    imgRect.visibility = View.VISIBLE
                    imgCircle.visibility = View.GONE
                    imgRect.setBackgroundColor(backgroundColorImageRounded)
                    imgRect.setPadding(pixel, pixel, pixel, pixel)
                    if (headerImage.onClickAction != null && !headerImage.onClickAction
                            .isNullOrBlank()
                    ) {
                        imgRect.setOnClickListener { callJavascriptFunction(headerImage.onClickAction) }
                    }
                }
                // A blank icon hides both image views, whichever branch above ran.
                if (icon.isBlank()) {
                    imgRect.visibility = View.GONE
                    imgCircle.visibility = View.GONE
                }
            }
            val options = holder.options
            if (options != null) {
                addHeaderButtons(options)
            }
        }
    }

    /**
     * Worked cases, for existing views: isShowBorder true makes the border VISIBLE (left as is if
     * already so), false makes it GONE, and null leaves it unchanged.
     */
    private fun updateHeaderBorder() {
        if (actionBarBorderView != null && header != null) {
            if (header!!.isShowBorder != null) {
                if (actionBarBorderView!!.visibility == View.VISIBLE
                    || !(header!!.isShowBorder == null
                            || header!!.isShowBorder == true)
                ) {
                    if (actionBarBorderView!!.visibility == View.GONE
                        || header!!.isShowBorder != null && !header!!.isShowBorder!!
                    ) {
                        actionBarBorderView!!.visibility = View.GONE
                    }
                } else {
                    actionBarBorderView!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Strips a leading data-URI head up to the first comma, then loads what is left, e.g.
     * data:image/png;base64,<payload> keeps only <payload>.
     */
    private fun setIconIntoView(view: ImageView, icon: String) {
        var icon = icon
        if (!icon.isNullOrBlank()) {
            val p = Pattern.compile("^(data:.+?,)")
            val m = p.matcher(icon)
            if (m.find()) {
                val head = m.group()
                icon = icon.replace(head, "")
            }
        }

        // A valid URL is loaded into the view by Coil in the background; else base64 text is
        // decoded to a bitmap; any other string leaves the view unchanged.
        if (URLUtil.isValidUrl(icon)) {
            val imageLoader = Coil.imageLoader(view.context)
            val request = ImageRequest.Builder(view.context)
                .data(icon)
                .target(view)
                .build()
            imageLoader.enqueue(request)
        } else if (StaticMethods.isBase64(icon)) {
            try {
                val decodedString = Base64.decode(icon, Base64.DEFAULT)
                view.setImageBitmap(
                    BitmapFactory.decodeByteArray(
                        decodedString,
                        0,
                        decodedString.size
                    )
                )
            } catch (e: Exception) {
                // A decoding failure is only printed, leaving the view's image unchanged.
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs on the main looper. With a fallback, the page is first asked whether the action is
     * defined, and the fallback runs on any answer but true. With no child webView, neither the
     * action nor the fallback runs.
     */
    private fun callJavascriptFunction(action: String?, fallback: (() -> Unit)? = null) {
        if (newUrlFragment is NewURLFragment) {
            if ((newUrlFragment as NewURLFragment).webView != null) {
                Handler(Looper.getMainLooper()).post(Runnable({
                    // Adds call parentheses unless the trimmed action ends with one, e.g.
                    // closeChat becomes closeChat() while closeChat(1) stays as it is.
                    val parentTheses = if (action == null || !action.trim { it <= ' ' }
                            .endsWith(")")) "()" else ""
                    if (fallback != null) {
                        (newUrlFragment as NewURLFragment).webView!!.evaluateJavascript(
                            "if (" + action + " !== undefined) {true} else {false}"
                        ) { value: String ->
                            if (value == "true") {
                                (newUrlFragment as NewURLFragment).webView!!.evaluateJavascript(
                                    action + parentTheses,
                                    null
                                )
                            } else {
                                fallback()
                            }
                        }
                    } else {
                        (newUrlFragment as NewURLFragment).webView!!.evaluateJavascript(
                            action + parentTheses,
                            null
                        )
                    }
                }))
            }
        }
    }

    /**
     * Tells the page it gained focus (true) or lost it (false); without a child webView nothing is
     * sent.
     */
    fun fireOnActivateCallback(show: Boolean) {
        if (newUrlFragment is NewURLFragment) {
            if ((newUrlFragment as NewURLFragment).webView != null) {
                if (show) {
                    (newUrlFragment as NewURLFragment).webView!!.chaynsWebView
                        .tappVisibilityChanged("onFocus")
                } else {
                    (newUrlFragment as NewURLFragment).webView!!.chaynsWebView
                        .tappVisibilityChanged("onLeave")
                }
            }
        }
    }

    /**
     * Builds a JavaScript call, e.g. callback cb with show true and content {"id":1} gives cb({
     * "open":true }, {"id":1}). The content is inserted raw as the second argument and is left out
     * when blank.
     */
    fun onViewChange(show: Boolean, customContent: String?) {
        if (onViewChangeCallback == null) return
        isOnViewChangeState = show
        var onViewChange = onViewChangeCallback + "({ \"open\":" + (if (show) "true" else "false") + " }"
        if (customContent != null && !customContent.isBlank()) {
            onViewChange += ", $customContent"
        }
        onViewChange += ")"
        callJavascriptFunction(onViewChange)
    }

    /**
     * Always clears the holder first, so without an activity to size buttons the bar is left with
     * no buttons at all.
     */
    private fun addHeaderButtons(options: ArrayList<IntercomOption?>) {
        val holder: LinearLayout = actionBarView!!.findViewById(R.id.llButtonsHolder)
        val iconStyle = Iconify.FAIconStyle.REGULAR
        val size = activity?.resources?.getDimension(R.dimen.actionbar_icon_button_size)?.toInt()
        val margin = activity?.resources?.getDimension(R.dimen.actionbar_icon_button_margin)?.toInt()
        holder.removeAllViews()
        if (size == null || margin == null) return
        // Null options and options without a button are skipped, as are button types other than
        // ICON and NORMAL.
        for (option in options.filterNotNull()) {
            val optionButton = option.button ?: continue
            if (optionButton.type == IntercomButton.BUTTON_TYPE.ICON.ordinal) {
                val btn = ImageView(activity)
                val llParams = LinearLayout.LayoutParams(size, size)
                llParams.setMargins(margin, 0, margin, 0)
                btn.setPadding(0, 0, 0, 0)
                // The button text is used as an icon name and drawn in mainColor, so these icons
                // follow the mode set by the last initView.
                val iconFontBitmap =
                    iconAsBitmap(optionButton.text!!, false, false, iconStyle)
                btn.setImageDrawable(BitmapDrawable(resources, iconFontBitmap))
                btn.setOnClickListener {
                    val action = option.action
                    if (action != null && !action.isBlank()) {
                        callJavascriptFunction(option.action)
                    }
                }
                holder.addView(btn, llParams)
            } else if (optionButton.type == IntercomButton.BUTTON_TYPE.NORMAL.ordinal) {
                val btn = Button(activity)
                // Text buttons are three sizes wide and one and a half high, e.g. a 40 px size
                // gives 120 by 60 px.
                val llParams = LinearLayout.LayoutParams(size * 3, (1.5f * size).toInt())
                llParams.setMargins(margin, 0, margin, 0)
                btn.setPadding(0, 0, 0, 0)
                btn.setBackgroundColor(SlitteApp.getDefaultColorSchemeColor())
                btn.text = optionButton.text
                btn.setTextColor(Color.WHITE)
                // Clearing the transformation method shows the text exactly as given instead of
                // the button's default all-caps form.
                btn.transformationMethod = null
                btn.setOnClickListener {
                    val action = option.action
                    if (action != null && !action.isBlank()) {
                        callJavascriptFunction(option.action)
                    }
                }
                holder.addView(btn, llParams)
            }
        }
    }

    /**
     * Returns null without an app context or when drawing fails; both bigIcon values read the same
     * dimension.
     */
    private fun iconAsBitmap(
        _iconName: String,
        bigIcon: Boolean,
        withShadow: Boolean,
        style: Iconify.FAIconStyle
    ): Bitmap? {
        val appContext = SlitteApp.getAppContext() ?: return null

        try {
            val iconSize = if (bigIcon) {
                resources.getDimensionPixelSize(R.dimen.actionbar_icon_button_size)
            } else {
                resources.getDimensionPixelSize(R.dimen.actionbar_icon_button_size)
            }

            val fontManager = FAIconManager.getInstance(appContext)
            return fontManager.getBitmap(
                appContext, _iconName, style, iconSize, iconSize, mainColor, withShadow
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    companion object {
        private val TAG = IntercomThreadFragment::class.java.name
        /**
         * Attaches an empty argument bundle, so onViewCreated finds every key missing, including
         * VIEW_URL.
         */
        fun newInstance(param1: String?, param2: String?): IntercomThreadFragment {
            val fragment = IntercomThreadFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
