/*
 * Uploads and downloads private-space files through ChaynsSpaceRequest and encrypts or decrypts
 * them chunk by chunk with TweetCipherHelper. Both paths run on the IO dispatcher and add each
 * OkHttp Call they start to a list that they share with a CancelOnChange delegate; the wait
 * cursor's cancel action gets the same delegate. Any exception becomes a (status, value) pair
 * instead of being thrown. The upload seals a new file key with the space's public key before it
 * sends the chunks in parallel. The download checks the private key against the public key,
 * unseals the file key and writes the decrypted chunks into a cache file.
 */
package com.Renrivo.android.slitte.privatechaynsspace

import android.net.Uri
import android.webkit.MimeTypeMap
import com.Renrivo.android.extensions.requestStoragePermission
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.privatechaynsspace.models.ChaynsSpaceFileData
import com.Renrivo.android.slitte.privatechaynsspace.models.ChaynsSpaceInvalidDataException
import com.Renrivo.android.slitte.privatechaynsspace.models.ChaynsSpaceRequestException
import com.Renrivo.android.slitte.privatechaynsspace.models.DownloadFileInfo
import com.Renrivo.android.slitte.privatechaynsspace.models.GetSignedUploadUrlRequest
import com.Renrivo.android.slitte.privatechaynsspace.models.ProgressListener
import com.Renrivo.android.slitte.privatechaynsspace.models.ProgressRequestBody
import com.Renrivo.android.slitte.privatechaynsspace.models.UrlTypeModel
import com.Renrivo.android.slitte.privatechaynsspace.models.User
import com.Renrivo.android.slitte.privatechaynsspace.models.WaitCursorProgressHandler
import com.renrivo.javaLogger.Log
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.CancellationException
import java.util.concurrent.Semaphore
import kotlin.coroutines.suspendCoroutine
import kotlin.math.ceil
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.Call

/**
 * Files in the user's private space: end-to-end encrypted with TweetNaCl. A file gets a random key;
 * its chunks of 10 MiB are encrypted with it (SecretBox), the key itself with the public key of
 * the space (sealed box), so only the private key of the space opens it again.
 *
 * [model] names a space other than the user's own (site, group or thread).
 */
