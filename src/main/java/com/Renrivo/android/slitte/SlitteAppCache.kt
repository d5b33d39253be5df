package com.Renrivo.android.slitte

import android.webkit.WebStorage
import com.renrivo.javaLogger.Log
import java.io.File

/**
 * Clears the app cache folder and, if requested, all WebView storage data.
 */
suspend fun clearCache(deleteAllData: Boolean) {
    try {
        if (deleteAllData) {
            WebStorage.getInstance().deleteAllData()
        }
        // A failure, including a null app context, is only logged, and WebStorage data may already
        // be deleted by then.
        clearCacheFolder(SlitteApp.getAppContext()!!.cacheDir)
    } catch (e: Exception) {
        Log.e(SlitteApp.TAG, e, "Failed to clean the cache")
    }
}

/**
 * Recursively deletes everything in [dir] and returns the number of deleted files.
 */
private suspend fun clearCacheFolder(dir: File): Int {
    var deletedFiles = 0
    // A missing path or a plain file counts as zero; listFiles returns null on an I/O error.
    if (!dir.isDirectory) return 0
    try {
        val children = dir.listFiles() ?: return 0
        for (child in children) {
            if (child.isDirectory) {
                // Subdirectories are emptied first because File.delete removes only empty
                // directories.
                deletedFiles += clearCacheFolder(child)
            }
            if (child.delete()) {
                deletedFiles++
            }
        }
    } catch (e: Exception) {
        // An exception ends the loop, but deletions made before it are still counted.
        Log.e(SlitteApp.TAG, String.format("Failed to delete cache folder, error %s", e.message))
    }
    return deletedFiles
}
