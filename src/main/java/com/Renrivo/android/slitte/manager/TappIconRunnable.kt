/*
 * Shows a loaded drawable by converting it to a bitmap in the image view, showing that view and
 * hiding the icon text view. TappIconTarget posts it to the UI thread.
 */
package com.Renrivo.android.slitte.manager

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.IconView
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap

internal class TappIconRunnable(
    private val imageView: ImageView,
    private val drawable: Drawable,
    private val iconTextView: IconView
) : Runnable {
    override fun run() {
        imageView.setImageBitmap(drawable.toBitmap())
        imageView.visibility = View.VISIBLE
        iconTextView.visibility = View.GONE
    }
}
