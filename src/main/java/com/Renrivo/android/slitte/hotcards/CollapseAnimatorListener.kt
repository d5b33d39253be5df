/*
 * Keeps a shared flag true while a collapse animation runs, so code holding the same BooleanRef
 * can check it; at the start it also shows the layout and asks the activity to animate its
 * fragment bottom margin.
 */
package com.Renrivo.android.slitte.hotcards

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import com.Renrivo.android.slitte.SlitteActivity

import kotlin.jvm.internal.Ref

/**
 * Animation listener for the collapse animation.
 */
class CollapseAnimatorListener(
    private val animationCollapseStarted: Ref.BooleanRef,
    private val layout: AccordionLayout,
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        animationCollapseStarted.element = true
        layout.visibility = View.VISIBLE
        // Skipped when SlitteActivity.instance is null.
        SlitteActivity.instance?.updateFragmentBottomMargin(animate = true)
    }

    override fun onAnimationEnd(animation: Animator) {
        animationCollapseStarted.element = false
    }
}
