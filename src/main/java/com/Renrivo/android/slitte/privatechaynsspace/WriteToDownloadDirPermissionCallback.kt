/*
 * Resumes a suspended coroutine with the result of a write-permission request: if granted, it
 * copies the file into the Downloads directory under the given name and MIME type and resumes with
 * the resulting Uri; otherwise it logs a warning and resumes with a CancellationException.
 */
package com.Renrivo.android.slitte.privatechaynsspace

import android.net.Uri
import com.Renrivo.android.helpers.FileViewHelper
import com.renrivo.javaLogger.Log
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation

internal class WriteToDownloadDirPermissionCallback(private val continuation: Continuation<Uri?>, private val helper: PrivateChaynsSpaceHelper, private val file: File, private val fileName: String, private val mimeType: String) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
     if (granted){
         continuation.resumeWith(Result.success(FileViewHelper.copyFileToDownloads(helper.context, file, fileName, mimeType)))
     }
        else {
            Log.w(PrivateChaynsSpaceHelper.TAG, "getDownloadDir: permission not granted")
         continuation.resumeWith(Result.failure(CancellationException("permission not granted")))
     }
    }

}
