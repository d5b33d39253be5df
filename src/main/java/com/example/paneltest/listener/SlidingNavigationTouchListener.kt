/*
 * Runs a callback when a touch is released well above the view it is attached to.
 */
package com.example.paneltest.listener

import android.view.MotionEvent
import android.view.View
import com.Renrivo.android.extensions.dpToPx

class SlidingNavigationTouchListener(
        private val onMovedUp: () -> Unit
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> {
                val location = IntArray(2)
                v.getLocationOnScreen(location)
                // rawY is in screen coordinates, as getLocationOnScreen is. The release must be
                // more than 10 dp above the view's top edge, and then the event is consumed.
                if (location[1] - 10.dpToPx() > event.rawY) {
                    onMovedUp.invoke()
                    return true
                }
            }
        }
        // Every other event, including down and move, is left unconsumed.
        return false
    }
}
