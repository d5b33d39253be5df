/*
 * Reads up to size bytes at the given position into a fresh array, unread bytes staying zero; a
 * closed channel raises ChaynsSpaceException.
 */
package com.Renrivo.android.slitte.privatechaynsspace

import com.Renrivo.android.slitte.privatechaynsspace.models.ChaynsSpaceException

import java.nio.ByteBuffer
import java.nio.channels.FileChannel

internal suspend fun FileChannel.getChunkAsByteArray(size: Int, position: Long) : ByteArray {
    if(!isOpen) {
        throw ChaynsSpaceException("channel is not open")
    }
    val byteBuffer = ByteBuffer.allocate(size)
    read(byteBuffer, position)
    return byteBuffer.array()
}
