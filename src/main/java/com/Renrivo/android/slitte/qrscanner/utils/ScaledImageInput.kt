package com.Renrivo.android.slitte.qrscanner.utils

import android.graphics.Bitmap
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage

/**
 * The centre of the camera frame, 1/zoomFactor of its width and height, as the scanner's input
 * (the part a zoomed preview shows). Null when the frame cannot be converted or zoomFactor < 1.
 */
fun getScaledImageInput(imageProxy: ImageProxy, zoomFactor: Float): InputImage? {
    if (zoomFactor < 1f) return null
    val bitmap: Bitmap = try {
        imageProxy.toBitmap()
    } catch (e: Exception) {
        return null
    }
    val width = (bitmap.width / zoomFactor).toInt()
    val height = (bitmap.height / zoomFactor).toInt()
    if (width <= 0 || height <= 0) return null
    val cropped = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
    return InputImage.fromBitmap(cropped, imageProxy.imageInfo.rotationDegrees)
}
