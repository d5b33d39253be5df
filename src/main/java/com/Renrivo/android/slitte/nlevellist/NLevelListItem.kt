/*
 * Contract for tree list entries: a parent link, a view, and an expansion state that toggle
 * changes.
 */
package com.Renrivo.android.slitte.nlevellist

import android.view.View

interface NLevelListItem {
    val parent: NLevelListItem?
    val view: View?
    var isExpanded: Boolean
    fun toggle()
}
