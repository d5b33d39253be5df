package com.Renrivo.android.slitte.hotcards

import android.animation.ValueAnimator

/**
 * Starts the given animator.
 */
internal suspend fun startAnimator(animator: ValueAnimator) {
    // ValueAnimator needs a Looper thread; start() throws when called elsewhere.
    animator.start()
}
