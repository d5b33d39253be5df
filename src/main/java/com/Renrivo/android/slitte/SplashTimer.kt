package com.Renrivo.android.slitte

import android.os.CountDownTimer

/**
 * CountDownTimer that hides the chayns logo or sets the activity rotation when it finishes.
 */
class SplashTimer(
    millisInFuture: Long,
    countDownInterval: Long,
    private val activity: SlitteActivity
) : CountDownTimer(millisInFuture, countDownInterval) {

    /**
     * Ticks are ignored and only onFinish acts, so countDownInterval has no visible effect.
     */
    override fun onTick(millisUntilFinished: Long) {
        // No action needed during ticks
    }

    override fun onFinish() {
        // Exactly one of the two actions runs, chosen by isFirstImageShown.
        if (activity.isFirstImageShown) {
            activity.hideChaynsLogo()
        } else {
            SlitteApp.setActivityRotation(activity)
        }
    }
}
