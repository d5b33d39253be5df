/*
 * Starts the given ValueAnimator; a one-call wrapper around its start.
 */
package com.Renrivo.android.slitte.scanner.views

import android.animation.ValueAnimator

internal fun startAnimator(animator: ValueAnimator) = animator.start()
