/*
 * Helpers that build timestamped file names and File locations in the app's cache, pictures and
 * movies directories. They also grab a thumbnail frame from a media Uri, take the last path
 * segment of a Uri, and append to a LiveData list.
 */
package com.Renrivo.android.slitte.ar

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun filename(): String {
    val timeString = SimpleDateFormat(FILENAME_FORMAT, Locale.GERMAN)
    return timeString.format(Date())
}

fun cacheFileNamed(context: Context, fileName: String) = File(context.cacheDir, fileName)

fun imageFile(context: Context, extension: String): File {
    var outputFile = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "${filename()}$extension")
    var sameFileCounter = 1
    // If a file with this second's name already exists, suffixes _1, _2 and so on are tried.
    // filename() is called again on each pass, so the stem can move on to a new second.
    while (outputFile.exists()) {
        outputFile = File(
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            "${filename()}_$sameFileCounter$extension"
        )
        sameFileCounter++
    }
    return outputFile
}

fun videoFile(context: Context, extension: String) =
    File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "${filename()}$extension")


fun getThumbnail(context: Context, uri: Uri): Bitmap? {
    val bMMR = MediaMetadataRetriever().apply {
        setDataSource(context, uri)
    }
    return try { bMMR.frameAtTime } finally { bMMR.release() }
}

fun getThumbnail(context: Context, uri: Uri, size: Int): Bitmap? {
    val bMMR = MediaMetadataRetriever().apply {
        setDataSource(context, uri)
    }
    return try {
        bMMR.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, size, size)
    } finally {
        bMMR.release()
    }
}

fun Uri.getFileName(): String {
    val str = this.toString()
    return str.substring(str.lastIndexOf('/') + 1, str.length)
}

fun <T> MutableLiveData<ArrayList<T>>.add(element: T) {
    // An existing list is changed in place and the same instance is posted again. A null value is
    // replaced by a new one-element list. postValue delivers asynchronously.
    this.value?.apply {
        add(element)
        this@add.postValue(this)
    } ?: this.postValue(ArrayList<T>().also { it.add(element) })
}

private const val FILENAME_FORMAT = "yyyy-MM-dd_HH:mm:ss"
