package com.Renrivo.android.slitte.hotcards

import android.view.View
import android.view.inputmethod.InputMethodManager

import kotlin.jvm.internal.Ref

/**
 * Hides the soft keyboard for the window of the given view.
 */
internal suspend fun forceHideKeyboard(
    imm: InputMethodManager,
    view: Ref.ObjectRef<View?>,
) {
    // view.element must be non-null. Flag 0 hides the keyboard however it was shown.
    imm.hideSoftInputFromWindow(view.element!!.windowToken, 0)
}
