/*
 * Saves the user image that GreenPassService loads to a fixed file name in FileManager's
 * green-pass user-image location, then reports the save result to the callback. A failed load
 * reports false without writing a file.
 */
package com.Renrivo.android.slitte.service

import android.graphics.drawable.Drawable

import androidx.core.graphics.drawable.toBitmap

import coil.target.Target

import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.data.FileManager

class GreenPassUserImageTarget(
    private val callback: Callback<Boolean>,
    private val service: GreenPassService,
) : Target {
    override fun onError(error: Drawable?) = callback.callback(false)

    override fun onSuccess(result: Drawable) {
        val filePath = FileManager.getImagePath(
            service,
            FileManager.eImageTypes.greenPassUserImage,
            "greenpass_userimage.jpg"
        )

        val bitmap = result.toBitmap()
        val imageSaved = FileManager.saveImage(filePath, bitmap)
        callback.callback(imageSaved)
    }
}
