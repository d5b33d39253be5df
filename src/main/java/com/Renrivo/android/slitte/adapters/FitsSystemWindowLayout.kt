package com.Renrivo.android.slitte.adapters

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat

class FitsSystemWindowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): ConstraintLayout(context, attrs, defStyle) {

    init {
            // Reads fitsSystemWindows once, at construction. Setting it on this view later does
            // not apply these flags.
            if (ViewCompat.getFitsSystemWindows(this)) {
                // Set the content to appear under the system bars so that the content
                // doesn't resize when the system bars hide and show.
                systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }
}
