/*
 * Converts dp to pixels via system display metrics, truncating the fraction toward zero.
 */
package com.Renrivo.android.extensions

import android.content.res.Resources
import android.util.TypedValue

fun Number.dpToPx(): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(), Resources.getSystem().displayMetrics
    ).toInt()
}
