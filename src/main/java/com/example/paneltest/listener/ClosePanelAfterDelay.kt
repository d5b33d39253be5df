/*
 * Waits 200 ms, then asks the listener to close the panel.
 */
package com.example.paneltest.listener

import kotlinx.coroutines.delay

suspend fun closePanelAfterDelay(slidingTouchListener: SlidingTouchListener) {
    delay(200)
    slidingTouchListener.callClosePanel(true)
}
