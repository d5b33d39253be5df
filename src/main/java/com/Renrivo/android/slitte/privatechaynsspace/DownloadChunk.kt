/*
 * Wraps one chunk download so that no more chunks run at once than the shared semaphore has
 * permits, blocking the thread until one is free. A shared cancelled flag turns errors into
 * CancellationException, and the chunk index fixes its byte offset in the output file.
 */
package com.Renrivo.android.slitte.privatechaynsspace

import com.Renrivo.android.slitte.privatechaynsspace.models.DownloadFileResponse

import java.nio.channels.FileChannel
import java.util.concurrent.CancellationException
import java.util.concurrent.Semaphore

import kotlin.properties.ReadWriteProperty

import okhttp3.Call

/**
 * Class that downloads a file chunk and writes it in a [java.nio.channels.FileChannel]
 */
internal class DownloadChunk(
    private val semaphore: Semaphore,
    private val call: Call,
    private val cipher: TweetCipherHelper,
    private val downloadData: DownloadFileResponse,
    private val channel: FileChannel,
    private val index: Int,
    cancelledDelegate: ReadWriteProperty<Any?, Boolean>
) {

    private val cancelled by cancelledDelegate

    suspend fun download(): Boolean {
        if(cancelled) {
            throw CancellationException("request has been canceled")
        }

        try {
            semaphore.acquire()
            // chunks are 10 MiB each
            val position = index * 10485760L
            return PrivateChaynsSpaceHelper.downloadAndWriteChunk(call, cipher, downloadData.encryptionVersion, channel, position)
        } catch (e: Exception) {
            // Once cancelled, any failure is reported as cancellation rather than its own cause.
            if(cancelled) {
                throw CancellationException("request has been canceled")
            }
            throw e
        } finally {
            semaphore.release()
        }
    }
}
