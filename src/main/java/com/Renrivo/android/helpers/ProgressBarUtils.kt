/*
 * Replaces a ProgressBar's indeterminate drawable with an animated PNG loaded from the app assets.
 */
package com.Renrivo.android.helpers

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ProgressBar
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader

/**
 * Set a nice looking animated icon as progress indicator in the attached ProgressBar control
 */
fun loadWaitCursor(context: Context, progressBar: ProgressBar) {
	var resourceName = "chayns_logo_animated.png"
	val apngLoader = AssetStreamLoader(context, resourceName)
	val drawable = APNGDrawable(apngLoader)
	// SRC_ATOP paints white only where the image is opaque, so the logo keeps its shape and
	// transparency while its colours turn white.
	drawable.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP))
	progressBar.indeterminateDrawable = drawable
}
