package com.Renrivo.android.slitte.scanner.views

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun CameraPreview.addToggleIcon(iconView: ImageView, iconDrawable: Drawable){
    iconView.background = iconDrawable
    // Each icon gets the fixed toggle width and fills the container's height.
    scannerViewBinding.scannerViewOverlay.toggleSwitch.toggleItemContainer.addView(
        iconView,
        ViewGroup.LayoutParams(toggleButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT)
    )
    // restore the last saved toggle option after a short delay
    if(!lastSavedToggleId.isNullOrEmpty()) {
        // The restore runs on the main dispatcher, and the caller suspends until it finishes.
        withContext(Dispatchers.Main){
            delay(50)
            setToggleOptionActive(lastSavedToggleId)
            selectLastSavedTogglePosition()
        }
    }
}
