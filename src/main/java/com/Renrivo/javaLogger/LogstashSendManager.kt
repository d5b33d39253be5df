/*
 * Sends a log payload to the configured server by HTTP POST, optionally gzip-compressing it first,
 * and keeps undelivered payloads either as files in the buffer directory or, when that directory
 * is not marked writable, in a size-capped in-memory queue. sendToServer drives the flow:
 * compressData picks the bytes and their encoding, saveFile stores them before or after the
 * attempt, and on success the stored copy is deleted or dequeued. The queue and its byte counter
 * are public through offlineLogCache, removeOfflineLogCacheSize and resetOfflineLogCache, so every
 * removal from the queue must also lower the counter.
 */
package com.renrivo.javaLogger

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.zip.GZIPOutputStream

class LogstashSendManager(private val instance: LogstashLog, private val settings: LogstashSettingsBase) {
    /**
     * Starting at zero means the first queued save with fileBuffer enabled triggers a writability
     * recheck at once.
     */
    private var lastCheckDirectoryIsWritable: Long = 0
    /**
     * The cap is checked before adding, so the total can pass maxOfflineLogCacheSize by one
     * payload: cap 1000, total 900, adding 500 gives 1400.
     */
    private var offlineLogCacheSize = 0
    /**
     * Each entry is the pair from compressData: whether the bytes are gzip, and the bytes.
     */
    val offlineLogCache = ConcurrentLinkedQueue<Pair<Boolean, ByteArray>>()

    /**
     * Returns true only on HTTP 200; every other path returns false.
     */
    fun sendToServer(
            saveOnFail: Boolean,
            saveBeforeSend: Boolean,
            isCompressed: Boolean,
            data: ByteArray,
            maxWaitTimeS: Int
    ): Boolean {
        try {
            val sendTaskStartTime = System.currentTimeMillis()
            instance.debugPrint("SendTask start")
            val compressed = if (isCompressed) compressData(data) else Pair(false, data)
            val fileBuffer = if (saveBeforeSend) saveFile(compressed) else null
            // saveFile returns null both when it queued the pair and when it stored nothing, so
            // the queue is checked for this same pair object; Pair equality compares the ByteArray
            // by identity.
            val cachedBeforeSend = saveBeforeSend && fileBuffer == null && offlineLogCache.contains(compressed)
            try {
                val conn = URL(settings.serverUri.toString()).openConnection() as HttpURLConnection
                conn.doOutput = true
                conn.requestMethod = "POST"
                // The exact byte count must be given here; writing a different amount makes the
                // stream throw.
                conn.setFixedLengthStreamingMode(compressed.second.size)
                conn.setRequestProperty("User-Agent", settings.userAgent)
                conn.setRequestProperty("Authorization", settings.authorizationHeader)
                conn.setRequestProperty("Content-Type", "application/json")
                if (compressed.first)
                    conn.setRequestProperty("Content-Encoding", "gzip")
                conn.connectTimeout = 15000
                // A maxWaitTimeS of 0 gives a read timeout of zero, which HttpURLConnection treats
                // as infinite.
                conn.readTimeout = maxWaitTimeS * 1000
                conn.connect()
                conn.outputStream.use {
                    it.write(compressed.second)
                }
                try {
                    val responseTime = System.currentTimeMillis() - sendTaskStartTime
                    if (conn.responseCode != 200) {
                        System.err.println(
                                "LogstashLog send log failed - statusCode: " + conn.responseCode +
                                        " (" + conn.responseMessage + ") - time: " + responseTime + " ms"
                        )
                        // Stores only if the payload was not already stored before sending, so it
                        // is never kept twice.
                        if (saveOnFail && fileBuffer == null && !cachedBeforeSend) {
                            saveFile(compressed)
                        }
                    } else {
                        instance.debugPrint(
                                "LogstashLog send log success - time: " + responseTime + " ms"
                        )
                        if (saveBeforeSend && fileBuffer != null) {
                            try {
                                // The length is read before deletion so the directory size
                                // accounting can be lowered by it.
                                val size = fileBuffer.length()
                                fileBuffer.delete()
                                instance.offlineLogDir?.reduceDirSize(size)
                            } catch (ex: Exception) {
                                System.err.println("Deleting file buffer failed:\n " + ex.printStackTrace())
                            }
                        }
                        // remove is true only if the pair is still queued, so the counter drops
                        // only when this call took it out.
                        if (cachedBeforeSend && offlineLogCache.remove(compressed)) {
                            removeOfflineLogCacheSize(compressed.second)
                        }
                        instance.debugPrint("SendTask finished (true) - time: " + (System.currentTimeMillis() - sendTaskStartTime) + ") ms")
                        return true
                    }
                } finally {
                    try {
                        // For error statuses inputStream throws, and the error stream is closed
                        // instead.
                        conn.inputStream.close()
                    } catch (ex: Exception) {
                        conn.errorStream?.close()
                    }
                    conn.disconnect()
                }
            } catch (ex: Exception) {
                System.err.println("LogstashLog send log failed with exception: \"" + ex.message + "\"")
                if (saveOnFail && fileBuffer == null && !cachedBeforeSend) {
                    saveFile(compressed)
                }
            }
            // Reached after a non-200 status or a send exception.
            instance.debugPrint("SendTask finished (false) - time: " + (System.currentTimeMillis() - sendTaskStartTime) + ") ms")
        } catch (ex: Exception) {
            ex.printStackTrace()
            System.err.println("LogstashLog unexpected error")
        }
        return false
    }

