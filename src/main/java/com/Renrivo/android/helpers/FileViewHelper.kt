/*
 * Saves files named by a URL into the app's cache and can copy them into the public Downloads
 * folder, open them, share them or announce them in a bottom banner. A base64 data URL is decoded
 * in place, and any other URL is fetched by a `DownloadTask` built in `getDownloadTask`. The main
 * path is `downloadFile`, then the storage permission check, then `startDownload`, then
 * `copyFileToDownloads`, and finally the callback and `showDownloadInfo`. `downloadAndOpenFile`
 * follows the same steps but ends in `viewFile` instead. While a remote download runs, its
 * progress drives the wait cursor of `SlitteActivity.instance`, which can cancel the task; when it
 * finishes, the cursor is hidden again.
 */
package com.Renrivo.android.helpers

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.transition.Slide
import android.transition.TransitionManager
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.IconView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.Renrivo.android.extensions.isBase64Url
import com.Renrivo.android.extensions.requestStoragePermission
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.PdfActivity
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.util.TextStrings
import com.renrivo.javaLogger.Log

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import java.util.UUID

import kotlin.jvm.JvmStatic

/**
 * When `downloadInfoContainer` is null, `showDownloadInfo` only logs the saved file's location and
 * shows no banner.
 */
class FileViewHelper(val activity: Activity, private val downloadInfoContainer: ViewGroup? = null) {
    /**
     * Download the file from [url]. The file will be saved as [fileName].
     * [mimeType] is stored with the copy in the `Downloads` folder.
     * If [local] is set to `true`, the file is not moved to the `Downloads` folder.
     * [callback] will get called with the URI of the saved file, or `null` if the download failed.
     */
    @JvmOverloads
    fun downloadFile(url: String, fileName: String, mimeType: String? = null, local: Boolean = false, callback: ((String?) -> Unit)? = null) {
        // The same download start is shared by both branches below, so the local and non-local
        // cases differ only in whether permission is asked first.
        val listener = {
            startDownload(url, fileName, mimeType, local, callback)
        }

        if (local) {
            listener()
        } else {
            // If permission is denied, nothing happens and `callback` is never invoked, so callers
            // cannot rely on always getting a result.
            activity.requestStoragePermission { granted ->
                if (granted) {
                    listener()
                }
            }
        }
    }

