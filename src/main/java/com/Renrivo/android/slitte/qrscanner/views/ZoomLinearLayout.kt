package com.Renrivo.android.slitte.qrscanner.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A simple linear layout supporting zooming in and out.
 */
class ZoomLinearLayout : LinearLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        init()
    }

    // zoom
    private var scale = MIN_ZOOM

    /**
     * Returns the only child of the layout.
     * If the LinearLayout does not contain exactly one child, null is returned and no zooming is applied.
     */
    private fun getChild(): View? {
        return if (childCount == 1) getChildAt(0) else null
    }

    /**
     * Secondary constructor bodies run after property initializers, so scale is already MIN_ZOOM
     * when this runs.
     */
    fun init() {
        val child = getChild()
        if (child != null) {
            applyScale(scale)
        }
    }

    /**
     * Zoom layout to a specific scale.
     *
     * @param newScale The new zoom scale to zoom to.
     */
    fun scale(newScale: Float): Boolean {
        // The range is inclusive, so 1 and 10 are accepted; out-of-range values are refused
        // without changing anything.
        if (newScale !in MIN_ZOOM..MAX_ZOOM) {
            return false
        }
        // Requesting the current scale reports success without starting an animation.
        if (newScale == scale) {
            return true
        }
        val lastScale = scale
        // The scale is stored as the target before the animation ends, so a call made
        // mid-animation compares against the target.
        scale = newScale
        val valueAnimator = ValueAnimator.ofFloat(lastScale, newScale)
        valueAnimator.duration = 500
        valueAnimator.addUpdateListener { animation: ValueAnimator -> applyScale(animation.animatedValue as Float) }
        valueAnimator.start()
        return true
    }

    /**
     * Both axes get the same factor; nothing happens unless there is exactly one child.
     */
    private fun applyScale(scale: Float) {
        val child = getChild()
        if (child != null) {
            child.scaleX = scale
            child.scaleY = scale
        }
    }

    companion object {
        private val TAG: String = ZoomLinearLayout::class.java.name
        private const val MIN_ZOOM = 1f
        private const val MAX_ZOOM = 10f
    }
}
