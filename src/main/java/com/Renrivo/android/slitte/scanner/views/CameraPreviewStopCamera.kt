/*
 * Hides the preview view and unbinds the camera provider, if one is set.
 */
package com.Renrivo.android.slitte.scanner.views

import android.view.View

fun CameraPreview.hidePreviewAndUnbind(){
    previewView.visibility = View.GONE
    cameraProvider?.unbindAll()
}
