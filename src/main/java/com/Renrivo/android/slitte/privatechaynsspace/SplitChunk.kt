package com.Renrivo.android.slitte.privatechaynsspace

import java.nio.channels.FileChannel

/**
 * Split a chunk from the file channel and return the data chunk
 */
internal suspend fun PrivateChaynsSpaceHelper.splitChunk(
    fileChannel: FileChannel, index: Long, chunkCount: Long, byteRemainder: Long
) = fileChannel.getChunkAsByteArray(
    position = index * 10485760,
    // the last chunk only holds the remainder, unless the file size is an exact multiple of the chunk size
    size = if (index == (chunkCount - 1) && byteRemainder != 0L) byteRemainder.toInt() else 10485760
)
