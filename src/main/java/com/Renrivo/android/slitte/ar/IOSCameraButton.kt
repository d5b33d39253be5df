/*
 * A circular shutter button drawn as an outer ring around a filled inner circle. A short tap fires
 * the screenshot listener. Holding longer than the switch delay enters video mode, fires the start
 * listener, and fires the end listener on release or cancel. Touch changes animate innerSizePct,
 * which onDraw reads to scale the inner circle. The three setters must be called before touches
 * happen for the callbacks to fire.
 */
package com.Renrivo.android.slitte.ar

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.Renrivo.android.slitte.R

class IOSCameraButton : AppCompatButton {

    private var isVideoMode = false
    private val insidePaint = Paint()
    private val outerPaint = Paint()

    private var innerPhotoColor = 0
    private var innerVideoColor = 0
    /**
     * Scale applied to the inner circle radius. It is animated between 0.85 and 1.0, and starts at
     * 1.2 for the video-mode pulse.
     */
    private var innerSizePct = 1.0f
    private var touched = false

    private var onScreenshotListener: (() -> Unit)? = null
    private var onVideoStartListener: (() -> Unit)? = null
    private var onVideoEndListener: (() -> Unit)? = null

    constructor(context: Context) : super(context) { init() }
    /**
     * Delegates to the three-argument constructor, which runs init(). That constructor passes
     * borderlessButtonStyle whatever defStyleAttr holds.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, androidx.appcompat.R.attr.borderlessButtonStyle) { }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, androidx.appcompat.R.attr.borderlessButtonStyle) { init() }

    fun setScreenshotListener(run: () -> Unit) {
        onScreenshotListener = run
    }

    fun setVideoStartListener(run: () -> Unit) {
        onVideoStartListener = run
    }

    fun setVideoEndListener(run: () -> Unit) {
        onVideoEndListener = run
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                touched = true
                // The posted runnable fires after 500 ms unless UP or CANCEL removes it first.
                // This is what separates a tap from a hold.
                postDelayed(switchToVideoModeRunnable, SWITCH_TO_VIDEO_DELAY)
                doUpdate()
            }


            // A cancel ends a running video but never takes a screenshot.
            MotionEvent.ACTION_CANCEL -> {
                touched = false
                removeCallbacks(switchToVideoModeRunnable)
                if (isVideoMode) {
                    onVideoEndListener?.invoke()
                }
                isVideoMode = false
                doUpdate()
            }

            MotionEvent.ACTION_UP -> {
                touched = false
                removeCallbacks(switchToVideoModeRunnable)
                // Released after 300 ms, the runnable never ran, so the screenshot listener fires.
                // Released after 700 ms, video mode is on, so the video end listener fires.
                if (isVideoMode) {
                    onVideoEndListener?.invoke()
                } else {
                    onScreenshotListener?.invoke()
                }
                isVideoMode = false
                doUpdate()
            }
        }
        // The superclass still handles the event, so normal click handling and its return value
        // are kept.
        return super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // This value is the larger side, so half of it is the radius before the stroke is taken
        // off. For a 200x180 view the ring radius is 100-14=86, and the shrunk inner radius is
        // (100-28)*0.85=61.2.
        val radius =
            if (height > width) height.toFloat() else width.toFloat()
        val yPos = (height / 2).toFloat()
        val xPos = (width / 2).toFloat()
        canvas.drawCircle(xPos, yPos, radius / 2 - OUTER_STROKE_WIDTH, outerPaint)
        canvas.drawCircle(
            xPos,
            yPos,
            (radius / 2 - OUTER_STROKE_WIDTH - OUTER_STROKE_WIDTH) * innerSizePct,
            insidePaint
        )
    }

    private fun init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null) // disable HW acceleration

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipToOutline = false
        }

        innerPhotoColor = ContextCompat.getColor(context, R.color.ar_camera_photo)
        innerVideoColor = ContextCompat.getColor(context, R.color.ar_camera_video)
        // The ring uses the photo colour and is never recoloured after this.
        setOutsideColor(innerPhotoColor)
        setInsideColor(innerPhotoColor)
    }

    private fun doUpdate() {
        // The inner colour resets to the photo colour on every touch change, so a released video
        // hold turns back. A touch animates 1.0 to 0.85, and a release animates 0.85 to 1.0.
        setInsideColor(innerPhotoColor)
        ValueAnimator.ofFloat(
            if (touched) SIZE_INITIAL else SIZE_SHRUNK,
            if (touched) SIZE_SHRUNK else SIZE_INITIAL
        ).also {
            it.duration = ANIMATION_DURATION
            it.addUpdateListener { value ->
                innerSizePct = value.animatedValue as Float
                invalidate()
            }
            it.start()
        }
    }

    private fun setOutsideColor(color: Int) {
        outerPaint.isAntiAlias = true
        outerPaint.color = color
        outerPaint.strokeWidth = OUTER_STROKE_WIDTH
        outerPaint.style = Paint.Style.STROKE
        invalidate()
    }

    private fun setInsideColor(color: Int) {
        insidePaint.isAntiAlias = true
        insidePaint.color = color
        insidePaint.style = Paint.Style.FILL_AND_STROKE
        invalidate()
    }

    private fun switchToVideoMode() {
        isVideoMode = true
        onVideoStartListener?.invoke()
        setInsideColor(innerVideoColor)
        // The inner circle first grows past the ring at 1.2 and then settles at the shrunk size
        // while the button is held.
        ValueAnimator.ofFloat(SIZE_OUTER_PULSE, SIZE_SHRUNK).also {
            it.duration = ANIMATION_DURATION
            it.addUpdateListener { value ->
                innerSizePct = value.animatedValue as Float
                invalidate()
            }
            it.start()
        }
    }

    /**
     * A single stored instance is used so that removeCallbacks can cancel exactly the runnable
     * that was posted.
     */
    private val switchToVideoModeRunnable = Runnable {
        switchToVideoMode()
    }

    companion object {
        private const val SIZE_INITIAL = 1.0f
        private const val SIZE_SHRUNK = 0.85f
        private const val SIZE_OUTER_PULSE = 1.2f
        private const val OUTER_STROKE_WIDTH = 14.0f
        private const val ANIMATION_DURATION = 300L
        private const val SWITCH_TO_VIDEO_DELAY = 500L
    }
}
