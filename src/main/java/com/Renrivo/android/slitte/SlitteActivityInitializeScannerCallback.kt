/*
 * Decides when a scanned code is handled. In guest mode, the activity's QR manager handles it at
 * once. Otherwise, a logo scale animation runs on the sliding panel, and a listener handles the
 * code when the animation calls it back.
 */
package com.Renrivo.android.slitte

import android.content.Intent

import com.Renrivo.android.slitte.qrscanner.ChaynsCode
import com.renrivo.javaLogger.Log

class SlitteActivityInitializeScannerCallback(private val activity: SlitteActivity) :
    Function3<Intent, ChaynsCode, Boolean, Unit> {
    override fun invoke(intent: Intent, code: ChaynsCode, isGuestModeActive: Boolean) {
        if (isGuestModeActive) {
            Log.i("DetectQrEvent", "Permanent Mode direct action.")
            // Both paths pass true as the last argument to handleChaynsCode.
            activity.qrCodeManager.handleChaynsCode(intent, code, true)
        } else {
            activity.slidingUpPanelLayout
                .startScaleLogoAnimation(
                    SlitteActivityInitializeScannerQrListener(
                        activity,
                        intent,
                        code
                    )
                )
        }
    }
}
