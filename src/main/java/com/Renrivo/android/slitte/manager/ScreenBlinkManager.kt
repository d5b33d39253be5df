/*
 * Flashes the vBlinker view by fading it in and out, following a repeating timing pattern for a
 * set number of cycles or until stopped. startScreenBlinker stores the caller's callback and sets
 * the pattern, count and colour. It then, on the UI thread, reports a started result and launches
 * the first cycle. At the end of each cycle the listener rebuilds the animation from the next four
 * pattern values and restarts it until the count runs out. endAnimation hides the view and sends a
 * stopped result to the stored callback. Two lock objects guard the ended flag and the callback.
 */
package com.Renrivo.android.slitte.manager

import android.graphics.Color
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import com.Renrivo.android.chayns.calls.data.BlinkerTouchResult
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.renrivo.javaLogger.Log

class ScreenBlinkManager(slitteActivity: SlitteActivity) {

    companion object {
        private const val TAG = "ScreenBlinkManager"
        /**
         * Values are read in groups of four: fade-in time, hold time, fade-out time, then the
         * delay before the next fade-in; zeros become 1 ms.
         */
        private val DefaultBlinkPattern = arrayListOf(500,0,500,0)
    }

    private val vBlinker: View = slitteActivity.findViewById(R.id.vBlinker)
    private var blinkerCallback: ((Any) -> Unit)? = null
    private var mBlinkPattern = arrayListOf<Int>()
    /**
     * Working copy that each cycle consumes four values from, refilled from mBlinkPattern when
     * empty. Because it is a copy, the pattern itself, including the shared default, is never
     * altered.
     */
    private var mBlinkPatternStack = arrayListOf<Int>()
    /**
     * Start offset of the next fade-in, taken from the fourth value of the previous cycle; it is
     * zero for the first cycle.
     */
    private var mBlinkInDelay = 0
    private var mBlinkCount = 0
    private var mInfiniteBlink = false
    private var mBackgroundColor: Int = Color.WHITE
    private val syncEnded = Any()
    private val syncBlinkerCallback = Any()
    private var blinkAnimation = AnimationSet(false)

