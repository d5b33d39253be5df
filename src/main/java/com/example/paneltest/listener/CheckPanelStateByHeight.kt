/*
 * Decides from a height compared with expandedOffset whether the panel opens or closes. It then
 * starts the matching set of animations, passing a height derived from the sliding view's current
 * position.
 */
package com.example.paneltest.listener

import kotlin.math.roundToInt

fun checkPanelStateByHeight(
        slidingTouchListener: SlidingTouchListener,
        isClicked: Boolean,
        height: Int) {

    // 0 means open. A click opens when height is at most expandedOffset, and a drag opens when
    // height is at least expandedOffset. With expandedOffset 300 and height 300, both paths give
    // 0.
    val isPanelOpen = if (isClicked) {
        if (height <= slidingTouchListener.expandedOffset) 0 else 1
    } else {
        if (slidingTouchListener.expandedOffset <= height) 0 else 1
    }
    // This is the distance the view sits above its collapsed Y, plus collapsedHeight. For example,
    // a collapsed Y of 800, a view y of 600 and a collapsedHeight of 100 give 300.
    val mappedHeight =
            ((slidingTouchListener.calculateCollapsedY()
                    - slidingTouchListener.binding.slidingView.y
                    + slidingTouchListener.collapsedHeight))
                .roundToInt()

    if (isPanelOpen == 0) {
        slidingTouchListener.animateBackgroundIn(mappedHeight)
        slidingTouchListener.animatePanelUp()
        slidingTouchListener.animateDraggingBackgroundOut(mappedHeight)
        slidingTouchListener.animateIconAlphaOut(mappedHeight)
        slidingTouchListener.animateIconOut()
        slidingTouchListener.animateTopCircleOut(mappedHeight)
        slidingTouchListener.animateHandledIn(mappedHeight)
    } else {
        //isPanelOpen == 1
        slidingTouchListener.animateBackgroundOut(mappedHeight)
        slidingTouchListener.animatePanelDown()
        slidingTouchListener.animateDraggingBackgroundIn(mappedHeight)
        slidingTouchListener.animateIconAlphaIn(mappedHeight)
        slidingTouchListener.animateIconIn()
        slidingTouchListener.animateTopCircleIn(mappedHeight)
        slidingTouchListener.animateHandledOut(mappedHeight)
    }


}
