/*
 * Callback interface that receives the clicked ExpandableView as its single argument.
 */
package com.Renrivo.android.slitte.hotcards

interface OnExpandableViewClickListener {
    fun onExpandableViewClicked(expandableView: ExpandableView)
}
