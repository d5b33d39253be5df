/*
 * Wraps a byte array as an OkHttp request body that streams out in about ten chunks. Each chunk is
 * flushed to the sink, and its byte count goes to an optional listener so upload progress can be
 * shown.
 */
package com.Renrivo.android.slitte.privatechaynsspace.models

import java.io.ByteArrayInputStream

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.internal.closeQuietly

import okio.BufferedSink
import okio.Source
import okio.source

class ProgressRequestBody(data: ByteArray, private val contentType: String, private val progressListener: ProgressListener?) : RequestBody() {

    private val data = ByteArrayInputStream(data)
    private val size = data.size.toLong()
    /**
     * A tenth of the length, at least 1: 25 bytes give 2-byte reads, and 5 bytes give 1-byte reads
     * rather than 0.
     */
    private val segmentSize = (this.size / 10).coerceAtLeast(1L)
    override fun contentLength(): Long = size
    override fun contentType(): MediaType? = contentType.toMediaTypeOrNull()

    override fun writeTo(sink: BufferedSink) {
        var source: Source? = null
        try {
            // Rewinds to the start, so a repeated writeTo sends the whole body again; closing a
            // ByteArrayInputStream does not prevent this.
            data.reset()
            source = data.source()
            var read: Long
            // Writes the body in segments of a tenth of its size and reports each one
            while (source.read(sink.buffer, segmentSize).also { read = it } != -1L) {
                // Flushing per chunk pushes the bytes out of the sink's buffer before the listener
                // hears of them.
                sink.flush()
                progressListener?.updateProgress(read)
            }
        } finally {
            source?.closeQuietly()
        }
    }
}
