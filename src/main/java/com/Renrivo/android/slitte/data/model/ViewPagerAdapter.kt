/*
 * Supplies ViewPager pages that each show one SliderImage loaded through Coil, with a wait-cursor
 * overlay and a retry error overlay stacked above it. instantiateItem builds one ConstraintLayout
 * per position and hands loadImage three callbacks that switch those overlays as a request starts,
 * succeeds or fails. GIFs go to a plain ImageView that Coil targets directly; other formats are
 * turned into a bitmap and shown in a zoomable SubsamplingScaleImageView. Wait-cursor timers all
 * run on one main-thread Handler and are grouped by a per-position token, so hideWaitCursor
 * cancels only that page's pending callbacks.
 */
package com.Renrivo.android.slitte.data.model

import android.animation.ValueAnimator
import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.IconView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.target.Target

import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.helpers.loadWaitCursor
import com.Renrivo.android.slitte.ImageSliderActivity
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.util.TextStrings
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.renrivo.javaLogger.Log

/**
 * Holds the activity used for inflation, Coil requests and toolbar toggling, plus the list whose
 * size is the page count; instantiateItem reads the list by index, so positions must stay within
 * its bounds.
 */
class ViewPagerAdapter(val context: Activity, private var sliderImageArrayList: ArrayList<SliderImage>) :
    PagerAdapter() {
    companion object {
        private val TAG = "ViewPagerAdapter"
    }

    /**
     * One main-thread handler is shared by every page. Each delayed wait-cursor callback is posted
     * with a token object kept per page position, so one page can cancel its own callbacks without
     * touching the others.
     */
    private val waitCursorHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Maps a page position to the token object passed to postDelayed. getOrPut creates the token
     * on first use and entries are never removed, so a position keeps the same token for the
     * adapter's lifetime and one token covers every delayed callback that page schedules.
     */
    private val positionTokens = HashMap<Int, Any>()

    override fun getCount(): Int {
        return sliderImageArrayList.size
    }

    /**
     * Pages are keyed by their root view, since instantiateItem returns pageLayout itself; View
     * equality here is reference equality.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * Builds the page for a position, attaches it and returns the same layout as the page key. The
     * order of the addView calls sets the drawing order: the image first, the error overlay above
     * it and the wait cursor on top, so the spinner stays visible over a shown error page.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = sliderImageArrayList[position]

        /*
        The following is what the structure could look like.

        ---------------
        | container   |
        | --------    |
        | image   |   |
        |         |   |
        |-------------|
        | error-page  |
        ---------------
        While loading an error page should not be
        shown. When loading an image fails the overlay
        (errorToChange) will be shown.

        The image could be a GIF or an image of any other format,
        loadImage picks the matching view for it and
        both may change to error-page on displaying fails.
         */

        val pageLayout = ConstraintLayout(context)
        container.addView(pageLayout)
        // A tap anywhere on the page toggles the toolbar when the host is an ImageSliderActivity;
        // with any other Activity the as? cast yields null and the tap does nothing.
        pageLayout.setOnClickListener {
            val activity = context as? ImageSliderActivity
            activity?.toggleToolbar()
        }

        // Both overlays are inflated with attachToRoot false so they get layout params from
        // pageLayout but are added later, after the image view, which keeps the stacking order.
        val errorToChange = LayoutInflater.from(context)
            .inflate(
                R.layout.error_layout_image_slider,
                pageLayout,
                false
            ) as ConstraintLayout

        val waitcursorLayout = LayoutInflater.from(context)
            .inflate(
                R.layout.waitcursor,
                pageLayout,
                false
            ) as ConstraintLayout
        loadWaitCursor(context, waitcursorLayout.findViewById<ProgressBar>(R.id.pbSlitteActivity))

        // reload button
        val btnWaitcursorContainer = errorToChange.findViewById<Button>(R.id.errorButton)
        // The button and text labels come from TextStrings at runtime and are not taken from the
        // layout.
        btnWaitcursorContainer.text = TextStrings.General.reload

        // text
        val errorTextView = errorToChange.findViewById<TextView>(R.id.errorText)
        errorTextView.text = TextStrings.ImageSlider.imageNotLoaded

        // cancel button
        val btnCancel = waitcursorLayout.findViewById<Button>(R.id.btnCancel)
        btnCancel.text = TextStrings.General.cancel

        // Shorthand methods for load functionality
        val runOnLoadStart: (View) -> Unit = {
            Log.v(TAG, "onLoadStart")

            showWaitCursor(
                waitcursorLayout,
                position
            )
        }

        // On success the image view is made visible again, because an earlier failure may have set
        // it GONE. The wait cursor is then scheduled to hide and the error overlay fades out.
        val runOnLoadEnded: (View) -> Unit = {
            Log.v(TAG, "onLoadEnd")

            it.visibility = View.VISIBLE
            hideWaitCursor(
                waitcursorLayout,
                position
            )
            hideErrorView(errorToChange)
        }

        // On failure the error overlay fades in and the image view is set GONE, so the overlay is
        // the only content left. The wait cursor hides the same way as on success.
        val runOnLoadError: (View) -> Unit = {
            Log.v(TAG, "onLoadError")

            showErrorView(errorToChange)
            it.visibility = View.GONE
            hideWaitCursor(
                waitcursorLayout,
                position
            )
        }

        // load the Image
        val loadedView = loadImage(
            sliderImage = image,
            onLoadStartListener = runOnLoadStart,
            onLoadEndListener = runOnLoadEnded,
            onLoadErrorListener = runOnLoadError,
        )

        // loadImage returns right after enqueuing the request; the result arrives later and drives
        // the lambdas above.
        pageLayout.addView(loadedView)

        pageLayout.addView(errorToChange)
        // The retry button reloads into loadedView with the same three lambdas, so a retry reuses
        // this page's view, overlays and position instead of creating another image view.
        setupErrorPage(
            errorToChange,
            loadedView,
            image,
            runOnLoadStart,
            runOnLoadEnded,
            runOnLoadError
        )
        pageLayout.addView(waitcursorLayout)

        return pageLayout
    }

    /**
     * Removes the page root returned by instantiateItem. The container is cast to ViewPager, so
     * the adapter must be attached to a ViewPager or the cast throws.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view: View = `object` as View
        (container as ViewPager).removeView(view)
    }

    /**
     * Nothing is restored, and saveState returns null, so pages are always rebuilt from the list.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        // no-op
    }

    override fun saveState(): Parcelable? {
        return null
    }

    /**
     * Loads the Image into the viewContainer.
     * On loading the correct view is used depending on
     * the format type.
     * @param sliderImage Class containing information about the image
     * @param onLoadStartListener Method that is called when loading starts
     * @param onLoadEndListener Method that is called when loading succeeded
     * @param onLoadErrorListener Method that is called when loading failed
     * @param viewContainer View to load the image into
     * @return The view showing the image; a new one is created if viewContainer is null.
     */
    private fun loadImage(
        sliderImage: SliderImage,
        onLoadStartListener: (View) -> Unit,
        onLoadEndListener: (View) -> Unit,
        onLoadErrorListener: (View) -> Unit,
        viewContainer: View? = null,
    ): View {
        // Prevents caching.
        val doNotCacheImages = sliderImage.isPreventCache

        // dataUrl takes precedence; url is used only when dataUrl is null or empty, since
        // TextUtils.isEmpty treats both alike.
        val relativeUrlOrUriAsString = if (TextUtils.isEmpty(sliderImage.dataUrl)) {
            sliderImage.url
        } else {
            sliderImage.dataUrl
        }

        // Takes everything after the last dot: "images/cat.GIF" gives "GIF", which the
        // case-insensitive check below accepts. With no dot, lastIndexOf returns -1 and the whole
        // string is used. A null source gives a null extension, and with it the static path.
        val fileExtension = relativeUrlOrUriAsString?.substring(relativeUrlOrUriAsString.lastIndexOf(".") + 1)

        // Animated image (gif)
        val isGif = fileExtension?.equals("gif", true) ?: false
        // GIFs need a view that can play an animated drawable, so Coil targets a plain ImageView;
        // the static path hands the zoom view a single bitmap.
        if (isGif) {
            @Suppress("NAME_SHADOWING")
            val viewContainer = viewContainer as ImageView? ?: ImageView(context)
            // Layout params are set on every call, reuse included, so the view always fills the
            // page.
            viewContainer.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )

            // Load via Coil
            val loader = Coil.imageLoader(viewContainer.context)
            val request = ImageRequest.Builder(viewContainer.context)
                .data(relativeUrlOrUriAsString)
                .target(viewContainer)
            // When the image asks for no caching, both the disk and memory caches are disabled, so
            // each load goes back to the source.
            request.diskCachePolicy(
                if (doNotCacheImages)
                    CachePolicy.DISABLED
                else
                    CachePolicy.ENABLED
            )
            request.memoryCachePolicy(
                if (doNotCacheImages)
                    CachePolicy.DISABLED
                else
                    CachePolicy.ENABLED
            )

            // Attach needed listeners
            request.listener(
                onStart = {
                    onLoadStartListener(viewContainer)
                },
                onSuccess = { _, _ ->
                    onLoadEndListener(viewContainer)
                },
                onError = {_, _ ->
                    onLoadErrorListener(viewContainer)
                }
            )

            // Build request
            loader.enqueue(request.build())
            // The view is returned before loading finishes; its visibility changes only through
            // the listener callbacks.
            return viewContainer
        } else {
            // Static image
            @Suppress("NAME_SHADOWING")
            val viewContainer = viewContainer as SubsamplingScaleImageView? ?: SubsamplingScaleImageView(context)
            viewContainer.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )

            // Load via Coil
            val request = ImageRequest.Builder(context)
                .allowConversionToBitmap(true)
                .data(relativeUrlOrUriAsString)
                .diskCachePolicy(
                    if (doNotCacheImages)
                        CachePolicy.DISABLED
                    else
                        CachePolicy.ENABLED
                )
                .memoryCachePolicy(
                    if (doNotCacheImages)
                        CachePolicy.DISABLED
                    else
                        CachePolicy.ENABLED
                )
                .target(object : Target {
                    // Coil calls onStart before the load begins, which shows the wait cursor
                    // through the page's start callback.
                    override fun onStart(placeholder: Drawable?) {
                        onLoadStartListener(viewContainer)
                    }

                    // The drawable becomes a bitmap because SubsamplingScaleImageView takes an
                    // ImageSource, not a Drawable. The end callback runs only after the image has
                    // been set.
                    override fun onSuccess(result: Drawable) {
                        viewContainer.setImage(ImageSource.bitmap(result.toBitmap()))
                        onLoadEndListener(viewContainer)
                    }

                    override fun onError(error: Drawable?) {
                        onLoadErrorListener(viewContainer)
                    }
                })
                .build()

            // As in the GIF path, enqueue returns at once and the target above receives the
            // outcome.
            Coil.imageLoader(context).enqueue(request)

            // Click listener
            viewContainer.setOnClickListener {
                // Taps on the image itself toggle the toolbar the same way the page layout does.
                val activity = context as? ImageSliderActivity
                activity?.toggleToolbar()
            }

            // Resetting scale and centre on every call means a retried image starts unzoomed;
            // maxScale caps zooming at 15f.
            viewContainer.resetScaleAndCenter()
            viewContainer.maxScale = 15f

            return viewContainer
        }
    }

    /**
     * Set the customized layout (error page) up.
     * A retry button will be added, to try to load the image again
     * calling loadImage().
     *
     * @param errorViewContainer ConstraintLayout containing the error page.
     * @param originalImageView View containing the image. (Will be made gone if error)
     * @param sliderImage Class containing information about the image
     * @param onLoadStartListener Method that is called when loading starts
     * @param onLoadEndListener Method that is called when loading succeeded
     * @param onLoadErrorListener Method that is called when loading failed
     */
    private fun setupErrorPage(
        errorViewContainer: ConstraintLayout,
        originalImageView: View,
        sliderImage: SliderImage,
        onLoadStartListener: (View) -> Unit,
        onLoadEndListener: (View) -> Unit,
        onLoadErrorListener: (View) -> Unit
        ) {

        // The icon size is given in dip (50), so it keeps the same physical size across screen
        // densities.
        val errorIcon = errorViewContainer.findViewById<IconView>(R.id.errorIcon)
        errorIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50f)

        val errorButton = errorViewContainer.findViewById<Button>(R.id.errorButton)
        val errorText = errorViewContainer.findViewById<TextView>(R.id.errorText)

        // SRC_ATOP with white keeps the drawable's shape and alpha and replaces its colour. If the
        // resource can't be loaded, the button keeps its default background.
        val background = ContextCompat.getDrawable(context, R.drawable.rounded_corner)
        if (background != null) {
            background.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            errorButton.background = background
        }

        // A tap while offline is ignored and the error page stays as it is. Otherwise the three
        // error widgets fade out, and loadImage runs again into the existing image view with the
        // same callbacks, which then show the wait cursor and, depending on the outcome, hide or
        // reshow the error page.
        errorButton.setOnClickListener {
            // Animation when the error button gets pressed
            if (!NetworkUtils.isNetworkAvailable()) {
                return@setOnClickListener
            }

            // One Animation instance is started on all three views, so they fade in step.
            val fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out)
            fadeOut.interpolator = DecelerateInterpolator()
            errorText.startAnimation(fadeOut)
            errorButton.startAnimation(fadeOut)
            errorIcon.startAnimation(fadeOut)

            loadImage(
                onLoadStartListener = onLoadStartListener,
                onLoadEndListener = onLoadEndListener,
                sliderImage = sliderImage,
                viewContainer = originalImageView,
                onLoadErrorListener = onLoadErrorListener
            )
        }
    }

    /**
     * Returns the result of Handler.postDelayed, which is false when the message could not be
     * queued; the callers here ignore it.
     */
    private fun postDelayedForPosition (handler: Handler, r : Runnable, pos : Int, postDelay : Long): Boolean {
        // Uses the token overload of postDelayed with the position's token object, so hideWaitCursor
        // can remove these callbacks through removeCallbacksAndMessages with the same object.
        return handler.postDelayed (r, positionTokens.getOrPut(pos) { Any() }, postDelay)
    }

    /**
     * Schedules the wait-cursor card for a page. The load callbacks pass only position, so
     * minLoadTime becomes 3000 ms and the other options are null. Traced through: delay is 0, the
     * fade-in is skipped, the progress bar and progress text are hidden, and both the "taking
     * longer" label and the card are posted 3000 ms later under the page token. A load that ends
     * sooner cancels them in hideWaitCursor, so quick loads never show the card.
     */
    @Suppress("NAME_SHADOWING")
    private fun showWaitCursor(
        waitcursorLayout: ConstraintLayout,
        position: Int,
        minLoadTime: Long? = null,
        activityText: String? = null,
        progress: Int? = null,
        progressLoadTime: String? = null
    ) {
        val minLoadTime = minLoadTime ?: 3000L
        val rlWaitCursor = waitcursorLayout.findViewById<RelativeLayout>(R.id.rlWaitCursor)

        // The body runs on the main thread after the current message, so the visibility checks see
        // the card's state at that moment.
        rlWaitCursor.post {
            // delay by the fade-in duration if the fade-in animation will be shown.
            val delay = if(rlWaitCursor.visibility != View.VISIBLE && (minLoadTime > 0) && (progress == null) && (activityText != null)) {
                // config_longAnimTime is the platform's long animation duration. It delays only
                // the progress callback, and only when the fade-in at the end will run.
                context.resources.getInteger(android.R.integer.config_longAnimTime)
            } else {
                0
            }

            // Gives the card its near-opaque background (alpha 230 of 255) and widens it to 255 dp
            // in pixels using the system density, e.g. 765 px at density 3.0.
            val waitCursorViewPlacementCallback = Runnable {
                // show background delayed
                val card = ContextCompat.getDrawable(context, R.drawable.waitcursor_card_view)
                card?.alpha = 230
                rlWaitCursor.background = card

                // update card size
                val params = rlWaitCursor.layoutParams
                params.width = (255 * Resources.getSystem().displayMetrics.density).toInt()
                rlWaitCursor.layoutParams = params

                if (rlWaitCursor.visibility != View.VISIBLE) {
                    rlWaitCursor.visibility = View.VISIBLE
                }
            }

            // update text label
            val tvWaitCursor = waitcursorLayout.findViewById<TextView>(R.id.tvWaitCursor)
            // Given text is shown. With only a progress value, the label is hidden and the
            // runnable returns before setting it VISIBLE. With neither, the default "taking
            // longer" text appears.
            val textupdateCallback = Runnable {
                if (activityText != null) {
                    tvWaitCursor.text = activityText
                } else if (progress != null) {
                    tvWaitCursor.visibility = View.GONE
                    return@Runnable
                } else {
                    tvWaitCursor.text = TextStrings.General.takingLongerThanExpected
                }

                tvWaitCursor.visibility = View.VISIBLE
            }

            // The label is rescheduled only when the requested text differs from the text already
            // shown. Given text with minLoadTime of 0 or less appears at once; otherwise it waits
            // minLoadTime under the page token.
            if (activityText != tvWaitCursor.text) {
                if (activityText != null && minLoadTime <= 0) {
                    waitCursorHandler.post(textupdateCallback)
                } else {
                    postDelayedForPosition (waitCursorHandler, textupdateCallback, position, postDelay = minLoadTime)
                }
            }

            val pbWaitCursor = waitcursorLayout.findViewById<ProgressBar>(R.id.pbWaitCursor)
            val tvProgress = waitcursorLayout.findViewById<TextView>(R.id.tvProgress)

            // Cancels any ViewPropertyAnimator on the bar; the ValueAnimator started below is
            // separate from it.
            pbWaitCursor.animate().cancel()

            // Progress bar is not animated by the caller for smooth transition but by the handler.
            // For better UX multiply all progress values by desired multiple to ensure a smooth transition.
            // (minimum desired update is 1%)
            val progressCallback = Runnable {
                if (pbWaitCursor != null && progress != null) {
                    if (pbWaitCursor.visibility != View.VISIBLE || progress != pbWaitCursor.progress) {
                        // The bar is stored in tenths and the current value is divided by 10 to
                        // compare with progress. Example: the bar is at 300 and progress is 45, so
                        // start is 30, delta is 15, and the bar animates from 300 to 450 over 200
                        // ms.
                        val startProgress = if (pbWaitCursor.progress > 0) pbWaitCursor.progress / 10 else 0

                        val deltaProgress = progress - startProgress
                        if (deltaProgress == 0) {
                            return@Runnable
                        }

                        // A smaller value or 0 is set directly, so going down or resetting is
                        // never animated.
                        if (deltaProgress < 0 || progress == 0) {
                            pbWaitCursor.progress = progress * 10
                        } else {
                            // animate progressbar slowly
                            val animator = ValueAnimator.ofInt(pbWaitCursor.progress, progress * 10)
                            animator.addUpdateListener { animation -> pbWaitCursor.progress = animation.animatedValue as Int }
                            animator.duration = 200L
                            animator.start()
                        }
                    }
                }
            }

            // update progress load time text
            if (tvProgress != null) {
                // The load-time text is shown only when both a progress value and its text are
                // given.
                if (progress != null && progressLoadTime != null) {
                    tvProgress.text = progressLoadTime
                    tvProgress.visibility = View.VISIBLE
                } else {
                    tvProgress.visibility = View.GONE
                }
            }

            if (pbWaitCursor != null) {
                if (progress == null) {
                    pbWaitCursor.visibility = View.GONE
                } else {
                    pbWaitCursor.visibility = View.VISIBLE
                    // The progress update is posted under the page token, so hideWaitCursor
                    // cancels it along with the label and card.
                    postDelayedForPosition(waitCursorHandler, progressCallback, position, delay.toLong())
                }
            }

            // update wait cursor card and not the progress bar here
            if (progress == null && (activityText == null || minLoadTime > 0)) {
                // The card waits minLoadTime unless progress is shown or explicit text should
                // appear at once (minLoadTime 0 or less). In those cases it is posted immediately
                // and without the page token.
                postDelayedForPosition(waitCursorHandler, waitCursorViewPlacementCallback, position, minLoadTime)
            } else {
                waitCursorHandler.post(waitCursorViewPlacementCallback)
            }

            // animation run after setting view properties
            // if the view was already shown, no animation needed
            if (rlWaitCursor.visibility != View.VISIBLE && (minLoadTime > 0) && (progress == null) && (activityText != null)) {
                // faded background while fading in
                val animationFadeIn = AnimationUtils.loadAnimation(SlitteApp.appContext, android.R.anim.fade_in)
                // The card starts at alpha 77 of 255 while fading in; the placement callback later
                // raises it to 230.
                val card = ContextCompat.getDrawable(context, R.drawable.waitcursor_card_view)
                card?.alpha = 77
                rlWaitCursor.background = card
                rlWaitCursor.visibility = View.VISIBLE
                rlWaitCursor.animation = animationFadeIn
            }
        }
    }

    /**
     * Cancels every pending wait-cursor callback for this position. After decelerateTime (200 ms
     * by default) it fades the card out if the card is visible, then returns it to its collapsed
     * state: translucent background, 70 dp width, default label hidden and the progress bar zeroed
     * and hidden. If the card never became visible because the load finished before the delayed
     * placement ran, nothing is animated.
     */
    @Suppress("NAME_SHADOWING")
    private fun hideWaitCursor(
        waitcursorLayout: ConstraintLayout,
        position: Int,
        decelerateTime: Long? = null
    ) {
        val decelerateTime = decelerateTime ?: 200L
        val rlWaitCursor = waitcursorLayout.findViewById<RelativeLayout>(R.id.rlWaitCursor)

        rlWaitCursor.post {
            // getOrPut gives a position that never scheduled anything a fresh token, and removing
            // by that token matches nothing.
            waitCursorHandler.removeCallbacksAndMessages(positionTokens.getOrPut(position) { Any() })

            waitCursorHandler.postDelayed({
                // only hide if wait cursor visible
                if (rlWaitCursor.visibility != View.VISIBLE) {
                    return@postDelayed
                }

                rlWaitCursor.post {
                    val animationFadeOut = AnimationUtils.loadAnimation(SlitteApp.appContext, android.R.anim.fade_out)
                    animationFadeOut.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {
                        }

                        override fun onAnimationEnd(animation: Animation) {
                            // reset view properties
                            val card = ContextCompat.getDrawable(context, R.drawable.waitcursor_card_view)
                            card?.alpha = 77
                            rlWaitCursor.background = card

                            // reset view size
                            val params = rlWaitCursor.layoutParams
                            // 70 dp in pixels, e.g. 210 px at density 3.0, is the card's collapsed
                            // width.
                            params.width = (70 * Resources.getSystem().displayMetrics.density).toInt()

                            val tvWaitCursor = waitcursorLayout.findViewById<TextView>(R.id.tvWaitCursor)
                            tvWaitCursor.text = TextStrings.General.takingLongerThanExpected
                            tvWaitCursor.visibility = View.GONE

                            val pbWaitCursor = waitcursorLayout.findViewById<ProgressBar>(R.id.pbWaitCursor)
                            pbWaitCursor.visibility = View.GONE
                            pbWaitCursor.progress = 0

                            val tvProgress = waitcursorLayout.findViewById<TextView>(R.id.tvProgress)
                            tvProgress.visibility = View.GONE

                            // The card becomes GONE only when the fade ends, so while the fade
                            // runs, showWaitCursor's visibility checks still see VISIBLE.
                            rlWaitCursor.visibility = View.GONE
                        }

                        override fun onAnimationRepeat(animation: Animation) {
                        }
                    })

                    rlWaitCursor.startAnimation(animationFadeOut)
                }
            }, decelerateTime)
        }
    }

    /**
     * runOnUiThread runs the block at once on the main thread and posts it from any other thread.
     * Alpha goes back to 1 because hideErrorView leaves it at 0, then the overlay and its three
     * children are made visible.
     */
    private fun showErrorView(errorViewContainer: ConstraintLayout) {
        val errorText = errorViewContainer.findViewById<TextView>(R.id.errorText)
        val errorIcon = errorViewContainer.findViewById<IconView>(R.id.errorIcon)
        val button = errorViewContainer.findViewById<Button>(R.id.errorButton)

        context.runOnUiThread {
            val animationFadeIn =
                AnimationUtils.loadAnimation(context, R.anim.fade_in)
                    .apply {
                        interpolator = DecelerateInterpolator()
                    }

            errorText.startAnimation(animationFadeIn)
            errorIcon.startAnimation(animationFadeIn)
            button.startAnimation(animationFadeIn)
            errorViewContainer.alpha = 1f
            errorViewContainer.visibility = View.VISIBLE
            errorText.visibility = View.VISIBLE
            errorIcon.visibility = View.VISIBLE
            button.visibility = View.VISIBLE
        }
    }

    /**
     * Alpha drops to 0 at once, so the overlay vanishes immediately and the fade-out only delays
     * setting the views GONE, which takes them out of layout when the animation ends.
     */
    private fun hideErrorView(errorToShow: ConstraintLayout) {
        val errorText = errorToShow.findViewById<TextView>(R.id.errorText)
        val errorIcon = errorToShow.findViewById<IconView>(R.id.errorIcon)
        val btnErrorRefresh = errorToShow.findViewById<Button>(R.id.errorButton)

        context.runOnUiThread {
            errorToShow.alpha = 0f

            val animationFadeOut =
                AnimationUtils.loadAnimation(context, R.anim.fade_out)
                    .apply {
                        interpolator = DecelerateInterpolator()
                    }

            animationFadeOut.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    context.runOnUiThread {
                        errorToShow.visibility = View.GONE

                        errorText.visibility = View.GONE
                        errorIcon.visibility = View.GONE
                        btnErrorRefresh.visibility = View.GONE
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })

            errorToShow.startAnimation(animationFadeOut)
        }
    }
}
