/*
 * Uploads a list of files and returns one status/data pair per file, in input order. Several files
 * are uploaded one at a time as async children that share one optional progress handler. A
 * cancelled flag, set by that handler's callback or by a CANCELLED result, cancels the running
 * upload and marks every later file CANCELLED.
 */
package com.Renrivo.android.slitte.privatechaynsspace

import com.Renrivo.android.slitte.privatechaynsspace.PrivateChaynsSpaceHelper.StatusTypes
import com.Renrivo.android.slitte.privatechaynsspace.models.ChaynsSpaceFileData
import com.Renrivo.android.slitte.privatechaynsspace.models.User
import com.Renrivo.android.slitte.privatechaynsspace.models.WaitCursorProgressHandler
import com.renrivo.javaLogger.Log
import java.io.File
import kotlin.properties.Delegates
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.supervisorScope

internal suspend fun PrivateChaynsSpaceHelper.uploadFilesScope(files: List<File>, showUploadProgress: Boolean, relativeRootPath: List<String>?, users: ArrayList<User>) = supervisorScope {
    val result = ArrayList<Pair<StatusTypes, ChaynsSpaceFileData?>>()
    try {
        val filesCount = files.size
        when {
            filesCount == 0 -> ArrayList<Pair<StatusTypes, ChaynsSpaceFileData?>>()
            filesCount == 1 -> {
                // Passes true for showUploadProgress whatever the argument is, and no shared
                // handler; if this throws, the catch below adds one ERROR entry.
                val singleUpload = uploadFile(files[0], true, relativeRootPath, null, users)
                ArrayList<Pair<StatusTypes, ChaynsSpaceFileData?>>().also { it.add(singleUpload) }
            }
            else -> {
                // Kept outside the loop so the cancelled observer can reach the upload that is in
                // flight.
                var currentUpload: Deferred<Pair<StatusTypes, ChaynsSpaceFileData?>>? = null
                // Cancels the running upload as soon as cancellation is requested
                var cancelled by Delegates.observable(false) { _, oldValue, newValue ->
                    if (newValue && oldValue != newValue) {
                        // Runs only when the flag turns from false to true; cancelling the
                        // Deferred makes await throw CancellationException.
                        currentUpload?.also { if (it.isActive) it.cancel() }
                    }
                }

                // Total bytes passed to the handler, for example files of 100, 200 and 700 bytes
                // give 1000.
                val totalFilesSize = files.sumOf { it.length() }
                val progressHandler = if (showUploadProgress) WaitCursorProgressHandler(context, totalFilesSize) { cancelled = true } else null

                for (file in files) {
                    if (cancelled) {
                        result.add(Pair(StatusTypes.CANCELLED, null))
                        continue
                    }

                    currentUpload = async { uploadFile(file, showUploadProgress, relativeRootPath, progressHandler, users) }
                    val uploadResult = try {
                        currentUpload!!.await()
                    } catch (e: CancellationException) {
                        // Rethrows if the enclosing scope itself is cancelled; otherwise only this
                        // child was cancelled, and the file counts as CANCELLED.
                        ensureActive()
                        Pair(StatusTypes.CANCELLED, null)
                    }
                    // A CANCELLED status returned by uploadFile also stops the remaining files.
                    if (uploadResult.first == StatusTypes.CANCELLED) cancelled = true
                    result.add(uploadResult)
                }
                result
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e(PrivateChaynsSpaceHelper.TAG, e, "upload files failed")
        // Files that were not uploaded are reported as errors
        result.addAll((result.size until files.size).map { Pair(StatusTypes.ERROR, null) })
        result
    }
}
