package com.Renrivo.android.slitte.fragments.base

/**
 * Told when a tapp page scrolls, so the header can follow it.
 */
interface OnTappScrollInterface {
    fun onTappScroll(dy: Int, scrollY: Int)

    fun getScrollY(): Float

    fun showActionBar()
}
