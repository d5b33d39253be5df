/*
 * Snaps the sliding view to its collapsed Y, but only when called from a tree observer. It then
 * reports zero panel height, disables and hides the content, and invalidates it after 200 ms.
 */
package com.example.paneltest.listener

import kotlinx.coroutines.delay

suspend fun animatePanelDownAfterDelay(
        isTreeObserver: Boolean,
        slidingTouchListener: SlidingTouchListener,
        collapsedY: Int
) {
    if (isTreeObserver) {
        slidingTouchListener.binding.slidingView.y = collapsedY.toFloat()
    }

    slidingTouchListener.panelHeightListener?.invoke(0)
    slidingTouchListener.binding.panelContent.apply {
        isClickable = false
        alpha = 0f
    }
    delay(200)
    slidingTouchListener.binding.panelContent.invalidate()
}
