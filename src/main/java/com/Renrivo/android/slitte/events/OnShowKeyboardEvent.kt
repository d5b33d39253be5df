package com.Renrivo.android.slitte.events

/**
 * A value of exactly 200 still counts as hidden.
 */
class OnShowKeyboardEvent(val value: Int) {

    // values above 200 count as a shown keyboard
    val isShowing: Boolean
        get() = this.value > 200

}
