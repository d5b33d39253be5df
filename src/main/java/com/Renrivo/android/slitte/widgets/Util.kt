/*
 * Converts dp to pixels by scaling with densityDpi over 160, so 10dp at 480 dpi gives 30px.
 */
package com.Renrivo.android.slitte.widgets

import android.content.Context

class Util {
    companion object {
        fun dp2px(context: Context, dp: Float): Float {
            val metrics = context.resources.displayMetrics
            return dp * (metrics.densityDpi / 160f)
        }
    }
}
