/*
 * Turns touches on a segmented toggle into a slot choice. A press records which slot it hit, and a
 * move drags the button only when that slot is the current one, clamped inside the container. A
 * release snaps the button to the slot under the finger and reports it through onPositionSelected.
 * Slot width is the container width divided by the count from updateToggleItemSize, so that count
 * must be set first, and onTouch always returns false.
 */
package com.example.paneltest.listener

import android.view.MotionEvent
import android.view.View
import com.Renrivo.android.slitte.databinding.ScannerViewBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

class ToggleTouchListener(
    private val binding: ScannerViewBinding,
    private val onPositionSelected: (Int) -> Unit,
) : View.OnTouchListener {

    /**
     * Time of the last press, which isClicked uses to tell a quick tap from a slow drag.
     */
    private var startTime: Long = 0L
    /**
     * Move and release events are ignored until a press has set this.
     */
    var allowPointer = false
    private var containerWidth = 0
    private var buttonX = 0.0f
    private var initPos = 0.0f
    /**
     * Becomes true once the finger is 20 px or more from the press point, and is reset on each
     * press.
     */
    private var moved: Boolean = false
    private var toggleItemSize = 0
    var oldViewPosition = 0
    private var clickedPosition = -1
    /**
     * Each assignment keeps the previous value in oldViewPosition, which updatePosition reads to
     * choose between snapping and animating.
     */
    var currentViewPosition = 0
        set(value) {
            oldViewPosition = field
            field = value
        }



    /**
     * True when no more than 150 ms have passed since the press.
     */
    private fun isClicked(): Boolean = (System.currentTimeMillis() - startTime) <= 150


    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                allowPointer = true
                binding.scannerViewOverlay.toggleSwitch.toggleButton.animation?.cancel()
                startTime = System.currentTimeMillis()
                containerWidth =
                    binding.scannerViewOverlay.toggleSwitch.toggleSwitchContainer.width
                buttonX = binding.scannerViewOverlay.toggleSwitch.toggleButton.x
                initPos = event.rawX
                moved = false
                setDownClickedPosition()
            }
            MotionEvent.ACTION_MOVE -> {
                if (!allowPointer) return false
                if (currentViewPosition < 0) return false

                // Dragging works only when the press landed on the slot the button already
                // occupies.
                when (clickedPosition) {
                    currentViewPosition -> {}
                    else -> return false
                }

                binding.scannerViewOverlay.toggleSwitch.toggleButton.x = getMoveX(event.rawX)
                binding.scannerViewOverlay.toggleSwitch.toggleButton.requestLayout()
            }
            MotionEvent.ACTION_UP -> {
                if (!allowPointer) return false
                val upPosition = getUpPosition(event.rawX)
                val stopX = upPosition * getItemWidth()
                binding.scannerViewOverlay.toggleSwitch.toggleButton.animate().x(stopX)
                    .setDuration(animationDuration).start()
                // A drag ending in the current slot after more than 150 ms is not reported,
                // although the button still snaps back.
                if (moved && currentViewPosition == upPosition && !isClicked()) {
                    return false
                }
                currentViewPosition = upPosition
                onPositionSelected(upPosition)
            }
        }

        return false
    }

    private fun setDownClickedPosition() {
        // Example: a press 240 px past the background's left edge with 100 px slots gives 2.4,
        // which rounds to 2, then drops to 1.
        var pos = ((initPos - getStartX()) / getItemWidth()).roundToInt()
        pos -= 1
        if (pos < 0) {
            pos = 0
        } else if (pos >= toggleItemSize) {
            pos = toggleItemSize - 1

        }
        clickedPosition = pos
    }

    private fun getMoveX(xValue: Float): Float {
        val moveDx = xValue - initPos
        val calcX = buttonX + moveDx
        if (abs(moveDx) >= 20) moved = true

        // For example, a 300 px container with 3 slots gives maxX 200, so a button at 100 dragged
        // 150 px is clamped from 250 to 200.
        val maxX = containerWidth - getItemWidth()
        return when {
            calcX > maxX -> {
                maxX
            }
            calcX < 0 -> {
                0f
            }
            else -> calcX
        }
    }

    /**
     * Truncates the finger's distance from the background's left edge, so 250 px with 100 px slots
     * gives slot 2, and the result is clamped to the valid range.
     */
    private fun getUpPosition(xValue: Float): Int {
        val moveDx = xValue - getStartX()
        val unit = getItemWidth()
        if (unit <= 0 || moveDx == 0f) return 0
        val pos = (moveDx / getItemWidth()).toInt()

        return when {
            pos >= toggleItemSize -> {
                toggleItemSize - 1
            }
            pos < 0 -> {
                0
            }
            else -> pos
        }
    }

    /**
     * Also refreshes containerWidth, and returns 0 before layout or before any slot count is set.
     */
    private fun getItemWidth(): Float {
        containerWidth =
            binding.scannerViewOverlay.toggleSwitch.toggleSwitchContainer.width
        if (containerWidth == 0 || toggleItemSize == 0) return 0.0f

        return containerWidth.toFloat()/toggleItemSize.toFloat()
    }

    /**
     * Screen coordinates, which match the rawX values of touch events.
     */
    private fun getStartX(): Int {
        val location = IntArray(2)
        binding.scannerViewOverlay.toggleSwitch.toggleBackground.getLocationOnScreen(location)
        return location[0]
    }

    fun updateToggleItemSize(size: Int) {
        toggleItemSize = size
    }

    fun updatePosition(position: Int, isInit: Boolean = false) {

        val x = getItemWidth()
        // With no measured width nothing changes, not even currentViewPosition.
        if (x == 0.0f) return

        val stopX = position * x
        currentViewPosition = position
        val time = if(isInit || oldViewPosition < 0) 0L else animationDuration

        // Dispatchers.Main is not immediate, so the button moves on the main thread after this
        // call returns.
        CoroutineScope(Dispatchers.Main).launch {
            if (time == 0L) {
                binding.scannerViewOverlay.toggleSwitch.toggleButton.x = stopX
                binding.scannerViewOverlay.toggleSwitch.toggleButton.requestLayout()
            } else {
                binding.scannerViewOverlay.toggleSwitch.toggleButton.animate().x(stopX)
                    .setDuration(time).start()
                binding.scannerViewOverlay.toggleSwitch.toggleButton.requestLayout()
            }
        }
    }

    companion object {
        private const val animationDuration: Long = 100L
    }
}
