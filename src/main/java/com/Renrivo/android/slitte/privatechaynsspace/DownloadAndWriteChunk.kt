/*
 * Runs one prepared HTTP call synchronously, decrypts the body with the given cipher and writes
 * the plaintext into the channel at the given offset. A failed status, an empty or unknown-length
 * body, or an exception while reading the body returns false; true means the bytes were written.
 */
package com.Renrivo.android.slitte.privatechaynsspace

import com.renrivo.javaLogger.Log

import java.net.SocketException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

import okhttp3.Call

internal suspend fun PrivateChaynsSpaceHelper.Companion.downloadAndWriteChunk(
    call: Call,
    cipher: TweetCipherHelper,
    encryptionVersion: Int,
    channel: FileChannel,
    position: Long
): Boolean {
    val downloadResponse = call.execute()
    if (!downloadResponse.isSuccessful) {
        Log.w(PrivateChaynsSpaceHelper.TAG, "Download file chunk failed (${downloadResponse.code})")
        downloadResponse.close()
        return false
    }
    val value: ByteArray
    try {
        // use closes the body on every path; a contentLength of 0 or -1 (unknown) gives null,
        // which the elvis turns into false.
        value = downloadResponse.body?.use {
            if (it.contentLength() > 0) {
                cipher.symmetricDecryption(it.bytes())
            } else {
                Log.w(PrivateChaynsSpaceHelper.TAG, "Download file chunk returned empty body (${downloadResponse.code})")
                null
            }
        } ?: return false
    } catch (ex: SocketException) {
        // Socket errors return false without a log entry.
        return false
    } catch (ex: Exception) {
        Log.w(PrivateChaynsSpaceHelper.TAG, ex, "Download file chunk failed (${downloadResponse.code})")
        return false
    }

    val buffer = ByteBuffer.wrap(
        if (encryptionVersion == 0)
            TweetCipherHelper.removeObfuscationBytes(value)
        else
            value
    )
    channel.write(buffer, position)
    return true
}
