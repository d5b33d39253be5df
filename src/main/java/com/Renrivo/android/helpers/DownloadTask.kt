/*
 * Runs one HTTP GET on a new thread through the shared OkHttp client and streams the body into the
 * target file in 8 KB chunks. startDownload calls onPreDownload on the caller's thread before the
 * worker starts. cancelDownload works in two ways: it sets a flag that the loop checks before each
 * read, and it cancels the call in flight, which also ends a read that is blocked. Any exception,
 * including a cancel, becomes message text for onPostDownload.
 */
package com.Renrivo.android.helpers

import android.content.Context
import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads one URL into a file on a worker thread. onUpdateDownload gets the progress in percent (worker thread);
 * onPostDownload runs on the main thread with null on success, else the error text.
 */
class DownloadTask(context: Context) {
    var onPreDownload: (() -> Unit)? = null
    var onUpdateDownload: ((Int) -> Unit)? = null
    var onPostDownload: ((String?) -> Unit)? = null

    /**
     * Volatile because cancelDownload writes it on another thread than the worker that reads it.
     * Nothing sets it back to false, so after a cancel every later download on this instance fails
     * with "cancelled".
     */
    @Volatile
    var isCancelled = false
        private set

    @Volatile
    private var call: Call? = null

    fun startDownload(url: String, path: String) {
        onPreDownload?.invoke()
        Thread {
            val error = try {
                download(url, File(path))
                null
            } catch (e: Exception) {
                e.message ?: e.toString()
            }
            Handler(Looper.getMainLooper()).post { onPostDownload?.invoke(error) }
        }.start()
    }

    fun cancelDownload() {
        isCancelled = true
        call?.cancel()
    }

    private fun download(url: String, target: File) {
        val newCall = OkHttpClientHelper.getCertificateClient().newCall(Request.Builder().url(url).build())
        // Stored before execute so that cancelDownload can abort a request that is still
        // connecting or blocked on a read.
        call = newCall
        newCall.execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val body = response.body ?: throw IOException("empty response")
            val total = body.contentLength()
            var done = 0L
            var lastPercent = -1
            body.byteStream().use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        if (isCancelled) throw IOException("cancelled")
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        // The share of a known length: 4096 of 16384 bytes gives 25. When the
                        // length is unknown, contentLength is -1 and the percent stays 0.
                        val percent = if (total > 0) (done * 100 / total).toInt() else 0
                        // Reports only when the whole percent changes, so callbacks come once per
                        // new value and not once per chunk.
                        if (percent != lastPercent) {
                            lastPercent = percent
                            onUpdateDownload?.invoke(percent)
                        }
                    }
                }
            }
        }
    }
}
