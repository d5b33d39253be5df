/*
 * Single-method interface, usable as a lambda, that supplies the view for an NLevelItem.
 */
package com.Renrivo.android.slitte.nlevellist

import android.view.View

fun interface NLevelView {
    fun getView(item: NLevelItem): View?
}