    //region BLINK ANIMATION
    private val mBlinkAnimationListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
        }

        // With count 3: the first end lowers it to 2 and the second lowers it to 1, so the third
        // end stops. This gives exactly count cycles.
        override fun onAnimationEnd(animation: Animation) {
            try {
                blinkAnimation.reset()
                if (mInfiniteBlink || mBlinkCount > 1) {
                    if (mBlinkCount > 1)
                        mBlinkCount--

                    updateBlinkAnimationTimes()
                    vBlinker.startAnimation(blinkAnimation)
                } else
                    endAnimation(false)
            } catch (ex: Exception) {
                Log.e(TAG, ex, "error in onAnimationEnd")
            }
        }

        override fun onAnimationRepeat(animation: Animation) {
        }
    }

    private var mEnded = true

    init {
        setBackgroundColor()
    }

    fun startScreenBlinker(enabled: Boolean, pattern: ArrayList<Int>?, count: Int, color: String?, callback: (Any) -> Unit) {
        synchronized(syncBlinkerCallback) {
            blinkerCallback = callback
        }

        // The new callback is stored before this point, so a disable request reports its stopped
        // result to that callback.
        if(!enabled) {
            SlitteActivity.runOnUI {
                try {
                    endAnimation(forced = true)
                } catch(ex: Exception) {
                    Log.e(TAG, ex, "endAnimation failed")
                }
            }
            return
        }

        mBlinkPattern = if(!pattern.isNullOrEmpty()) pattern else DefaultBlinkPattern

        mBlinkInDelay = 0
        mBlinkCount = count
        // A count of zero or less blinks until endAnimation is called; in that case mBlinkCount is
        // never decremented.
        mInfiniteBlink = count <= 0

        val backgroundColor = if(!color.isNullOrEmpty())
        {
            try { Color.parseColor(color) }
            catch(ex: Exception)
            {
                Log.w(TAG, "screenBlinking, color cannot be parsed, using default color")
                // If the colour cannot be parsed, the default is white in dark mode and black
                // otherwise.
                getDefaultBackgroundColor()
            }
        }
        else getDefaultBackgroundColor()

        mBackgroundColor = backgroundColor

        mBlinkPatternStack = ArrayList(mBlinkPattern)

        SlitteActivity.runOnUI {
            // The started result is reported before the first frame runs.
            callback(BlinkerTouchResult(true, null))

            setBackgroundColor()
            vBlinker.visibility = View.VISIBLE
            // Raises the blinker above sibling views that have a lower z.
            vBlinker.z = 101f

            updateBlinkAnimationTimes()
            synchronized(syncEnded) {
                mEnded = false
                vBlinker.startAnimation(blinkAnimation)
            }
        }
    }

    private fun getDefaultBackgroundColor(): Int = if(ColorManager.getINSTANCE().mode == ColorManager.MODE.DARK) Color.WHITE else Color.BLACK

    private fun setBackgroundColor() {
        vBlinker.setBackgroundColor(mBackgroundColor)
    }

    private fun updateBlinkAnimationTimes() {
        try {
            val inDuration = dequeueBlinkAnimationTime()
            val stableDuration = dequeueBlinkAnimationTime()
            val outDuration = dequeueBlinkAnimationTime()
            val inDelay = dequeueBlinkAnimationTime()

            // A fresh set is built for each cycle, because each cycle can take different values
            // from the pattern.
            blinkAnimation = AnimationSet(false)

            val mBlinkInAnimation = AlphaAnimation(0f, 1f).apply {
                startOffset = mBlinkInDelay.toLong()
                duration = inDuration.toLong()
                interpolator = DecelerateInterpolator()
            }
            blinkAnimation.addAnimation(mBlinkInAnimation)

            val mBlinkOutAnimation = AlphaAnimation(1f, 0f).apply {
                // With the default pattern, the fade-in runs from 0 to 500 ms and the hold is 1
                // ms, so the fade-out starts at 501 and ends at 1001.
                startOffset = mBlinkInAnimation.startOffset + mBlinkInAnimation.duration + stableDuration
                duration = outDuration.toLong()
                interpolator = AccelerateInterpolator()
            }
            blinkAnimation.addAnimation(mBlinkOutAnimation)

            // The fourth value is stored for the next cycle, so this cycle's fade-in uses the
            // delay from the cycle before it.
            mBlinkInDelay = inDelay
            blinkAnimation.setAnimationListener(mBlinkAnimationListener)
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dequeueBlinkAnimationTime(): Int {
        if(mBlinkPattern.isNullOrEmpty()) return 500

        // Pattern lengths that are not a multiple of four wrap around. For example, [300,200]
        // gives fade-in 300, hold 200, fade-out 300 and delay 200.
        if(mBlinkPatternStack.isNullOrEmpty()) mBlinkPatternStack = ArrayList(mBlinkPattern)

        val value = mBlinkPatternStack.removeAt(0)
        return if(value == 0) 1 else value
    }

    fun isAnimationActive(): Boolean = !mEnded

    fun endAnimation(forced: Boolean) {
        if (mEnded && !forced)
            return

        try {
            synchronized(syncEnded) {
                mEnded = true
                mBlinkCount = 0
                mInfiniteBlink = false
                // The listener is detached before clearing, so a later end event cannot start
                // another cycle.
                blinkAnimation.setAnimationListener(null)
                vBlinker.clearAnimation()
                vBlinker.visibility = View.GONE
            }


            synchronized(syncBlinkerCallback) {
                blinkerCallback?.let { callback ->
                    val callbackResult = BlinkerTouchResult(false, null)
                    try {
                        callback(callbackResult)
                        // The callback is cleared only after a call that succeeds, so a callback
                        // that throws stays stored for the next end.
                        blinkerCallback = null
                    } catch (ex: Exception) {
                        Log.e(TAG, ex, "failed to callback in endAnimation")
                    }
                }
            }
        } catch(ex: Exception) {
            Log.e(TAG, ex, "failed to end blinker animation")
        }
    }
}
