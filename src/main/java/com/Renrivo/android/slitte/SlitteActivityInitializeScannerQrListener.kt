/*
 * Action that runs after the logo animation. It logs the click and hands the stored intent and
 * code to the activity's QR manager.
 */
package com.Renrivo.android.slitte

import android.content.Intent

import com.Renrivo.android.slitte.qrscanner.ChaynsCode
import com.renrivo.javaLogger.Log

class SlitteActivityInitializeScannerQrListener(
    private val activity: SlitteActivity,
    private val intent: Intent,
    private val code: ChaynsCode
) : Function0<Unit> {
    override fun invoke() {
        Log.i("DetectQrEvent", "Permanent Mode click.")
        activity.qrCodeManager.handleChaynsCode(intent, code, true)
    }
}
