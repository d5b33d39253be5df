/*
 * Acts as a Coil image target for a tab icon. On failure it shows the fallback icon string in
 * iconTextView and hides imageView. On success it posts a TappIconRunnable to the activity's UI
 * thread, and that runnable fills targetImageView and hides targetIconTextView, a different pair
 * of views from the one used on failure.
 */
package com.Renrivo.android.slitte.manager

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.IconView
import android.widget.ImageView
import coil.target.Target
import com.Renrivo.android.slitte.SlitteActivity

internal class TappIconTarget(
    private val iconTextView: IconView,
    private val altIconString: String,
    private val imageView: ImageView,
    private val targetImageView: ImageView,
    private val targetIconTextView: IconView
) : Target {

    override fun onStart(placeholder: Drawable?) {
    }

    override fun onError(error: Drawable?) {
        iconTextView.setIcon(altIconString)
        iconTextView.visibility = View.VISIBLE
        imageView.visibility = View.GONE
    }

    override fun onSuccess(result: Drawable) {
        SlitteActivity.instance!!.runOnUiThread(
            TappIconRunnable(
                imageView = targetImageView,
                drawable = result,
                iconTextView = targetIconTextView
            )
        )
    }
}
