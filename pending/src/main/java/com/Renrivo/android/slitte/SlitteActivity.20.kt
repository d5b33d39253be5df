package com.Renrivo.android.slitte

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.hardware.SensorEventListener
import android.text.TextUtils
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.scanner.views.CameraPreview
import com.Renrivo.android.slitte.web.ChaynsCodesWebView
import com.Renrivo.android.slitte.web.ChaynsLocationWebView
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, IChaynsWebView.AdContainerListener, SensorEventListener, KeyboardHeightObserver {
    private var chaynsCodesWebView: ChaynsCodesWebView? = null
    private var currentQrCode: String? = null
    private var headerAnimation: ValueAnimator? = null
    internal var headerBorderAnimation: ValueAnimator? = null
    private var headerLogo: ImageView? = null
    private var qrScannerJSONParam: Any? = null
    private var restartHeaderAnimation = false
    private var rlHeaderContainer: RelativeLayout? = null
    internal var rlHeaderContainerBorder: View? = null
    private var tvHeader: TextView? = null
    private var tvHeaderName: TextView? = null
    private var locationColorMode: ColorManager.MODE? = null

    /**
     * Only one header animation runs at a time. A call during a run cancels it and queues a
     * restart rather than starting a second animator.
     */
    fun changeHeaderColor(isFadingIn: Boolean) {
        if (rlHeaderContainer != null && rlHeaderContainerBorder != null) {
            // A running animation is cancelled; its end listener then restarts it in the other direction
            if (headerAnimation != null) {
                // The restart runs in the opposite direction of the cancelled run, so the
                // isFadingIn of this call is not used.
                restartHeaderAnimation = true
                headerAnimation?.cancel()
                headerBorderAnimation?.cancel()
                return
            }
            // Light mode is the default; dark mode replaces all three colors below.
            var fragmentBackgroundColor = ContextCompat.getColor(this, R.color.fragment_background_light_mode)
            val headerBackground: Int
            var headerBorder = ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_border_light_mode)
            if (locationColorMode == ColorManager.MODE.DARK) {
                fragmentBackgroundColor = ContextCompat.getColor(this, R.color.fragment_background_dark_mode)
                headerBackground = ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_background_dark_mode)
                headerBorder = ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_border_dark_mode)
            } else {
                headerBackground = -1
            }
            val finalEndColor: Int
            val headerBorderEndColor: Int
            if (isFadingIn) {
                // Fading in starts at the page background, so the header emerges from the page.
                headerAnimation = ValueAnimator.ofObject(ArgbEvaluator(), fragmentBackgroundColor, headerBackground)
                headerBorderAnimation = ValueAnimator.ofObject(ArgbEvaluator(), fragmentBackgroundColor, headerBorder)
                finalEndColor = headerBackground
                headerBorderEndColor = headerBorder
            } else {
                headerAnimation = ValueAnimator.ofObject(ArgbEvaluator(), headerBackground, fragmentBackgroundColor)
                headerBorderAnimation = ValueAnimator.ofObject(ArgbEvaluator(), headerBorder, fragmentBackgroundColor)
                finalEndColor = fragmentBackgroundColor
                // Fading out also ends the border on the page background, so no border line stays
                // visible.
                headerBorderEndColor = fragmentBackgroundColor
            }
            val duration = resources.getInteger(R.integer.header_animation_duration)
            headerAnimation?.setDuration(duration.toLong())
            headerBorderAnimation?.setDuration(duration.toLong())
            headerAnimation?.addUpdateListener { animator ->
                rlHeaderContainer?.setBackgroundColor(animator.animatedValue as Int)
            }
            headerBorderAnimation?.addUpdateListener { animator ->
                rlHeaderContainerBorder?.setBackgroundColor(animator.animatedValue as Int)
            }
            // Android calls onAnimationCancel before onAnimationEnd, so a cancelled run first
            // jumps to its end color and then triggers the restart from its own onAnimationEnd.
            headerAnimation?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    rlHeaderContainer?.setBackgroundColor(finalEndColor)
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Clearing this reference lets the next call start a new animation instead of
                    // cancelling again.
                    headerAnimation = null
                    if (restartHeaderAnimation) {
                        restartHeaderAnimation = false
                        changeHeaderColor(!isFadingIn)
                    }
                }
            })
            headerBorderAnimation?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    rlHeaderContainerBorder?.setBackgroundColor(headerBorderEndColor)
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The guard above checks only headerAnimation, so this reference does not gate
                    // new runs.
                    headerBorderAnimation = null
                }
            })
            headerAnimation?.start()
            headerBorderAnimation?.start()
        }
    }

    /**
     * For the first tapp, the logo and title fade in once the page is scrolled. Every other tapp
     * except the smart client shows them at full opacity with the header name hidden.
     */
    fun showHeaderInformation(isScrolled: Boolean, withAnimation: Boolean) {
        if (TabManager.INSTANCE?.currentTappId == smartClientTappId) {
            return
        }
        if (TabManager.INSTANCE?.currentTappId == SlitteApp.firstTappId) {
            tvHeaderName?.setVisibility(View.VISIBLE)
            if (isScrolled) {
                val fadeIn = AlphaAnimation(0.0f, 1.0f)
                fadeIn.setDuration(resources.getInteger(R.integer.header_crossfade_duration).toLong())
                // A missing view counts as visible and is skipped, so only hidden views are faded
                // in.
                if ((headerLogo?.getVisibility() ?: View.VISIBLE) != View.VISIBLE) {
                    headerLogo?.setVisibility(View.VISIBLE)
                    // An animation that has already started is not replayed; the view snaps to
                    // full opacity instead.
                    if (!withAnimation || headerLogo?.getAnimation()?.hasStarted() == true) {
                        headerLogo?.clearAnimation()
                        headerLogo?.setAlpha(1.0f)
                    } else {
                        // The same fadeIn instance drives both the logo and the title.
                        headerLogo?.startAnimation(fadeIn)
                    }
                }
                if ((tvHeader?.getVisibility() ?: View.VISIBLE) != View.VISIBLE) {
                    tvHeader?.setVisibility(View.VISIBLE)
                    if (!withAnimation || tvHeader?.getAnimation()?.hasStarted() == true) {
                        tvHeader?.clearAnimation()
                        tvHeader?.setAlpha(1.0f)
                        return
                    }
                    tvHeader?.startAnimation(fadeIn)
                    return
                }
            }
            return
        }
        // Resets any alpha left by an earlier fade.
        headerLogo?.clearAnimation()
        headerLogo?.setAlpha(1.0f)
        headerLogo?.setVisibility(View.VISIBLE)
        tvHeader?.clearAnimation()
        tvHeader?.setAlpha(1.0f)
        tvHeader?.setVisibility(View.VISIBLE)
        tvHeaderName?.clearAnimation()
        tvHeaderName?.setVisibility(View.GONE)
        cvHeaderTextBackground.setVisibility(View.GONE)
    }

    /**
     * Uses the same priority as sendQRScannerResult: a shown location overlay first, then a URL
     * fragment, then a location fragment. Anything else returns false.
     */
    fun isChaynsWebViewCallback(): Boolean {
        var isCallback = false
        if (navigationManager.isChaynsLocationFragmentCreated() && navigationManager.isShowLocation() && navigationManager.chaynsLocationFragment != null) {
            val chaynsLocationWebView: ChaynsLocationWebView? = navigationManager.chaynsLocationFragment?.webView
            if (chaynsLocationWebView?.chaynsWebView?.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED) != true) {
                return false
            }
            return true
        } else if (navigationManager.currentFragment is NewURLFragment) {
            val urlFragment = navigationManager.currentFragment as NewURLFragment
            return (urlFragment.webView as ChaynsWebView).chaynsWebView.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)
        } else if (!(navigationManager.currentFragment is ChaynsLocationFragment)) {
            return false
        } else {
            val locationFragment = navigationManager.currentFragment as? ChaynsLocationFragment
            val chaynsLocationWebView = if (locationFragment != null) locationFragment.webView else null
            if (chaynsLocationWebView != null) {
                isCallback = chaynsLocationWebView.chaynsWebView.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)
            }
            return isCallback
        }
    }

    /**
     * Closes the scanner first. It then delivers the result to the web view that registered
     * QR_CODE_ADVANCED, or otherwise hands the whole intent to chaynsCodesWebView.
     */
    fun sendQRScannerResult(data: Intent?, qrCode: String?) {
        var webView: ChaynsLocationWebView? = null
        closeSlidingQRScanner(false)
        // An empty scan keeps the previous currentQrCode.
        if (!TextUtils.isEmpty(qrCode)) {
            currentQrCode = qrCode
        }
        if (navigationManager.isChaynsLocationFragmentCreated() && navigationManager.isShowLocation() && navigationManager.chaynsLocationFragment != null) {
            webView = navigationManager.chaynsLocationFragment?.webView
            if (webView?.chaynsWebView?.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED) != true) {
                // Web view calls go through runOnUiThread, which runs at once when already on the
                // UI thread and posts otherwise.
                runOnUiThread {
                    if (data != null) {
                        Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "chaynsCodesWebView as chaynsLocationWebView fallback"))
                        // The stored scanner parameter is handed over once and then cleared, so a
                        // later scan does not reuse it.
                        chaynsCodesWebView?.handleQRCodeResult(data, qrScannerJSONParam)
                        qrScannerJSONParam = null
                        return@runOnUiThread
                    }
                    Log.w("ExecuteQrEvent", "Failed to forward to web", LogData().add("message", "missing intent for chaynsLocationWebView fallback"))
                }
                return
            } else if (data == null || data.extras == null || !data.hasExtra(CameraPreview.intentQrCodeResult)) {
                runOnUiThread {
                    Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "chaynsLocationWebView no reuslt"))
                    // webView is non-null here because the first branch returns unless hasCallback
                    // was true.
                    webView!!.fireQRCodeResult(null, null)
                }
                return
            } else if (data.hasExtra(CameraPreview.intentQrCodeResult)) {
                val qrCodeResult = data.extras?.getString(CameraPreview.intentQrCodeResult)
                if (qrCodeResult != null) {
                    runOnUiThread {
                        Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "chaynsLocationWebView with result"))
                        webView!!.fireQRCodeResult(qrCodeResult, null)
                    }
                    return
                }
                Log.w("ExecuteQrEvent", "Failed to forward to web", LogData().add("message", "missing intent.extra intentQrCodeResult for chaynsLocationWebView"))
                return
            } else {
                return
            }
        } else if (data != null) {
            val qrCodeResult = data.extras?.getString(CameraPreview.intentQrCodeResult)
            if (qrCodeResult != null) {
                // A current fragment other than these two receives nothing, even though a result
                // exists.
                if (navigationManager.currentFragment is NewURLFragment) {
                    val urlWebView = (navigationManager.currentFragment as NewURLFragment).webView as ChaynsWebView?
                    if (urlWebView?.chaynsWebView?.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED) != true) {
                        runOnUiThread {
                            Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "chaynsCodesWebView as chaynsWebView fallback"))
                            chaynsCodesWebView?.handleQRCodeResult(data, qrScannerJSONParam)
                            qrScannerJSONParam = null
                        }
                    } else {
                        runOnUiThread {
                            Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "chaynsWebView with result"))
                            (urlWebView as ChaynsWebView).fireQRCodeResult(qrCodeResult, null)
                        }
                    }
                } else if (navigationManager.currentFragment is ChaynsLocationFragment) {
                    val chaynsLocationWebView = (navigationManager.currentFragment as ChaynsLocationFragment).webView
                    // A location fragment without a web view falls back to chaynsCodesWebView.
                    if (chaynsLocationWebView != null) {
                        if (chaynsLocationWebView.chaynsWebView.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)) {
                            runOnUiThread {
                                Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "smartclient"))
                                chaynsLocationWebView.fireQRCodeResult(qrCodeResult, null)
                            }
                        } else {
                            runOnUiThread {
                                Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "chaynsCodesWebView as smartclient fallback"))
                                chaynsCodesWebView?.handleQRCodeResult(data, qrScannerJSONParam)
                                qrScannerJSONParam = null
                            }
                        }
                    } else {
                        runOnUiThread {
                            Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "chaynsCodesWebView fallback"))
                            chaynsCodesWebView?.handleQRCodeResult(data, qrScannerJSONParam)
                            qrScannerJSONParam = null
                        }
                    }
                }
                return
            }
            Log.w("ExecuteQrEvent", "Failed to forward to web", LogData().add("message", "missing intent.extra intentQrCodeResult"))
            return
        } else {
            Log.w("ExecuteQrEvent", "Failed to forward to web", LogData().add("message", "missing intent"))
        }
    }
}
