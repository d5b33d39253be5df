/*
 * Tree node wrapping any object: parent links form the hierarchy, toggle flips isExpanded, and
 * view asks nLevelView on each read.
 */
package com.Renrivo.android.slitte.nlevellist

import android.view.View

class NLevelItem(
        val wrappedObject: Any,
        override val parent: NLevelItem?,
        private val nLevelView: NLevelView
) : NLevelListItem {
    var parentId: Int = 0
    var hasChilds: Boolean = false
    override var isExpanded: Boolean = false
    var isEnabled : Boolean = true

    override val view: View?
        get() = nLevelView.getView(this)

    override fun toggle() {
        isExpanded = !isExpanded
    }

}
