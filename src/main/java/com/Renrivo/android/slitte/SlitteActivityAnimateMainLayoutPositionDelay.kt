/*
 * Suspends the coroutine for one second without blocking the thread, then starts the given
 * animator set.
 */
package com.Renrivo.android.slitte

import android.animation.AnimatorSet

import kotlinx.coroutines.delay

private suspend fun startAnimationSetAfterDelay(animationSet: AnimatorSet) {
    delay(1000)
    animationSet.start()
}
