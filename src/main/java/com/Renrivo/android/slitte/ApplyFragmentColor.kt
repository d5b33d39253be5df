package com.Renrivo.android.slitte

import android.widget.RelativeLayout
import kotlin.jvm.internal.Ref

/**
 * Applies the fragment color to the main content, panel container, and bottom navigation.
 */
internal fun applyFragmentColor(activity: SlitteActivity, fragmentColor: Ref.IntRef) {
    activity.rlMainContent.setBackgroundColor(fragmentColor.element)
    // panelContainer may be null and is then skipped; the other two views are always colored.
    val layout: RelativeLayout? = activity.panelContainer
    layout?.setBackgroundColor(fragmentColor.element)
    activity.bottomNavigationView.setBackgroundColor(fragmentColor.element)
}
