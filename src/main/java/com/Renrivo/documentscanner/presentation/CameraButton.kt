/*
 * A round shutter-style button: it draws a white outer ring and a white filled inner disk, and
 * shrinks the disk while it is pressed. Touch events set the touched flag and call doUpdate, which
 * starts a 300 ms animation of innerSizePct and redraws on each frame. onDraw reads that fraction
 * to size the inner disk. Releasing the finger runs the registered screenshot callback only when
 * the button is enabled, while a cancelled touch only restores the size.
 */
package com.renrivo.documentscanner.presentation

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatButton
import com.renrivo.documentscanner.R

class CameraButton : AppCompatButton {

    private val insidePaint = Paint()
    private val outerPaint = Paint()
    /**
     * Scale of the inner disk relative to its full radius, animated between 1.0 and 0.85.
     */
    private var innerSizePct = 1.0f
    private var touched = false

    private var innerPhotoColor = 0
    private var onScreenshotListener: (() -> Unit)? = null

    constructor(context: Context?): super(context!!) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context!!, attrs, R.attr.borderlessButtonStyle){
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context!!, attrs, R.attr.borderlessButtonStyle){
        init()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Masking off the pointer-index bits lets the action match the plain constants.
        when(event.action and MotionEvent.ACTION_MASK){
            MotionEvent.ACTION_DOWN -> {
                touched = true
                doUpdate()
            }

            MotionEvent.ACTION_UP -> {
                touched = false
                // Only a real release fires the callback; ACTION_CANCEL below resets the look
                // without it.
                if(isEnabled) {
                    onScreenshotListener?.invoke()
                }
                doUpdate()
            }

            MotionEvent.ACTION_CANCEL -> {
                touched = false
                doUpdate()
            }
        }
        // Passing the event on keeps the standard button click and press handling.
        return super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // The larger side sets the radius: a 200x120 view gives 200/2 - 14 = 86, and a pressed
        // inner disk of (86 - 14) * 0.85 = 61.2.
        val size = if (height > width) height.toFloat() else width.toFloat()
        val cy = (height / 2).toFloat()
        val cx = (width / 2).toFloat()
        val radius = size / 2 - OUTER_STROKE_WIDTH
        canvas.drawCircle(cx, cy, radius, outerPaint)
        canvas.drawCircle(cx, cy, (radius - OUTER_STROKE_WIDTH) * innerSizePct, insidePaint)
    }

    private fun init(){
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        clipToOutline = false
        innerPhotoColor = Color.WHITE
        setOutsideColor(Color.WHITE)
        setInsideColor(innerPhotoColor)
    }

    private fun doUpdate(){
        setInsideColor(innerPhotoColor)
        // Each call starts a fresh animation from a fixed endpoint, so a quick release jumps to
        // 0.85 before growing, instead of continuing from the current size.
        val animator = if (touched) {
            ValueAnimator.ofFloat(SIZE_INITIAL, SIZE_SHRUNK)
        } else {
            ValueAnimator.ofFloat(SIZE_SHRUNK, SIZE_INITIAL)
        }
        animator.duration = ANIMATION_DURATION
        animator.addUpdateListener {
            innerSizePct = it.animatedValue as Float
            invalidate()
        }
        animator.start()
    }

    private fun setOutsideColor(color: Int) {
        outerPaint.isAntiAlias = true
        outerPaint.color = color
        // onDraw subtracts this width from the radius so the ring's outer edge stays within the
        // larger side.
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

    /**
     * Registers the callback that will be called when the enabled button is released.
     *
     * @param callback Is implemented to perform the screenshot.
     */
    fun setScreenshotListener(callback: () -> Unit) {
        onScreenshotListener = callback
    }

    companion object {
        private const val OUTER_STROKE_WIDTH = 14f
        private const val SIZE_INITIAL = 1f
        private const val SIZE_SHRUNK = 0.85f
        private const val ANIMATION_DURATION = 300L
    }
}
