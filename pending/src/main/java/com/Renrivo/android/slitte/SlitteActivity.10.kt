package com.Renrivo.android.slitte

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.hardware.SensorEventListener
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.extensions.dpToPx
import com.Renrivo.android.extensions.startServiceIntent
import com.Renrivo.android.slitte.components.CustomBottomNavigationView
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.manager.startIntercomApp
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.service.AppStartAudioService
import com.Renrivo.android.slitte.service.AudioStreamService
import com.Renrivo.android.slitte.service.SingletonServiceManager
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.web.ChaynsLocationWebView
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, IChaynsWebView.AdContainerListener, SensorEventListener,
        KeyboardHeightObserver {
    private var animationStarted: Boolean = false
    private var centerIcon: ImageView? = null
    private var chaynsDeRedirectAction: Runnable? = null
    private var chaynsSiteColorMode: ColorManager.MODE? = null
    private var chaynsSiteViewColor: String? = null
    private var customBottomNavigationView: CustomBottomNavigationView? = null
    private var processIntentAsync = false
    private var rlBottomNavigationViewContainer: RelativeLayout? = null
    internal var isFirstImageShown = false
        private set
    private var isFirstLogoShown = false

    /**
     * Nothing is done when the URI has no path. A matching tapp is only opened when it is in the
     * bottom navigation list.
     */
    private fun handleChaynsDeRedirectIntent(data: Uri) {
        val path = data.path ?: return
        val queryMap = data.query
        // chayns.de paths that are mapped to a fixed tapp id
        val tappIdAssociation = mapOf("/inbox" to smartClientTappId, "/id" to 552789, "/nearby" to 394940)

        val targetTapp = SlitteApp.myChaynsBottomNavigationTapps.firstOrNull { tapp ->
            tapp.customUrl?.contains(path, true) ?: false || tappIdAssociation[path] == tapp.tappID
        } ?: return

        // Reselecting the current tapp with no query would change nothing, so it is skipped. A
        // query still forces a reselect.
        if (targetTapp.tappID == TabManager.INSTANCE.currentTappId && queryMap == null) {
            return
        }
        // The redirect ends here only when startIntercomApp returns true. Otherwise it falls
        // through to a normal tapp selection.
        if (targetTapp.tappID == 251441 && startIntercomApp(queryMap)) {
            return
        }

        if (targetTapp.tappID == smartClientTappId) {
            openDavid3Location(false)
        }

        // The action clears its own reference after it runs, so a stored action runs at most once.
        chaynsDeRedirectAction = Runnable {
            if (targetTapp.tappID == smartClientTappId) {
                selectSmartClient(true, null)
            } else {
                onSelectTapEvent(OnSelectTapEvent(targetTapp.tappID, queryMap, OnSelectTapEvent.TapEventType.TAPPID, false))
            }
            chaynsDeRedirectAction = null
        }

        // On a first start the action is not posted here and stays stored in
        // chaynsDeRedirectAction.
        if (!isFirstStart) {
            // The smart client selection waits 1000 ms, after openDavid3Location above has been
            // started.
            if (targetTapp.tappID == smartClientTappId) {
                Handler(Looper.getMainLooper()).postDelayed(chaynsDeRedirectAction!!, 1000)
            } else {
                Handler(Looper.getMainLooper()).post(chaynsDeRedirectAction!!)
            }
        }
    }

    /**
     * Builds a query string from the URI. Returns null for a null URI, when no parameter remains,
     * or on any exception. Example: "?siteId=1&x=2" with forced ("y","3",false) gives "?x=2&y=3".
     */
    private fun getQueryFromChaynsProtocol(uri: Uri?, forcedParams: List<Triple<String, String, Boolean>>?): String? {
        if (uri == null) {
            return null
        }

        return try {
            var returnValue: String? = null

            val queryString = StringBuilder()
            var hasParams = false

            val queryNames: Set<String> = uri.queryParameterNames

            queryNames.forEach { queryName ->
                if (!(queryName.equals("siteId", true) || queryName.equals("tappId", true))) {
                    uri.getQueryParameter(queryName)?.let { queryValue ->
                        queryString.append("&$queryName=$queryValue")
                        hasParams = true
                    }
                }
            }

            forcedParams?.forEach { forcedParam ->
                val key = forcedParam.first
                val value = forcedParam.second
                val overwrite = forcedParam.third

                // A forced param with overwrite set is appended even when the key is already
                // present.
                if (overwrite || !queryString.contains(key)) {
                    queryString.append("&$key=$value")
                    hasParams = true
                }
            }

            if (hasParams) {
                // Every entry starts with "&", so only the leading one becomes "?".
                returnValue = queryString.toString().replaceFirst("&", "?")
            }

            returnValue
        } catch (ex: Exception) {
            Log.e(TAG, "Failed to get parameters", LogData().add("ex", ex))
            null
        }
    }

    private fun animateMainLayout() {
        if (!isFirstStart) {
            return
        }

        animateMainLayoutAlpha()
    }

    private fun animateMainLayoutAlpha() {
        // Fades the bottom navigation in from 0 to 1 over 3000 ms.
        val alphaAnimator = ValueAnimator.ofFloat(0F, 1F).apply {
            duration = 3000
        }

        alphaAnimator.addUpdateListener { animation ->
            val currentAlpha = animation.animatedValue as Float

            rlBottomNavigationViewContainer?.alpha = currentAlpha

            // The first update already has an alpha below 0.9. The flag limits this to one
            // scheduling for the life of the activity.
            if (currentAlpha < 0.9f && !animationStarted) {
                animationStarted = true
                Handler(Looper.getMainLooper()).postDelayed({
                    if (customBottomNavigationView != null) {
                        val menuIconPosition = 0
                        val menuItem = customBottomNavigationView?.getMenuItemAt(menuIconPosition)
                        var iconView: ImageView? = null
                        if (menuItem != null) {
                            iconView = menuItem.iconView
                        }
                        // The APNG animation runs 2000 ms later, only if the first menu item has
                        // an icon view by then.
                        if (iconView != null) {
                            animateChaynsAPNG()
                        }
                    }
                }, 2000)
            }
        }

        runOnUI {
            val animation = slidingUpPanelLayout.getAnimate(null, 0f)
            animation?.duration = 3000
            animation?.start()

            // The screen size is recalculated 1000 ms into the 3000 ms panel animation.
            Handler(Looper.getMainLooper()).postDelayed({
                handleScreenSizeChanged(true, 0)
            }, 1000)
        }
    }

    private fun animateMainLayoutPosition() {
        val centerLocationIconsDp = 150

        val animatorSet = AnimatorSet()

        val centerLocationIcons = centerLocationIconsDp.dpToPx()

        // The bottom navigation and the sliding panel both move from 150 dp below to their resting
        // place over 500 ms together. Views without an animator are left out.
        val bottomNavAnimator = rlBottomNavigationViewContainer?.let {
            ObjectAnimator.ofFloat(it, "translationY", centerLocationIcons.toFloat(), 0f)?.apply {
                addListener(AnimateMainLayoutPositionListener(it, this@SlitteActivity))
            }
        }

        val animationList = ArrayList<Animator>()
        if (bottomNavAnimator != null) {
            animationList.add(bottomNavAnimator)
        }

        val slidingPanelAnimation = slidingUpPanelLayout.getAnimate(centerLocationIcons.toFloat(), 0f)
        if (slidingPanelAnimation != null) {
            animationList.add(slidingPanelAnimation)
        }

        animatorSet.duration = 500
        animatorSet.playTogether(animationList)

        CoroutineScope(Dispatchers.Main).launch {
            animatorSet.start()
        }
    }

    private fun onWentToBackground() {
        Log.v(TAG, "onWentToBackground")
        navigationManager.onBackground()
    }

    /**
     * Stops stream playback, unless background play is enabled, and always stops
     * AppStartAudioService. It does neither while a process named after this package is in the
     * foreground.
     */
    private suspend fun stopAppTask() {
        Log.v(TAG, "StopAppTask")
        val activityManager = SlitteApp.appContext?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val audioPlayIntent = Intent(SlitteApp.appContext, AudioStreamService::class.java)
        audioPlayIntent.action = "com.Renrivo.android.slitte.STOP_STREAM"
        if (activityManager != null) {
            val taskList = activityManager.runningAppProcesses
            // With no process list, the stream is only stopped if it is marked as playing, and
            // audioStreamService is flagged.
            if (taskList == null) {
                if (!Preferences.getPreference(SlitteApp.appContext, "PREF_AUDIO_PLAY_IN_BACKGROUND", false)) {
                    if (SlitteApp.isPlayStream) {
                        try {
                            SlitteApp.appContext?.startServiceIntent(audioPlayIntent)
                            SingletonServiceManager.audioStreamService = true
                            SlitteApp.isPlayStream = false
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                SlitteApp.appContext?.stopService(Intent(SlitteApp.appContext, AppStartAudioService::class.java))

                return
            }

            // the app is still in the foreground, so nothing is stopped
            val packageName: String? = SlitteApp.appContext?.packageName
            for (taskInfo in taskList) {
                if (taskInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && taskInfo.processName == packageName) {
                    return
                }
            }
        }

        // A missing ActivityManager also leads here. This path sends the stop intent without
        // checking isPlayStream.
        if (!Preferences.getPreference(SlitteApp.appContext, "PREF_AUDIO_PLAY_IN_BACKGROUND", false)) {
            try {
                SlitteApp.appContext?.startServiceIntent(audioPlayIntent)
                SlitteApp.isPlayStream = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        SlitteApp.appContext?.stopService(Intent(SlitteApp.appContext, AppStartAudioService::class.java))
    }

    private fun clearWebView(m: WebView) {
        // The view is detached from its parent and its pending callbacks are removed before
        // destroy().
        val vp = m.parent as? ViewGroup
        vp?.removeView(m as View)
        if (m.handler != null) {
            m.handler.removeCallbacksAndMessages(null)
        }
        m.removeAllViews()
        m.destroy()
    }

    fun hideChaynsLogo() {
        ivChaynsLogo?.let {
            if (it.visibility != View.GONE) {
                it.visibility = View.GONE
            }
        }

        if (isFirstLogoShown) {
            isFirstLogoShown = false
            val loader: ImageView? = findViewById(R.id.tempIconCenter)
            runOnUiThread {
                loader?.visibility = View.GONE
            }
        }

        runOnUiThread { hideFirstImage() }

        SlitteApp.setActivityRotation(this)
        // Clears the flag so later intents are processed synchronously again.
        processIntentAsync = false
    }

    private fun hideFirstImage() {
        if (!isFirstImageShown) {
            return
        }

        val notificationPermissionsAsked = "PREFERENCE_ASKED_FOR_NOTIFICATION_PERMISSION"
        // The notification permission prompt is shown at most once, tracked by this preference.
        if (!Preferences.getPreference(this@SlitteActivity, notificationPermissionsAsked, false)) {
            Preferences.setPreference(this@SlitteActivity, notificationPermissionsAsked, true)
            PermissionManager.checkAndShowNotificationPermission(this@SlitteActivity)
        }

        val rlHome = findViewById<View?>(R.id.tempBackground)

        val animZoom = AnimationUtils.loadAnimation(this@SlitteActivity, R.anim.fade_out)
        animZoom.duration = 300
        animZoom.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                runOnUiThread {
                    rlTempBackground.visibility = View.GONE
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        runOnUI {
            rlHome?.startAnimation(animZoom)
            // The flag is cleared when the fade starts. rlTempBackground is only hidden when the
            // 300 ms fade ends.
            isFirstImageShown = false
        }
    }

    fun setToolbarBackgroundColor(close: Boolean) {
        setToolbarBackgroundColor(close, false, this@SlitteActivity)
    }

    fun setToolbarBackgroundColor(close: Boolean, activity: Activity) {
        setToolbarBackgroundColor(close, false, activity)
    }

    private fun isCurrentBackgroundColor(view: View?, color: Int): Boolean {
        // Returns false for a null view or a background that is not a ColorDrawable.
        return (view?.background as? ColorDrawable)?.color == color
    }

    fun setChaynsLocationColors(invalidate: Boolean = true) {
        val fragment: ChaynsLocationFragment? = navigationManager.chaynsLocationFragment
        if (fragment == null) {
            return
        }
        // A sticky location keeps its web view colors. The mode and main color are still stored on
        // the fragment below.
        if (!fragment.isStickyLocation) {
            runOnUiThread {
                val view: ChaynsLocationWebView? = fragment.webView
                if (view != null) {
                    // With no site mode received yet, the web view is colored as LIGHT.
                    val mode = chaynsSiteColorMode ?: ColorManager.MODE.LIGHT
                    view.setBackgroundColor(getTappBackground(mode, chaynsSiteViewColor))
                }
            }

            if (invalidate) {
                runOnUiThread {
                    val view: ChaynsLocationWebView? = fragment.webView
                    view?.invalidate()
                }
            }
        }

        fragment.colorMode = chaynsSiteColorMode
        fragment.chaynsSiteMainColor = chaynsSiteViewColor
    }

    private fun setStatusBarColor(isClosing: Boolean = false) {
        // While the first image is shown, centerIcon stays visible.
        if (isFirstImageShown) {
            return
        }

        runOnUiThread {
            centerIcon?.visibility = View.GONE
        }
    }

    internal fun setBackgroundColor(mode: String?) {
        setBackgroundColor(mode, true)
    }

    private fun setBackgroundColor(mode: String?, updateToolbar: Boolean) {
        // A null mode leaves the previous chaynsSiteColorMode unchanged.
        if (mode == null) {
            Log.v(TAG, "setBackgroundColor -> null")
            return
        }

        Log.v(TAG, "setBackgroundColor -> $mode")
        // "1" maps to DARK and "2" maps to PURE. Any other string falls back to LIGHT.
        chaynsSiteColorMode = when {
            mode == "1" -> ColorManager.MODE.DARK
            mode == "2" -> ColorManager.MODE.PURE
            else -> ColorManager.MODE.LIGHT
        }
        resetPanelContainerBackground()
    }

    companion object {
        @JvmField
        internal val TAG = SlitteActivity::class.java.simpleName
        /**
         * Kept in the companion, so the value is shared by all instances of this activity.
         */
        private var isFirstStart: Boolean = false
    }

}
