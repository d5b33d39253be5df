/*
 * Runs the start screen shown while no user is logged in, with a login button that fades in, a
 * blur overlay, a small spinner and a no-network notice. A tap on the button goes to
 * createOrShowLoginDialog, which picks one of several paths: start the separate
 * TobitLoginActivity, wait up to 10 seconds for its webview, retry after a failed network check,
 * or blur this screen and ask the login activity to show its dialog. The companion's instance
 * holds a single live screen, and any later one finishes at once. The flags noInternet,
 * wasButtonPrevented and showNoNetworkRunnable carry state between onResume, the network check and
 * the webview callbacks. An OnStartSlitteActivityEvent, when force-login is on and a session
 * exists, fades this screen out and hands over to SlitteActivity.
 */
package com.Renrivo.android.slitte

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.AutoTransition
import android.transition.Fade
import android.transition.Transition
import android.transition.TransitionManager
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.sdk.login.LoginTypes
import com.Renrivo.android.slitte.components.TightTextView
import com.Renrivo.android.slitte.databinding.ActivityStartloginBinding
import com.Renrivo.android.slitte.events.OnStartSlitteActivityEvent
import com.Renrivo.android.slitte.hotcards.HotCardsWebSocketManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.ShareExtensionManager
import com.Renrivo.android.slitte.util.FirebaseUtil
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.squareup.otto.Subscribe
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogstashData

import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class StartLoginActivity : AppCompatActivity() {
    /**
     * Holds only the pending no-network timeout, so removeCallbacks can cancel it without touching
     * other posted work.
     */
    private val noNetworkHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null only while a webview-load timeout is pending; createOrShowLoginDialog reads
     * non-null as "still waiting" and does nothing.
     */
    private var showNoNetworkRunnable: Runnable? = null
    private var loginActivityCreated: Boolean = false
    /**
     * Set when the screen is started with OPEN_LOGIN_DIALOG, so the delayed fade-in is skipped;
     * onResume or a failed network check later clears it and fades the button in once.
     */
    private var wasButtonPrevented: Boolean = false
    /**
     * Set by a failed network check; the next createOrShowLoginDialog that reaches the noInternet
     * branch reloads the webview and clears it.
     */
    private var noInternet: Boolean = false
    /**
     * Set by resetLogin when it is called while not resumed; onResume then runs the reset.
     */
    private var resetLoginOnNextResume: Boolean = false
    internal var doubleBackToExitPressedOnce = false
    private var logstashData: LogstashData? = null
    private lateinit var shareExtensionManager: ShareExtensionManager
    private lateinit var binding: ActivityStartloginBinding
    /**
     * Becomes true only through onTobitLoginActivityCreated; while it is false, an existing login
     * activity is finished instead of shown.
     */
    private var isTobitLoginActivityCreated = false
    private lateinit var smallWaitCursorAnimation: RotateAnimation
    /**
     * The first back press only sets the flag, and only a later press finishes the screen; the
     * callback is tied to this activity's lifecycle in onCreate.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            lifecycleScope.launch {
                // The second back press closes the screen
                if (doubleBackToExitPressedOnce) {
                    finish()
                    return@launch
                }
                doubleBackToExitPressedOnce = true
            }
        }
    }
    /**
     * These view getters read from binding, so they are usable only after onCreate has inflated
     * it.
     */
    private val btnLogin: Button
        get() {
            return binding.btnLogin
        }
    private val ivChaynsLogo: ImageView
        get() {
            return binding.ivChaynsLogo
        }
    private val ivChaynsLogoBackground: ImageView
        get() {
            return binding.ivChaynsLogoBackground
        }
    internal val blurView: BlurView
        get() {
            return binding.blurView
        }
    private val tvInfo: TightTextView
        get() {
            return binding.tvInfo
        }
    private val ivSmallWaitCursor: ImageView
        get() {
            return binding.ivSmallWaitCursor
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Singleton guard: a second instance finishes before any setup, so it never binds views or
        // registers with the event bus.
        if (instance != null) {
            finish()
            return
        }

        instance = this

        // requestWindowFeature inside setFullscreenFlags must run before setContentView, so this
        // call comes first.
        setFullscreenFlags()
        FirebaseUtil.enableCrashlytics(true)
        FirebaseUtil.enableMessaging(true)

        shareExtensionManager = ShareExtensionManager(this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        binding = ActivityStartloginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        tvInfo.text = TextStrings.StartLogin.noNetwork
        btnLogin.text = TextStrings.General.login
        // The spinner turns once per second around its own center and repeats until
        // hideSmallWaitCursor clears the animation.
        smallWaitCursorAnimation = RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F).apply {
            duration = 1000
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }

        // Registering lets onStartSlitteActivity receive bus events; onDestroy unregisters.
        EventBus.getInstance().register(this)

        WebDialogWrapper.getInstance()?.returnDefaultValueAndReset()

        val extras = intent?.extras
        // When the intent asks for the login dialog directly, the button stays hidden; otherwise
        // it fades in after 1000 ms.
        if (extras != null && extras.getBoolean("OPEN_LOGIN_DIALOG")) {
            wasButtonPrevented = true
        } else {
            Handler(Looper.getMainLooper()).postDelayed({ fadeInLoginButton() }, 1000)
        }

        setupButtons()
        initBlurView()
    }

    override fun onResume() {
        Log.v(TAG, "onResume")
        super.onResume()
        // A logged-in user gets no login handling, so the dialog and blur are left as they are.
        if (LoginManager.getInstance().isLoggedIn) {
            return
        }

        if (resetLoginOnNextResume) {
            resetLogin()
        }

        // Any open login activity is finished on each resume, so the flow below starts from a
        // closed dialog and recreates it only when the extra asks for it.
        TobitLoginActivity.getInstance()?.finish()

        showBlurView(false)

        // The button fades in here only after the OPEN_LOGIN_DIALOG extra has been removed, which
        // happens on a later resume.
        if (wasButtonPrevented) {
            val extras = intent?.extras
            if (extras == null || !extras.getBoolean("OPEN_LOGIN_DIALOG")) {
                wasButtonPrevented = false
                fadeInLoginButton()
            }
        }

        val extras = intent?.extras
        if (extras != null && extras.getBoolean("OPEN_LOGIN_DIALOG")) {
            createOrShowLoginDialog()

            // getExtras returns a copy, so the key is removed from that copy and written back with
            // replaceExtras; without this, every later resume would open the dialog again.
            intent?.extras?.let { update ->
                update.remove("OPEN_LOGIN_DIALOG")
                intent?.replaceExtras(update)
            }
            intent.extras?.remove("OPEN_LOGIN_DIALOG")

        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent is not stored with setIntent, so onResume keeps reading the extras of the
        // intent the screen started with.
        handleOnResumeAction(intent, intent?.action)
    }

    private fun handleOnResumeAction(intent: Intent?, action: String?) {
        if (intent == null || action == null) {
            return
        }
        when (action) {
            // Share intents go to the share manager; the protocol action goes to
            // handleChaynsProtocol; any other action is ignored.
            Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE -> shareExtensionManager.handleShareIntent(intent)
            "INTENT_ACTION_CHAYNS_PROTOCOL" -> handleChaynsProtocol(intent)
        }
    }

    private fun handleChaynsProtocol(intent: Intent) {
        // Without data or an authority nothing happens; only "login", compared case-insensitively,
        // is handled, and any other authority clears the activity's intent.
        val data = intent.data ?: return
        val authority = data.authority ?: return
        when (authority.lowercase(Locale.ROOT)) {
            "login" -> handleLoginIntent(data)
            else -> setIntent(null)
        }
    }

    private fun handleLoginIntent(data: Uri) {
        // Without an accessToken query parameter the intent is kept untouched; with one, a session
        // is opened and the intent is cleared so it is not handled again.
        val accessToken = data.getQueryParameter("accessToken") ?: return
        LoginManager.getInstance().openTobitSession(LoginTypes.None, accessToken)
        setIntent(null)
    }

    override fun onStop() {
        Log.v(TAG, "onStop")
        super.onStop()
    }

    override fun onDestroy() {
        TobitLoginActivity.getInstance()?.finish()
        loginActivityCreated = false
        // Only the registered instance clears the static field, so a duplicate finished in
        // onCreate does not erase the live one.
        if (instance === this) {
            instance = null
        }
        try {
            // A duplicate that finished in onCreate never registered, and Otto throws when an
            // object that was never registered is unregistered, so the call is wrapped.
            EventBus.getInstance().unregister(this)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        super.onDestroy()
        WebDialogWrapper.getInstance()?.returnDefaultValueAndReset()
    }

    private fun initBlurView() {
        val decorView = window.decorView
        val rootView = decorView.findViewById<ViewGroup>(android.R.id.content)
        val windowBackground = decorView.background

        // The blur redraws the content root behind it, uses the window background as its clear
        // colour and updates automatically while visible.
        blurView.setupWith(rootView).setFrameClearDrawable(windowBackground).setBlurAlgorithm(RenderScriptBlur(this)).setBlurRadius(1.5f).setBlurAutoUpdate(true).setHasFixedTransformationMatrix(true)
    }

    /**
     * Slides the button between two dimension values over 500 ms while its alpha runs from 0.25 to
     * 1; both animators start together on the UI thread, so callers on any thread or posted
     * runnables can use it.
     */
    private fun fadeInLoginButton() {
        val buttonYAnimator = ObjectAnimator.ofFloat(
            btnLogin, "translationY", resources.getDimension(R.dimen.start_button_y_translation), resources.getDimension(R.dimen.end_button_y_translation)
        )
        buttonYAnimator.duration = 500

        buttonYAnimator.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                // Visibility is set when the animation starts, so a button hidden in the layout
                // appears only as the slide begins.
                override fun onAnimationStart(animator: Animator) {
                    btnLogin.alpha = 0f
                    btnLogin.visibility = View.VISIBLE
                }
            }
        )

        val alphaAnimator = ObjectAnimator.ofFloat(btnLogin, "alpha", 0.25f, 1f, 1f)
        alphaAnimator.duration = 500

        runOnUiThread {
            buttonYAnimator.start()
            alphaAnimator.start()
        }
    }

    override fun onPause() {
        Log.v(TAG, "onPause")
        super.onPause()
    }

    /**
     * Closes the login activity; when resumed, it clears blur and spinner at once, and otherwise
     * it defers that work to the next onResume.
     */
    fun resetLogin() {
        TobitLoginActivity.getInstance()?.finish()
        if (this.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            showBlurView(false)
            hideSmallWaitCursor()
            resetLoginOnNextResume = false
        } else {
            resetLoginOnNextResume = true
        }
    }

    private fun applyNavbarHeightAsMarginTopToChaynsLogo() {
        // Calculate navbar height dynamically
        val navBarHeight = SlitteApp.getNavigationBarHeight(this) + SlitteApp.getNavigationBarOffset(this)

        // Apply margin to Chayns logo
        val layoutParams = ivChaynsLogo.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(0, navBarHeight, 0, 0)
        ivChaynsLogo.layoutParams = layoutParams
    }

    private fun setFullscreenFlags() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        supportActionBar?.hide()
    }

    /**
     * Shows the button at once, with no animation.
     */
    fun startButtonsAnimation() {
        btnLogin.visibility = View.VISIBLE
    }

    /**
     * Marks the login activity as ready, which unlocks the later branches of
     * createOrShowLoginDialog, and then tries to show the dialog again.
     */
    fun onTobitLoginActivityCreated() {
        isTobitLoginActivityCreated = true
        createOrShowLoginDialog()
    }

    private fun setupButtons() {
        // Set the background to the rounded drawable

        val roundedDrawable = ContextCompat.getDrawable(this, R.drawable.rounded_corner)?.apply {
            // mutate gives this button its own drawable state, so the white tint does not change
            // other users of the same drawable.
            mutate()
            setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP))
        }
        btnLogin.background = roundedDrawable


        // Increase tap area by setting a touch delegate
        (btnLogin.parent as? View)?.let { parentView ->
            parentView.post {
                val rect = Rect()
                btnLogin.getHitRect(rect)
                rect.top -= 100  // Increased height above the button
                rect.left -= 100  // Increased width on the left
                rect.bottom += 100  // Increased height below the button
                rect.right += 200  // Increased width on the right
                parentView.touchDelegate = TouchDelegate(rect, btnLogin)
            }
        }

        // Apply click listener to open the login dialog
        btnLogin.setOnClickListener {
            Log.i(TAG, "Login Button clicked", logstashData)
            createOrShowLoginDialog()
        }
    }

    private fun showTextInfo() {
        // Fades the notice in, then moves the logo above the info wrapper and the button below it;
        // beginDelayedTransition must come before applyTo so the constraint change is animated
        // over 200 ms.
        tvInfo.animate().alpha(1f).setDuration(300).start()
        val constraintSet = ConstraintSet().apply {
            clone(binding.clRoot)

            // Clear previous constraints
            clear(R.id.ivChaynsLogo, ConstraintSet.TOP)
            clear(R.id.ivChaynsLogo, ConstraintSet.BOTTOM)

            // Place the logo above the info text and the button below it
            connect(R.id.ivChaynsLogo, ConstraintSet.BOTTOM, R.id.flInfoWrapper, ConstraintSet.TOP)

            clear(R.id.btnLogin, ConstraintSet.TOP)
            connect(R.id.btnLogin, ConstraintSet.TOP, R.id.flInfoWrapper, ConstraintSet.BOTTOM)
        }

        // Applying the transition with AutoTransition
        val autoTransition = AutoTransition().apply {
            duration = 200 // Animation duration in ms
            interpolator = AccelerateDecelerateInterpolator() // Smooth transition
        }

        TransitionManager.beginDelayedTransition(binding.clRoot, autoTransition)
        constraintSet.applyTo(binding.clRoot)
    }

    private fun hideTextInfo(onFinishCallback: (() -> Unit)? = null) {
        // Acts only when the notice is fully shown (alpha exactly 1); otherwise the callback runs
        // at once. The logo is re-centred in the parent, the button sits below it with the
        // dimension margin, and the callback fires when the transition ends.
        if (tvInfo.alpha == 1f) {
            tvInfo.animate().alpha(0f).setDuration(300).start()

            val constraintSet = ConstraintSet().apply {
                clone(binding.clRoot)
                clear(R.id.ivChaynsLogo, ConstraintSet.BOTTOM)
                connect(R.id.ivChaynsLogo, ConstraintSet.TOP, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.TOP)
                connect(R.id.ivChaynsLogo, ConstraintSet.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.BOTTOM)
                clear(R.id.btnLogin, ConstraintSet.TOP)
                val marginTop = resources.getDimension(R.dimen.login_btn_margin_top).toInt()
                connect(R.id.btnLogin, ConstraintSet.TOP, R.id.ivChaynsLogo, ConstraintSet.BOTTOM, marginTop)
            }

            // Apply the transition and notify the caller when it ends
            val autoTransition = AutoTransition().apply {
                duration = 200
                interpolator = AccelerateDecelerateInterpolator()
                addListener(object : Transition.TransitionListener {
                    override fun onTransitionStart(transition: Transition) {
                    }

                    override fun onTransitionEnd(transition: Transition) {
                        onFinishCallback?.invoke()
                    }

                    override fun onTransitionCancel(transition: Transition) {
                    }

                    override fun onTransitionPause(transition: Transition) {
                    }

                    override fun onTransitionResume(transition: Transition) {
                    }
                })
            }

            TransitionManager.beginDelayedTransition(binding.clRoot, autoTransition)
            constraintSet.applyTo(binding.clRoot)
            // The navigation-bar margin is set after the constraints, so the re-centred logo also
            // gets the top offset.
            applyNavbarHeightAsMarginTopToChaynsLogo()
        } else {
            onFinishCallback?.invoke()
        }
    }

    private fun createOrShowLoginDialog() {
        Log.i(TAG, "Create or Show LoginDialog", logstashData)
        val tobitLoginActivity = TobitLoginActivity.getInstance()
        // Branch order matters: a missing activity is created first, a pending timeout blocks
        // everything, and the network check runs before any attempt to show. Only when all checks
        // pass does the last branch blur this screen and show the dialog.
        if (tobitLoginActivity == null) {
            createLoginActivity()
        } else if (showNoNetworkRunnable != null) {
            // Still waiting for the webview to finish loading
        } else if (!checkNetworkConnected()) {
            showTextInfo()
            Log.i(TAG, "No Internet, finish TobitLoginActivity", logstashData)
            tobitLoginActivity.finish()
        } else if (!isTobitLoginActivityCreated) {
            Log.i(TAG, "TobitLoginActivity is not yet created, finish TobitLoginActivity", logstashData)
            tobitLoginActivity.finish()
        } else if (tobitLoginActivity.isWebviewLoading()) {
            Log.i(TAG, "Login-Dialog is still loading...", logstashData)
            showSmallWaitCursor()
            // The spinner stays until the webview reports success or failure, or until the
            // 10-second timeout in registerWebViewLoadedCallbacks.
            registerWebViewLoadedCallbacks()
        } else if (tobitLoginActivity.isWebviewUnableToLoad()) {
            Log.i(TAG, "Login-Dialog couldn't load for whatever reason. Recreate it and try again", logstashData)
            createLoginActivity()
        } else if (noInternet) {
            Log.i(TAG, "No Internet, retry showLoginActivity after 2 seconds", logstashData)
            showSmallWaitCursor()
            tobitLoginActivity.reloadWebview()
            // The webview reloads now and the dialog is shown 2000 ms later, and noInternet is
            // cleared so the next tap takes the normal path.
            Handler(Looper.getMainLooper()).postDelayed({ tobitLoginActivity.showLoginActivity() }, 2000)
            noInternet = false
        } else {
            Log.i(TAG, "Internet available, showBlurView and showLoginActivity", logstashData)
            showBlurView(true)
            tobitLoginActivity.showLoginActivity()
        }
    }

    private fun showBlurView(show: Boolean) {
        // Runs on the UI thread. Showing fades from 0 to 1 over 300 ms only when the blur is not
        // already visible; hiding fades over 200 ms and sets GONE at the end.
        runOnUiThread {
            if (show) {
                if (blurView.visibility != View.VISIBLE) {
                    blurView.alpha = 0f
                    blurView.visibility = View.VISIBLE

                    val animator = blurView.animate().alpha(1f)
                    animator.duration = 300

                    animator.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            blurView.alpha = 1f
                        }
                    })
                    animator.start()
                }
            } else {
                if (blurView.visibility == View.VISIBLE) {
                    val blurAnimator = blurView.animate().alpha(0f)
                    blurAnimator.duration = 200
                    blurAnimator.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            blurView.visibility = View.GONE
                        }
                    })
                    blurAnimator.start()
                }
            }
        }
    }

    private fun checkNetworkConnected(): Boolean {
        // On failure it records noInternet, shows the notice, cancels any pending timeout and, if
        // the button was held back, fades it in so the user can retry. On success it hides a
        // visible notice.
        if (!StaticMethods.hasNetworkConnection(this)) {
            noInternet = true
            if (tvInfo.alpha != 1f) {
                showTextInfo()
            }
            showNoNetworkRunnable?.let {
                noNetworkHandler.removeCallbacks(it)
                showNoNetworkRunnable = null
            }
            if (wasButtonPrevented) {
                wasButtonPrevented = false
                fadeInLoginButton()
            }
            return false
        }
        if (tvInfo.alpha != 0f) {
            hideTextInfo()
        }
        return true
    }

    private fun registerWebViewLoadedCallbacks() {
        val tobitLoginActivity = TobitLoginActivity.getInstance()
        // Whichever fires first wins, the timeout or the load callback: each clears
        // showNoNetworkRunnable and the other's hook. Example: no callback within 10000 ms, so the
        // spinner hides and the notice appears.
        showNoNetworkRunnable = Runnable {
            showNoNetworkRunnable = null
            tobitLoginActivity?.setWebviewLoadedCallback(null)
            hideSmallWaitCursor()
            showTextInfo()
        }

        tobitLoginActivity!!.setWebviewLoadedCallback { success ->
            showNoNetworkRunnable?.let {
                noNetworkHandler.removeCallbacks(it)
            }
            showNoNetworkRunnable = null
            hideSmallWaitCursor()
            // A null result counts as failure, like false.
            if (success == true) {
                hideTextInfo()
                // On success the dialog flow runs again; with the runnable now null and loading
                // done, it reaches the show branch.
                createOrShowLoginDialog()
            } else {
                showTextInfo()
            }
        }
        showNoNetworkRunnable?.let {
            noNetworkHandler.postDelayed(it, 10000)
        }
    }

    private fun createLoginActivity() {
        Log.i(TAG, "Create TobitLoginActivity", logstashData)
        // Any existing login activity is finished first; after 200 ms the instance is checked
        // again, and if it has not cleared yet, nothing is started.
        if (TobitLoginActivity.getInstance() != null) {
            (TobitLoginActivity.getInstance() as? Activity)?.finish()
        }
        Handler(Looper.getMainLooper()).postDelayed({
            if (TobitLoginActivity.getInstance() != null) {
                return@postDelayed
            }
            loginActivityCreated = true
            val intent = Intent(this@StartLoginActivity, TobitLoginActivity::class.java)
            intent.putExtra("INTENT_EXTRA_SHOW_DIALOG", true)
            // FLAG_ACTIVITY_NEW_TASK is added after the flags are set to CLEAR_TOP, so both flags
            // apply.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }, 200)
    }

    fun showSmallWaitCursor() {
        // The fade-in and rotation start only when the spinner is not already visible, so repeated
        // calls do not restart it.
        if (ivSmallWaitCursor.visibility == View.VISIBLE) {
            return
        }
        val fade = Fade(Fade.IN).apply {
            duration = 300
            addTarget(ivSmallWaitCursor)
        }
        TransitionManager.beginDelayedTransition(ivSmallWaitCursor.parent as ViewGroup, fade)

        ivSmallWaitCursor.visibility = View.VISIBLE
        ivSmallWaitCursor.startAnimation(smallWaitCursorAnimation)
    }

    private fun startSlitteActivityWithTransition() {
        // Start the transition when logged in
        CoroutineScope(Dispatchers.Main).launch {
            suspendCoroutine<Unit> { continuation ->
                blurView.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            blurView.visibility = View.GONE
                            continuation.resume(Unit)
                        }
                    }).start() // Fade out blur only
            }
            hideSmallWaitCursor()
            suspendCoroutine<Unit> { continuation ->
                btnLogin.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            btnLogin.visibility = View.GONE
                            continuation.resume(Unit)
                        }
                    }).start() // Fade out login button
            }
            startSlitteActivity()
        }
    }

    /**
     * JvmOverloads also gives Java callers a no-argument form. With animation, clearAnimation is
     * delayed by 300 ms to match the fade, so the spinner keeps turning while it fades out.
     */
    @JvmOverloads
    fun hideSmallWaitCursor(withAnimation: Boolean = false) {
        if (ivSmallWaitCursor.visibility == View.GONE) {
            return
        }
        val fade = Fade(Fade.OUT).apply {
            duration = 300
            addTarget(ivSmallWaitCursor)
        }
        if (withAnimation) {
            TransitionManager.beginDelayedTransition(ivSmallWaitCursor.parent as? ViewGroup, fade)

            ivSmallWaitCursor.postDelayed({ ivSmallWaitCursor.clearAnimation() }, 300)
        } else {
            ivSmallWaitCursor.clearAnimation()
        }
        ivSmallWaitCursor.visibility = View.GONE
    }

    private fun startSlitteActivity() {
        runOnUiThread {
            // A new SlitteActivity starts, with no transition animation for this screen or the
            // login activity, only when none exists or the existing one is below STARTED;
            // otherwise the existing one only refreshes its bottom navigation.
            if (SlitteActivity.getInstance() == null || !SlitteActivity.getInstance()!!.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                val intent = Intent(this@StartLoginActivity, SlitteActivity::class.java)
                intent.putExtra("INTENT_ACTION_RELOAD_TAPP", true)
                intent.putExtra("CENTER_LOGO", true)
                startActivity(intent)

                // Disable transition for StartLoginActivity and SlitteActivity
                overridePendingTransition(0, 0) // No animation when transitioning to SlitteActivity
                TobitLoginActivity.getInstance()?.overridePendingTransition(0, 0) // No animation when TobitLoginActivity finishes

            } else {
                SlitteActivity.getInstance()?.setBottomNavigationItemsV2()
            }
            // In both branches, hot cards are checked and the WebSocket connection opens 2000 ms
            // later.
            Handler(Looper.getMainLooper()).postDelayed({
                SlitteActivity.getInstance()?.checkHotCards()
                HotCardsWebSocketManager.getInstance().startWebSocketConnection()
            }, 2000)
        }
    }

    @Subscribe
    fun onStartSlitteActivity(event: OnStartSlitteActivityEvent?) {
        // The event is acted on only when force-login is on and a session already exists;
        // otherwise it is ignored.
        if (SettingsManager.getINSTANCE(this).isForceLogin && LoginManager.getInstance().isLoggedIn) {
            // Start the transition when logged in
            startSlitteActivityWithTransition()
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: StartLoginActivity? = null
            private set
        private const val LOGIN_DIALOG_TIMEOUT = 10000
        val TAG: String = StartLoginActivity::class.java.name
    }
}
