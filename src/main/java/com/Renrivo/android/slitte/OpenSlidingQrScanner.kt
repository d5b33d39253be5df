/*
 * Suspends for the given delay, then sets the camera preview's code types and opens the sliding
 * scanner panel.
 */
package com.Renrivo.android.slitte

import com.Renrivo.android.chayns.calls.action.general.QRScanCall
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * Coroutine task for opening the sliding QR scanner panel after a delay.
 */
internal suspend fun openSlidingQrScannerAfterDelay(
    delayMillis: Ref.IntRef,
    activity: SlitteActivity,
    scanCodeType: Ref.ObjectRef<QRScanCall.CodeType>,
    codeFormats: IntArray?
) {
    delay(delayMillis.element.toLong())
    // The shortcut flag is cleared as soon as the delayed opening runs.
    activity.openScannerWithShortcut = false
    activity.cameraPreview.setCodeTypes(scanCodeType.element, codeFormats)
    activity.slidingUpPanelLayout.openSlidingPanel()
    // animateDavidMenu is called only when the smart client is visible and the David menu is
    // hidden.
    if (activity.isSmartClientVisible && !activity.isDavidMenuVisible) {
        activity.animateDavidMenu(false)
    }
}