    /**
     * Create a temporary file in cache and decode the base64 content in [url] to it.
     * @return The URI of the resulting local file.
     */
    fun cacheBase64Image(url: String): String? {
        // The temp file goes in external cache under a random name with the default ".tmp" suffix;
        // if it cannot be created, the method returns null before any decoding.
        val file = try {
            File.createTempFile(UUID.randomUUID().toString(), null, activity.externalCacheDir)
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

        // Because of short-circuit evaluation, decoding runs only for base64 URLs; for any other
        // URL the empty temp file is left behind and null is returned.
        return if (url.isBase64Url() && decodeAndSaveBase64(url, file)) {
            val uri = Uri.fromFile(file)
            uri.toString()
        } else {
            null
        }
    }

    /**
     * The file is first written to a randomly named cache file, so `fileName` is used only for the
     * Downloads copy and the banner.
     */
    private fun startDownload(url: String, fileName: String, mimeType: String? = null, local: Boolean = false, callback: ((String?) -> Unit)? = null) {
        val tempFileName = UUID.randomUUID().toString()
        val downloadDestination = File(SlitteApp.appContext!!.cacheDir, tempFileName)
        if (!downloadDestination.exists()) {
            try {
                downloadDestination.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // Base64 data is decoded synchronously on the calling thread, but the banner is pushed to
        // the UI thread because this may run off it.
        if (url.isBase64Url()) {
            var success = decodeAndSaveBase64(url, downloadDestination)
            var resultUri = downloadDestination.toURI().toString()
            // With `local` false, success also requires that the copy succeeds, and the callback
            // then gets the Downloads URI instead of the cache file URI.
            if (success && !local) {
                val targetUri = copyFileToDownloads(SlitteApp.appContext!!, downloadDestination, fileName, mimeType)
                success = targetUri != null
                resultUri = targetUri.toString()
            }
            if (success) {
                callback?.invoke(resultUri)
                activity.runOnUiThread {
                    showDownloadInfo(downloadDestination, fileName, mimeType)
                }
            } else {
                callback?.invoke(null)
            }
        } else {
            val downloadTask = getDownloadTask()
            // The callback's argument is read as an error marker: null means success and any
            // non-null value means failure, the same convention `downloadAndOpenFile` uses.
            downloadTask.onPostDownload = { url ->
                Handler(Looper.getMainLooper()).postDelayed({
                    SlitteActivity.instance?.hideWaitCursor(100)
                }, 500)

                if (!downloadTask.isCancelled) {
                    if (url != null) {
                        Toast.makeText(getContext(), TextStrings.FileViewHelper.downloadError, Toast.LENGTH_LONG).show()
                        callback?.invoke(null)
                    } else if (local) {
                        // A local download reports the cache file's `file:` URI and keeps the file
                        // in cache; the non-local branch below reports the MediaStore or
                        // FileProvider URI instead.
                        callback?.invoke(downloadDestination.toURI().toString())
                        showDownloadInfo(downloadDestination, fileName, mimeType)
                    } else {
                        val targetUri = copyFileToDownloads(SlitteApp.appContext!!, downloadDestination, fileName, mimeType)
                        if (targetUri == null) {
                            Toast.makeText(getContext(), TextStrings.FileViewHelper.downloadError, Toast.LENGTH_LONG).show()
                            callback?.invoke(null)
                        } else {
                            callback?.invoke(targetUri.toString())
                            showDownloadInfo(downloadDestination, fileName, mimeType)
                        }
                    }
                } else downloadDestination.delete()
            }

            // The task writes to the absolute path of the cache file created above; results arrive
            // only through `onPostDownload`.
            downloadTask.startDownload(url, downloadDestination.absolutePath)
        }
    }

    @JvmOverloads
    fun downloadAndOpenFile(url: String, fileName: String, mimeType: String? = null) {
        // Permission is requested even though the file is only opened here; every early return
        // below ends silently, without a toast.
        activity.requestStoragePermission { granted ->
            if (!granted) {
                return@requestStoragePermission
            }

            val downloadDestination = try {
                // The regex splits at the last dot only, so "report.final.pdf" gives
                // ["report.final", "pdf"] and "report" gives a single element.
                val fileSuffixResults = fileName.split("\\.(?=[^.]+$)".toRegex())
                // A name without a dot falls back to the extension of `mimeType`, for example
                // "application/pdf" gives "pdf"; if there is neither a dot nor a known type,
                // nothing is opened.
                val fileSuffix = if (fileSuffixResults.size == 1 && mimeType != null) {
                    MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: return@requestStoragePermission
                } else if (fileSuffixResults.size == 2) {
                    fileSuffixResults[1]
                } else {
                    return@requestStoragePermission
                }

                // The real suffix matters because `getMimeType` infers the type from this temp
                // file's name when the file is viewed.
                File.createTempFile(UUID.randomUUID().toString(), ".${fileSuffix}", activity.externalCacheDir)
            } catch (e: Exception) {
                e.printStackTrace()
                return@requestStoragePermission
            }

            if (url.isBase64Url()) {
                val success = decodeAndSaveBase64(url, downloadDestination)
                // For base64 input the file is also copied to Downloads, and it is opened only
                // when both the decode and the copy succeed.
                val success2 = if (success) copyFileToDownloads(SlitteApp.appContext!!, downloadDestination, fileName, mimeType) != null else false
                if (success2) {
                    viewFile(downloadDestination, mimeType, fileName)
                    // The cache copy is removed only when the JVM process exits, so the viewer can
                    // still read it after this method returns.
                    downloadDestination.deleteOnExit()
                }
            } else {
                val downloadTask = getDownloadTask()
                downloadTask.onPostDownload = { url ->
                    Handler(Looper.getMainLooper()).postDelayed({
                        SlitteActivity.instance?.hideWaitCursor(100)
                    }, 500)

                    if (!downloadTask.isCancelled) {
                        // Remote downloads are opened from cache without being copied to
                        // Downloads, unlike the base64 branch above.
                        if (url == null) {
                            viewFile(downloadDestination, mimeType, fileName)
                            downloadDestination.deleteOnExit()
                        } else {
                            Toast.makeText(getContext(), TextStrings.FileViewHelper.downloadError, Toast.LENGTH_LONG).show()
                        }
                    } else {
                        downloadDestination.delete()
                    }
                }

                downloadTask.startDownload(url, downloadDestination.absolutePath)
            }
        }
    }

    @JvmOverloads
    fun viewFile(file: File, fallbackMimeType: String? = null, fileName: String?) {
        // The type is resolved from the file's own name first, so `fallbackMimeType` matters only
        // when the extension gives nothing.
        val actualMimeType = getMimeType(file, fallbackMimeType)

        // PDFs go to the in-app `PdfActivity` with a `file:` URI; every other type is handed to an
        // external app through a FileProvider URI.
        if (actualMimeType == "application/pdf") {
            val intent = Intent(activity, PdfActivity::class.java)
            intent.putExtra("INTENT_FILE_URL", file.toURI().toString())
            // A null or empty `fileName` makes the display name fall back to the cache file's
            // random name.
            intent.putExtra("INTENT_FILE_NAME", fileName.takeUnless { it.isNullOrEmpty() } ?: file.name)
            activity.startActivity(intent)
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(getExportedFileUri(file), actualMimeType)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // If no app handles ACTION_VIEW for this type, the intent is switched to ACTION_SEND,
            // and any failure to start it is only logged.
            if (getContext().packageManager.queryIntentActivities(intent, 0).size == 0) {
                intent.action = Intent.ACTION_SEND
            }

            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("FileViewHelper", e, "Failed to view file")
            }
        }
    }

    @JvmOverloads
    fun shareFile(file: File?, fallbackMimeType: String? = null) {
        // A null file is ignored without any feedback to the user.
        if (file == null) return

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = getMimeType(file, fallbackMimeType)

        intent.putExtra(Intent.EXTRA_STREAM, getExportedFileUri(file))
        val chooserIntent = Intent.createChooser(intent, null)
        // Read permission is granted to every app that can appear in the chooser, since a
        // FileProvider URI in `EXTRA_STREAM` is otherwise unreadable by the target app.
        val resInfoList: List<ResolveInfo> = getContext().packageManager!!
                .queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            getContext().grantUriPermission(packageName, getExportedFileUri(file), Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        // The chooser is started from the application context, which requires
        // `FLAG_ACTIVITY_NEW_TASK`.
        chooserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        getContext().startActivity(chooserIntent)
    }

    fun showDownloadInfo(downloadDestination: File, fileName: String, mimeType: String? = null) {
        if (downloadInfoContainer != null) {
            // The banner view is reused if one is already in the container; otherwise it is
            // inflated, labelled and added once, so repeated downloads update a single banner.
            val downloadInfoView = downloadInfoContainer.findViewById<View>(R.id.bottom_download_info) ?: activity.layoutInflater.inflate(R.layout.smartclient_bottom_download_info, downloadInfoContainer, false).apply {
                val openTextView = findViewById<TextView>(R.id.bottom_download_info_open)
                openTextView.text = TextStrings.FileViewHelper.openAttachment
                downloadInfoContainer.addView(this)
            }


            val fileNameTextView = downloadInfoView.findViewById<TextView>(R.id.bottom_download_info_fileName)
            val openTextView = downloadInfoView.findViewById<TextView>(R.id.bottom_download_info_open)
            val downloadDismiss = downloadInfoView.findViewById<IconView>(R.id.bottom_download_info_dismiss)
            // Transitions run on the banner's actual parent, which may differ from
            // `downloadInfoContainer` when an existing view was found deeper in its hierarchy.
            val transitionsContainer = downloadInfoView.parent as ViewGroup

            // One 500 ms slide-from-bottom transition is shared by showing, opening, dismissing
            // and the timed hide.
            val transition = Slide(Gravity.BOTTOM)
            transition.duration = 500
            transition.addTarget(downloadInfoView)


            fileNameTextView.text = fileName

            // Tapping Open views the cache copy, not the Downloads copy, and then slides the
            // banner away.
            openTextView.setOnClickListener {
                viewFile(downloadDestination, mimeType, fileName)
                TransitionManager.beginDelayedTransition(transitionsContainer, transition)
                downloadInfoView.visibility = View.GONE
            }

            downloadDismiss.setOnClickListener {
                TransitionManager.beginDelayedTransition(transitionsContainer, transition)
                downloadInfoView.visibility = View.GONE
            }

            // Hides the banner after 5 s; a new call replaces the hide still pending on this banner.
            (downloadInfoView.getTag(R.id.bottom_download_info) as? Runnable)?.let { downloadInfoView.removeCallbacks(it) }
            val hide = Runnable {
                TransitionManager.beginDelayedTransition(transitionsContainer, transition)
                downloadInfoView.visibility = View.GONE
            }
            // Storing the runnable in the view's tag is what lets the next call find and cancel
            // it.
            downloadInfoView.setTag(R.id.bottom_download_info, hide)
            downloadInfoView.postDelayed(hide, 5000)

            // The banner is shown last, after the listeners and the hide timer are in place.
            TransitionManager.beginDelayedTransition(transitionsContainer, transition)
            downloadInfoView.visibility = View.VISIBLE
        } else {
            Log.d("showDownloadInfo", "Dest: ${downloadDestination.toURI()}")
        }
    }

    internal fun decodeAndSaveBase64(base64String: String, downloadDestination: File): Boolean {
        try {
            // The leading "data:...," prefix is stripped first; a blank input is passed through
            // unchanged, and `getBase64Data` then removes any remaining header or query part.
            val base64BodyData = getBase64Data(if (base64String.isNotBlank()) base64String.replaceFirst("^(data:.+?,)".toRegex(), "") else base64String)
            // `NO_WRAP` expects the encoded text without line breaks; invalid base64 throws and is
            // caught below, returning false.
            val decodedBytes = Base64.decode(base64BodyData.toByteArray(StandardCharsets.UTF_8), Base64.NO_WRAP)
            val os = FileOutputStream(downloadDestination.absolutePath)
            // `use` closes the stream even if the write throws; any existing content of the
            // destination file is overwritten.
            os.use { it.write(decodedBytes) }

            return true
        } catch (e: Exception) {
            e.printStackTrace()
            // Any decode or write failure shows the download error toast in addition to returning
            // false, so callers do not need to report it again.
            Toast.makeText(activity, TextStrings.FileViewHelper.downloadError, Toast.LENGTH_LONG).show()
        }

        return false
    }

    private fun getMimeType(file: File, fallbackMimeType: String?): String? {
        var result: String? = null
        // Spaces are replaced because the extension lookup does not handle them, for example "my
        // file.pdf" becomes "my_file.pdf", which gives "pdf".
        val extension = MimeTypeMap.getFileExtensionFromUrl(file.name.replace(' ', '_'))

        extension?.let {
            result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
        }

        // When the extension is unknown, the content resolver is asked for the type of the `file:`
        // URI, and only then is the caller's fallback used.
        if (result == null) result = getContext().contentResolver.getType(Uri.fromFile(file))
        if (result == null) result = fallbackMimeType

        return result
    }

    private fun getExportedFileUri(file: File): Uri {
        // The authority is the package name plus ".provider"; `getUriForFile` throws if no
        // FileProvider with that authority covers the file's directory.
        return FileProvider.getUriForFile(
                getContext(),
                getContext().packageName + ".provider", file)
    }

    private fun getBase64Data(base64Data: String): String {
        var result = base64Data
        val mimeSeparatorIndex = result.lastIndexOf(",")
        if (mimeSeparatorIndex != -1) {
            result = result.substring(mimeSeparatorIndex + 1, result.length - 1)
        }
        // Anything from the first "?" onward is dropped, for example "QUJD?x=1" becomes "QUJD".
        val urlParametersIndex = result.indexOf("?")
        if (urlParametersIndex != -1) {
            result = result.substring(0, urlParametersIndex)
        }
        return result
    }

    /**
     * The application context is used for toasts, package queries and `startActivity`, so these
     * calls do not hold on to the activity.
     */
    internal fun getContext(): Context {
        return activity.applicationContext
    }

    internal fun getDownloadTask(): DownloadTask {
        // Each call creates a new task, so the callbacks set on it belong to one download only.
        val downloadTask = DownloadTask(getContext())
        downloadTask.onPreDownload = {
        }

        // Progress updates are posted to the main looper because they drive the wait cursor UI.
        downloadTask.onUpdateDownload = { progress ->
            Handler(Looper.getMainLooper()).post {
                SlitteActivity.instance?.let {
                    val dl = downloadTask
                    (it as BaseFragmentActivity).showWaitCursor(null, null, progress) {
                        dl.cancelDownload()
                    }
                }
            }
        }

        return downloadTask
    }

    companion object {
        /**
         * Copies a download from local cache to the `Downloads` folder.
         * As of Android 10 write access to the public folders is only available via the `MediaStore` API.
         * @return The URI of the created file in the downloads folder, or `null` upon failure.
         */
        @JvmStatic
        fun copyFileToDownloads(context: Context, downloadedFile: File, fileName: String, mimeType: String?): Uri? {
            val resolver = context.contentResolver
            return try {
                // From Android 10 on, a new Downloads entry is inserted through MediaStore with
                // the display name and an optional MIME type; an existing file with the same name
                // is not looked up.
                val downloadUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val contentValues = ContentValues().apply {
                        put(MediaStore.Downloads.DISPLAY_NAME, fileName)
                        if (!mimeType.isNullOrEmpty()) {
                            put(MediaStore.Downloads.MIME_TYPE, mimeType)
                        }
                    }
                    resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                } else {
                    // Below Android 10, the target is a plain file in the public Downloads folder,
                    // written through a FileProvider URI from this package's provider.
                    val authority = context.packageName + ".provider"
                    val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    val targetFile = File(downloadsDir, fileName)
                    // Names that resolve outside the Downloads folder are refused, for example
                    // "../notes.txt" fails this check and the method returns null.
                    if (!targetFile.canonicalPath.startsWith(downloadsDir.canonicalPath + File.separator)) {
                        return null
                    }
                    FileProvider.getUriForFile(context, authority, targetFile)
                }

                // `insert` can return null, in which case nothing is written and null is reported
                // as failure.
                if (downloadUri == null) {
                    return null
                }

                val outputStream: OutputStream? = resolver.openOutputStream(downloadUri)
                try {
                    // The file is copied in 1 KB chunks; `count` holds the bytes read on each
                    // pass, so a short final chunk is written at its exact length.
                    val data = ByteArray(1024)
                    BufferedInputStream(FileInputStream(downloadedFile.absoluteFile)).use { input ->
                        var count: Int
                        while (input.read(data, 0, 1024).also { count = it } != -1) {
                            outputStream?.write(data, 0, count)
                        }
                    }

                    outputStream?.flush()
                } finally {
                    // The output stream is closed in `finally` even when reading or writing
                    // throws; the exception then reaches the outer catch.
                    outputStream?.close()
                }

                downloadUri
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("FileViewHelper", e, "copyFileToDownloads")
                null
            }
        }
    }
}