    /**
     * @return Pair(success, bytearray)
     */
    private fun compressData(data: ByteArray): Pair<Boolean, ByteArray> {
        try {
            ByteArrayOutputStream(data.size).use { bytes ->
                GZIPOutputStream(bytes).use {
                    it.write(data)
                }
                return Pair(true, bytes.toByteArray()) // success, data
            }
        } catch (e: Exception) {
            System.err.println(e.message)
        }
        // On failure the original bytes are returned with false, so no Content-Encoding header is
        // sent.
        return Pair(false, data)
    }

    private fun saveFile(data: Pair<Boolean, ByteArray>): File? {
        // A null or false flag counts as not writable and routes the payload to the queue.
        if (settings.fileBufferWritable != true) {
            // A maxOfflineLogCacheSize of zero or less turns the queue off.
            if (settings.maxOfflineLogCacheSize > 0 && offlineLogCacheSize < settings.maxOfflineLogCacheSize) {
                offlineLogCache.add(data)
                offlineLogCacheSize += data.second.size

                // Check if we can write to the fileBuffer explicit every 10 Minutes.
                if (settings.fileBuffer && System.currentTimeMillis() - lastCheckDirectoryIsWritable >= 600_000) {
                    lastCheckDirectoryIsWritable = System.currentTimeMillis()
                    settings.updateIsDirectoryWritable()
                }
            }
            // Returns null even after queuing; sendToServer detects that case with contains.
            return null
        } else if (!settings.fileBuffer) {
            return null
        }
        instance.debugPrint("saveFile")
        try {
            val ts = System.currentTimeMillis()
            val fileExt = if (data.first) "gz" else "log"
            val rnd = Random()
            var fname: File
            // createNewFile is false when the name exists, so the loop retries with a new suffix
            // from 0 to 1023 at the same timestamp.
            do {
                fname = File(settings.fileBufferLocation, "tmp_" + ts+ "-" + rnd.nextInt(1024) + "." + fileExt)
            } while (!fname.createNewFile())
            fname.writeBytes(data.second)
            // Keeps the directory size accounting in step with the written file.
            instance.offlineLogDir?.increaseDirSize(fname.length())
            return fname
        } catch (ex: Exception) {
            System.err.println("LogstashLog save file failed with exception: " + ex.message)
            System.err.println(ex.message)
        }
        return null
    }

    /**
     * Callers that take entries out of offlineLogCache must call this with the removed bytes.
     */
    fun removeOfflineLogCacheSize(data: ByteArray) {
        offlineLogCacheSize -= data.size
    }

    /**
     * Clearing the queue and zeroing its counter together keeps the cap check right.
     */
    fun resetOfflineLogCache() {
        offlineLogCache.clear()
        offlineLogCacheSize = 0
    }
}
