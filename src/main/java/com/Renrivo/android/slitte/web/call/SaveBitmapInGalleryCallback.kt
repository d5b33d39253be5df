/*
 * Saves a bitmap as a full-quality JPEG under Pictures/Screenshots and reports a ScreenshotCall
 * status code through saveStatusCallback. On Android 10 and newer it inserts a MediaStore entry
 * and writes to that entry's stream. On older versions it writes a file directly under external
 * storage. Both branches feed one stream into the same compress, flush and close steps. The
 * callback fires once on every path, including the one that rethrows a non-Exception Throwable.
 */
package com.Renrivo.android.slitte.web.call

import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.Renrivo.android.chayns.calls.action.general.ScreenshotCall
import com.Renrivo.android.slitte.SlitteApp
import com.renrivo.javaLogger.Log
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

internal class SaveBitmapInGalleryCallback(
    private val saveStatusCallback: (Int) -> Unit,
    private val name: String,
    private val bitmap: Bitmap
) {
    /**
     * A false status is reported as STATUS_NO_PERMISSION, and nothing is written.
     */
    fun invoke(status: Boolean) {
        if (!status) {
            saveStatusCallback(ScreenshotCall.Result.STATUS_NO_PERMISSION)
            return
        }

        var fos: OutputStream? = null
        // Stays false unless compress succeeds and the stream then flushes and closes, so it alone
        // picks OK or FAILED at the end.
        var imageSaved = false
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Use MediaStore on Android 10 and newer
                val contentValues = ContentValues()
                contentValues.put(
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    name
                )
                contentValues.put(
                    MediaStore.MediaColumns.MIME_TYPE,
                    "image/jpeg"
                )
                contentValues.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/" + Environment.DIRECTORY_SCREENSHOTS
                )
                // A missing app context throws here; the exception is caught below and ends as
                // STATUS_FAILED.
                val contentResolver = SlitteApp.appContext!!.contentResolver
                val imageUri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )
                if (imageUri == null) {
                    Log.w(
                        ChaynsUIActionFactory.TAG,
                        "saveBitmapInGallery failed, imageUri is null"
                    )
                    saveStatusCallback(ScreenshotCall.Result.STATUS_FAILED)
                    return
                }
                // If this returns null, fos stays null, compress is skipped and imageSaved falls
                // back to false.
                fos = contentResolver.openOutputStream(imageUri)
            } else {
                // Use legacy method for devices below Android 10
                val imagesDir =
                    Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots"
                val file = File(imagesDir)
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        saveStatusCallback(ScreenshotCall.Result.STATUS_FAILED)
                        return
                    }
                }
                // The name gets a .jpg suffix here, while the MediaStore branch passes it
                // unchanged as the display name.
                val image = File(imagesDir, "$name.jpg")
                fos = FileOutputStream(image)
            }
            imageSaved = fos?.let {
                // 100 is the highest JPEG quality; compress returns false if encoding fails.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            } ?: false

            if (!imageSaved) {
                Log.w(
                    ChaynsUIActionFactory.TAG,
                    "saveBitmapInGallery failed, bitmap.compress failed"
                )
            }
        } catch (e: Exception) {
            // An ordinary exception is only printed, and control falls through to the shared close
            // below; imageSaved is normally still false, so STATUS_FAILED follows.
            e.printStackTrace()
        } catch (e: Throwable) {
            // For Throwables that are not Exceptions, the code after the try block is skipped, so
            // the stream is closed and failure reported here before rethrowing.
            fos?.let {
                try {
                    it.flush()
                    it.close()
                } catch (e: Exception) {
                    Log.w(
                        ChaynsUIActionFactory.TAG,
                        "saveBitmapInGallery, flush stream failed"
                    )
                }
            }
            saveStatusCallback(ScreenshotCall.Result.STATUS_FAILED)
            throw e
        }

        // Runs after success and after a caught Exception alike, so the stream is released on both
        // paths.
        fos?.let {
            try {
                it.flush()
                it.close()
            } catch (e: Exception) {
                Log.w(
                    ChaynsUIActionFactory.TAG,
                    "saveBitmapInGallery, flush stream failed"
                )
                // A stream that could not be flushed counts as a failed save
                imageSaved = false
            }
        }

        // Example: compress returns true but close throws, so imageSaved became false and
        // STATUS_FAILED is sent.
        if (imageSaved) {
            saveStatusCallback(ScreenshotCall.Result.STATUS_OK)
        } else {
            saveStatusCallback(ScreenshotCall.Result.STATUS_FAILED)
        }
    }
}