class PrivateChaynsSpaceHelper(
    val context: BaseFragmentActivity,
    token: String,
    private val personId: String,
    internal val model: UrlTypeModel? = null,
    useDev: Boolean = false
) {
    /**
     * CANCELLED is chosen when the shared cancel flag is set, or, for downloads, also on a
     * CancellationException; ERROR covers any other failure and is logged.
     */
    enum class StatusTypes { SUCCESS, CANCELLED, ERROR }

    /**
     * Used by both paths; token and useDev set the bearer token and the server for every key and
     * file request.
     */
    internal val chaynsSpaceRequest = ChaynsSpaceRequest(token, useDev)

    /**
     * Uploads [file] into the folder [relativeRootPath] for [users]. Progress goes to
     * [customProgressListener], else, with [showUploadProgress], to the activity's wait cursor,
     * whose cancel button cancels the upload.
     */
    suspend fun uploadFile(
        file: File,
        showUploadProgress: Boolean,
        relativeRootPath: List<String>?,
        customProgressListener: ProgressListener? = null,
        users: ArrayList<User> = arrayListOf(User(personId))
    ): Pair<StatusTypes, ChaynsSpaceFileData?> = uploadFileScope(file, relativeRootPath, users, showUploadProgress, customProgressListener)

    /**
     * No exception reaches the caller: each failure becomes a CANCELLED or ERROR pair, and the
     * wait cursor is hidden on every path.
     */
    internal suspend fun uploadFileBody(
        file: File,
        relativeRootPath: List<String>?,
        users: ArrayList<User>,
        showUploadProgress: Boolean,
        customProgressListener: ProgressListener?
    ): Pair<StatusTypes, ChaynsSpaceFileData?> = withContext(Dispatchers.IO) {
        // Each chunk call is added here before it runs, so the cancel delegate and CancelCalls
        // both work on this one list.
        val calls = ArrayList<Call>()
        // The upload gives the delegate an empty deferred list; only the call list gets content.
        val cancelledDelegate = CancelOnChange(false, calls, ArrayList())
        val cancelled by cancelledDelegate
        // A custom listener takes precedence, so the wait cursor exists only without one and with
        // showUploadProgress. Its total is the file's length in bytes.
        val waitCursor = if (customProgressListener == null && showUploadProgress) WaitCursorProgressHandler(context, file.length(), CancelDownloadAction(cancelledDelegate)) else null
        try {
            // The space's public key goes into a new helper. Its fileKey is sealed with that key,
            // and only this sealed copy, as base64, goes to the server.
            val cipher = TweetCipherHelper(publicKey = fetchPublicKey())
            val request = GetSignedUploadUrlRequest.getModel(personId, file, relativeRootPath, cipher.sealedEncryption(cipher.fileKey).toBase64(), null, users)
            // The answer carries the fileId and the signed uploadUrl that every chunk is sent to.
            val signedUpload = chaynsSpaceRequest.getSignedUploadUrl(request)
            val chunks = splitFileIntoChunks(file)
            // coroutineScope waits for every chunk job; if one throws, the scope cancels the
            // others and rethrows into the catch below.
            coroutineScope {
                // Each chunk is encrypted and its call is built on this coroutine before its own
                // async starts, and chunk n is sent as ?chunk=n.
                chunks.mapIndexed { index, chunk ->
                    val body = ProgressRequestBody(cipher.symmetricEncryption(chunk), "application/octet-stream", customProgressListener ?: waitCursor)
                    val call = chaynsSpaceRequest.chunkCall(signedUpload.uploadUrl, index, body).also { calls.add(it) }
                    async {
                        // execute blocks an IO thread. An answer that is not successful throws,
                        // and that fails the whole upload.
                        call.execute().use { if (!it.isSuccessful) throw ChaynsSpaceRequestException("upload of chunk $index failed (${it.code})") }
                    }.apply { invokeOnCompletion(CancelCalls(calls)) }
                }.awaitAll()
            }
            // the first metadata entry is the content type
            Pair(StatusTypes.SUCCESS, ChaynsSpaceFileData(signedUpload.fileId, request.metadata[0].value, file.name, file.length()))
        } catch (e: Exception) {
            // A failure after cancel was pressed counts as cancelled and is not logged.
            if (cancelled) {
                Pair(StatusTypes.CANCELLED, null)
            } else {
                Log.e(TAG, e, "upload file failed")
                Pair(StatusTypes.ERROR, null)
            }
        } finally {
            // Hiding runs on the main thread after success, failure or cancel alike.
            if (waitCursor != null) withContext(Dispatchers.Main) { context.hideWaitCursor() }
        }
    }

    /**
     * Downloads and decrypts the file [fileId] into the app's cache and returns it; unless it is
     * to be opened, a copy goes to the Downloads folder.
     */
    suspend fun downloadFile(fileId: String, showProgress: Boolean, open: Boolean): Pair<StatusTypes, File?> = withContext(Dispatchers.IO) {
        // Unlike the upload, the download gives the delegate both its calls and its deferreds.
        val calls = ArrayList<Call>()
        val deferreds = ArrayList<Deferred<Any>>()
        val cancelledDelegate = CancelOnChange(false, calls, deferreds)
        val cancelled by cancelledDelegate
        var waitCursor: WaitCursorProgressHandler? = null
        try {
            val info = chaynsSpaceRequest.getDownloadInfo(fileId)
            // The cursor is made only after the info call because its total is info.size, so a
            // failing info call shows no cursor.
            if (showProgress) waitCursor = WaitCursorProgressHandler(context, info.size, CancelDownloadAction(cancelledDelegate))
            val privateKey = fetchPrivateKey()
            // A private key that does not pair with the public key could not unseal the file key,
            // so the download stops here with ERROR.
            if (!TweetCipherHelper.validatePrivateKey(privateKey, fetchPublicKey())) {
                throw ChaynsSpaceInvalidDataException("private key does not match the public key")
            }
            // The file key was sealed with the public key at upload. Unsealing it with the private
            // key gives the SecretBox key for every chunk.
            val fileKey = TweetCipherHelper(privateKey = privateKey).sealedDecryption(info.encryptedSymmetricKey.toByteArray().fromBase64())
            val cipher = TweetCipherHelper(fileKey)
            // Missing metadata falls back to a generic type and to the fileId as name.
            // File(...).name drops directory parts, so "a/b.pdf" becomes "b.pdf".
            val mimeType = info.metadata.firstOrNull { it.key == "contentType" }?.value ?: "application/octet-stream"
            val fileName = File(info.metadata.firstOrNull { it.key == "fileName" }?.value ?: fileId).name
            // The extension comes from the MIME type, else from the name, so application/pdf gives
            // pdf.
            val fileInfo = DownloadFileInfo(fileName, MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: File(fileName).extension, mimeType)

            // The external cache is preferred, and a cached file with the same name is
            // overwritten.
            val file = File(context.externalCacheDir ?: context.cacheDir, fileInfo.fileName)
            // Chunks are 10 MiB of plaintext. For example, 25000000 bytes / 10485760 ≈ 2.38 rounds
            // up to 3 chunks, and size 0 gives no chunks and an empty file.
            val chunkCount = ceil(info.size / 10485760.0).toInt()
            // One semaphore with three permits is shared by every DownloadChunk of this file.
            val semaphore = Semaphore(3)
            RandomAccessFile(file, "rw").use { raf ->
                raf.setLength(0)
                coroutineScope {
                    for (index in 0 until chunkCount) {
                        // The call is listed before its async starts, so a cancel also reaches
                        // calls that have not yet run.
                        val call = chaynsSpaceRequest.chunkCall(info.downloadUrl, index).also { calls.add(it) }
                        val chunk = DownloadChunk(semaphore, call, cipher, info, raf.channel, index, cancelledDelegate)
                        deferreds.add(async {
                            chunk.download().also {
                                if (!it) throw ChaynsSpaceRequestException("download of chunk $index failed")
                                // Progress grows by the chunk's plaintext size. With 25000000
                                // bytes, chunks 0 and 1 add 10485760 each and chunk 2 adds
                                // 25000000 − 20971520 = 4028480.
                                waitCursor?.updateProgress(minOf(10485760L, info.size - index * 10485760L))
                            }
                        }.apply { invokeOnCompletion(CancelCalls(calls)) })
                    }
                    // A failing chunk makes the scope cancel the rest and rethrow its exception.
                    deferreds.awaitAll()
                }
            }
            if (!open) {
                // This suspends until WriteToDownloadDirPermissionCallback resumes the
                // continuation, after a storage permission request made on the UI thread.
                suspendCoroutine<Uri?> { continuation ->
                    context.runOnUiThread {
                        context.requestStoragePermission(WriteToDownloadDirPermissionCallback(continuation, this@PrivateChaynsSpaceHelper, file, fileInfo.fileName, fileInfo.mimeType))
                    }
                }
            }
            // The cache file is returned whether or not a Downloads copy was made.
            Pair(StatusTypes.SUCCESS, file)
        } catch (e: Exception) {
            // The coroutine cancellation of a chunk job arrives as this exception type, so it
            // counts as cancelled even when the flag is not set.
            if (cancelled || e is CancellationException) {
                Pair(StatusTypes.CANCELLED, null)
            } else {
                Log.e(TAG, e, "download file failed")
                Pair(StatusTypes.ERROR, null)
            }
        } finally {
            if (waitCursor != null) withContext(Dispatchers.Main) { context.hideWaitCursor() }
        }
    }

    companion object {
        /**
         * The class's full name serves as the log tag for both paths.
         */
        val TAG: String = PrivateChaynsSpaceHelper::class.java.name
    }
}
