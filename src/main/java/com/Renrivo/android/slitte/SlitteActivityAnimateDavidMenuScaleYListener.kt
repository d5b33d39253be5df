/*
 * Sets a bottom-navigation item's icon to a target vertical scale when an animation ends or is
 * cancelled. The target is read from the shared float reference at that moment, so later updates
 * to it still take effect.
 */
package com.Renrivo.android.slitte

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import com.Renrivo.android.slitte.components.CustomBottomNavigationMenuItem

import kotlin.jvm.internal.Ref

class SlitteActivityAnimateDavidMenuScaleYListener(private val tabItem: CustomBottomNavigationMenuItem, private val endScaleY: Ref.FloatRef) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        tabItem.iconView.scaleY = endScaleY.element
    }

    /**
     * Cancel also applies the target, so an interrupted animation does not leave the icon at an
     * in-between scale.
     */
    override fun onAnimationCancel(animation: Animator) {
        tabItem.iconView.scaleY = endScaleY.element
    }
}
