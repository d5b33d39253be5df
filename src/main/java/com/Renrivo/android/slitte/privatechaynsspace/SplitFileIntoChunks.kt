/*
 * Reads a file as 10485760-byte chunks, running one async splitChunk per index on the same
 * FileChannel. awaitAll returns the chunks in index order, before use closes the stream.
 */
package com.Renrivo.android.slitte.privatechaynsspace

import java.io.File
import java.io.FileInputStream
import kotlin.math.ceil
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 *  Split the data into chunks not greater than 10485760 bytes
 */
suspend fun PrivateChaynsSpaceHelper.splitFileIntoChunks(file: File): List<ByteArray> =
    coroutineScope {
        FileInputStream(file).use {
            val fileChannel = it.channel
            val fileSizeInByte = fileChannel.size()

            // Example: 25165824 bytes gives chunkCount 3 and byteRemainder 4194304, so the last
            // chunk is 4194304 bytes; an empty file gives no chunks.
            val chunkCount = ceil(fileSizeInByte / 10485760.0).toLong()
            val byteRemainder = fileSizeInByte % 10485760

            (0 until chunkCount).map { index ->
                async {
                    splitChunk(
                        fileChannel,
                        index,
                        chunkCount,
                        byteRemainder
                    )
                }
            }.awaitAll()
        }
    }
