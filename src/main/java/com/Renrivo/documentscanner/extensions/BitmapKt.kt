package com.renrivo.documentscanner.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint

/**
 * A copy of the bitmap with each colour channel c turned into c * [contrast] + [brightness]
 * (clamped to 0..255); alpha stays.
 */
fun Bitmap.setBrightnessContrast(brightness: Float, contrast: Float): Bitmap {
    val matrix = ColorMatrix(
        floatArrayOf(
            contrast, 0f, 0f, 0f, brightness,
            0f, contrast, 0f, 0f, brightness,
            0f, 0f, contrast, 0f, brightness,
            0f, 0f, 0f, 1f, 0f
        )
    )
    val result = Bitmap.createBitmap(width, height, config ?: Bitmap.Config.ARGB_8888)
    Canvas(result).drawBitmap(this, 0f, 0f, Paint().apply { colorFilter = ColorMatrixColorFilter(matrix) })
    return result
}
