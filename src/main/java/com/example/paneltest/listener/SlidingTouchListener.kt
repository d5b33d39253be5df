/*
 * Moves a panel view vertically under the finger between a collapsed position, where
 * collapsedHeight pixels show at the bottom of the container, and an expanded position
 * expandedHeight pixels higher, and reports the visible height above the collapsed line to
 * panelHeightListener. onTouch records where a gesture starts, follows moves beyond a small slop
 * and, on release, tells a tap from a drag before handing the decision to checkPanelStateByHeight
 * with this listener and a height. openPanel and callClosePanel feed that same decision from code.
 * The animate helpers move the panel to either end or fade and scale its decorations. Every
 * position is recomputed from binding.root.height, so it follows the container's current size.
 */
package com.example.paneltest.listener

import android.view.MotionEvent
import android.view.View
import com.Renrivo.android.slitte.databinding.SlidingUpPanelLayoutBinding
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Drags the sliding view between its collapsed position (collapsedHeight visible at the bottom of
 * the container) and its expanded position (expandedHeight more). On release the panel snaps open
 * or closed by checkPanelStateByHeight; a tap toggles it.
 */
class SlidingTouchListener(
    val binding: SlidingUpPanelLayoutBinding,
    var collapsedHeight: Int,
    var expandedHeight: Int,
    /** false keeps the panel closed (the caller then asks for what is missing) */
    private val canOpen: () -> Boolean,
    private val onMoving: () -> Unit,
    private val onOpened: () -> Unit,
    private val onClosed: () -> Unit,
) : View.OnTouchListener {

    /**
     * Receives the height in pixels above the collapsed line: 0 when collapsed, up to
     * expandedHeight when expanded.
     */
    var panelHeightListener: ((Int) -> Unit)? = null

    /** visible height at which a release opens the panel */
    val expandedOffset: Int get() = collapsedHeight + expandedHeight / 4

    /**
     * Set on ACTION_DOWN and read by the MOVE and UP events of the same gesture; moved turns true
     * only once the finger has left the slop.
     */
    private var downRawY = 0f
    private var downViewY = 0f
    private var downTime = 0L
    private var moved = false

    /**
     * Top y of the panel when only collapsedHeight shows; e.g. a root 2000 px tall with
     * collapsedHeight 200 gives 1800.
     */
    fun calculateCollapsedY(): Float = (binding.root.height - collapsedHeight).toFloat()

    /**
     * Smaller y is higher on screen: with expandedHeight 600 the example above gives 1200.
     */
    private fun expandedY(): Float = calculateCollapsedY() - expandedHeight

    /**
     * Always returns true, so this listener consumes the DOWN and keeps getting the MOVE and UP
     * events of the gesture.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stopping a running snap lets the finger grab the panel where it is now, so
                // downViewY is its real on-screen position.
                binding.slidingView.animate().cancel()
                downRawY = event.rawY
                downViewY = binding.slidingView.y
                downTime = System.currentTimeMillis()
                moved = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = event.rawY - downRawY
                // Until the first real move, changes under TOUCH_SLOP pixels are ignored so that a
                // tap stays a tap; after that every change moves the panel.
                if (abs(dy) < TOUCH_SLOP && !moved) return true
                // onMoving fires once per drag, at its first real move.
                if (!moved) onMoving()
                moved = true
                // The panel follows the finger's offset from the down point, clamped to the two
                // ends; e.g. a panel at 1800 dragged by -300 goes to 1500, and by -900 stops at
                // 1200.
                binding.slidingView.y = (downViewY + dy).coerceIn(expandedY(), calculateCollapsedY())
                binding.panelContent.alpha = 1f
                panelHeightListener?.invoke((calculateCollapsedY() - binding.slidingView.y).toInt())
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // ACTION_CANCEL is treated as a release; a tap is a release with no real move
                // within CLICK_TIME ms of the down.
                val isClicked = !moved && System.currentTimeMillis() - downTime < CLICK_TIME
                // Total visible height: with the panel at y 1500, collapsed y 1800 and
                // collapsedHeight 200, this is 300 + 200 = 500.
                val height = (calculateCollapsedY() - binding.slidingView.y).toInt() + collapsedHeight
                // With collapsedHeight 200 and expandedHeight 600, expandedOffset is 350: a drag
                // released at 500 opens, while a tap opens only at 350 or less, so a tap on the
                // collapsed panel opens and a tap on the expanded one closes.
                val opens = if (isClicked) height <= expandedOffset else expandedOffset <= height
                // If canOpen refuses, a dragged panel is animated back down and a tap changes
                // nothing.
                if (opens && !canOpen()) {
                    if (moved) callClosePanel(true)
                } else if (isClicked || moved) {
                    onMoving()
                    checkPanelStateByHeight(this, isClicked, height)
                }
            }
        }
        return true
    }

    /** opens the panel as a tap on the collapsed panel does */
    fun openPanel() {
        onMoving()
        // Height 0 with the tap flag is always at or below expandedOffset, so the decision reads
        // it as a tap on a collapsed panel.
        checkPanelStateByHeight(this, true, 0)
    }

    fun callClosePanel(animated: Boolean) {
        if (animated) {
            onMoving()
            // Int.MAX_VALUE with the tap flag is above any expandedOffset, so the same decision
            // closes the panel.
            checkPanelStateByHeight(this, true, Int.MAX_VALUE)
        } else {
            // Without animation, a running move is stopped, the delayed step is launched on the
            // main thread, the background fades and onClosed is called at once instead of at the
            // end of a move.
            binding.slidingView.animate().cancel()
            CoroutineScope(Dispatchers.Main).launch {
                animatePanelDownAfterDelay(true, this@SlidingTouchListener, calculateCollapsedY().toInt())
            }
            animateBackgroundOut(collapsedHeight)
            onClosed()
        }
    }

    fun animatePanelUp() {
        // The content is made clickable and faded in together with the upward move.
        binding.panelContent.isClickable = true
        binding.panelContent.animate().alpha(1f).setDuration(DURATION).start()
        val target = expandedY()
        binding.slidingView.animate().y(target).setDuration(DURATION)
            .setUpdateListener { reportHeight() }
            .withEndAction { onOpened() }
            .start()
    }

    fun animatePanelDown() {
        val target = calculateCollapsedY()
        // The target is fixed when the animation starts, and onClosed with the delayed step runs
        // only after the panel has reached it uncancelled.
        binding.slidingView.animate().y(target).setDuration(DURATION)
            .setUpdateListener { reportHeight() }
            .withEndAction {
                CoroutineScope(Dispatchers.Main).launch {
                    animatePanelDownAfterDelay(false, this@SlidingTouchListener, target.toInt())
                }
                onClosed()
            }
            .start()
    }

    private fun reportHeight() {
        // Clamped at 0, so a panel below the collapsed line reports 0.
        panelHeightListener?.invoke((calculateCollapsedY() - binding.slidingView.y).toInt().coerceAtLeast(0))
    }

    private fun fade(view: View, alpha: Float) {
        view.animate().alpha(alpha).setDuration(DURATION).start()
    }

    private fun scale(view: View, scale: Float) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start()
    }

    // The height arguments are the visible panel height when the animation starts.
    fun animateBackgroundIn(height: Int) = fade(binding.background, 1f)
    fun animateBackgroundOut(height: Int) = fade(binding.background, 0f)
    fun animateDraggingBackgroundIn(height: Int) = fade(binding.draggableBackgroundView, 1f)
    fun animateDraggingBackgroundOut(height: Int) = fade(binding.draggableBackgroundView, 0f)
    fun animateIconAlphaIn(height: Int) = fade(binding.roundImage, 1f)
    fun animateIconAlphaOut(height: Int) = fade(binding.roundImage, 0f)
    /**
     * The icon container shrinks to half size on the way out and returns to full size on the way
     * in.
     */
    fun animateIconIn() = scale(binding.roundImageContainer, 1f)
    fun animateIconOut() = scale(binding.roundImageContainer, 0.5f)
    fun animateTopCircleIn(height: Int) = fade(binding.dragView.draggingTopCircleBackground, 1f)
    fun animateTopCircleOut(height: Int) = fade(binding.dragView.draggingTopCircleBackground, 0f)
    fun animateHandledIn(height: Int) = fade(binding.panelHandle, 1f)
    fun animateHandledOut(height: Int) = fade(binding.panelHandle, 0f)

    /**
     * DURATION is in ms for every animation here, CLICK_TIME is the longest tap in ms, and
     * TOUCH_SLOP is in raw screen pixels.
     */
    companion object {
        private const val DURATION = 250L
        private const val CLICK_TIME = 300L
        private const val TOUCH_SLOP = 12
    }
}
