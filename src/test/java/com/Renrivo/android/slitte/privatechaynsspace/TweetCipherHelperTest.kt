/*
 * Checks TweetCipherHelper's two layers. A file's chunks are encrypted symmetrically under a file
 * key, and that key is sealed with the space's public key so that only the matching secret key
 * opens it. A wrong key at either layer must raise ChaynsSpaceInvalidDataException. A static
 * helper strips the header of version-zero chunks.
 */
package com.Renrivo.android.slitte.privatechaynsspace

import com.Renrivo.android.slitte.privatechaynsspace.models.ChaynsSpaceInvalidDataException
import com.iwebpp.crypto.TweetNaclFast
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Test

/**
 * The private space's encryption: a file's chunks under its own key, the key sealed for the space's key pair.
 */
class TweetCipherHelperTest {

    @Test
    fun aChunkEncryptedOnUploadOpensWithTheKeyUnsealedOnDownload() = runBlocking {
        val space = TweetNaclFast.Box.keyPair()
        // Only the public key is given, so this helper encrypts with a file key of its own and
        // seals that key for the space.
        val upload = TweetCipherHelper(publicKey = space.publicKey)
        val chunk = ByteArray(1000) { it.toByte() }
        val encryptedChunk = upload.symmetricEncryption(chunk)
        val sealedKey = upload.sealedEncryption(upload.fileKey)

        // The downloading side has only the secret key; the file key it unseals then builds a new
        // helper that decrypts the chunk.
        val fileKey = TweetCipherHelper(privateKey = space.secretKey).sealedDecryption(sealedKey)
        assertArrayEquals(chunk, TweetCipherHelper(fileKey).symmetricDecryption(encryptedChunk))
    }

    @Test(expected = ChaynsSpaceInvalidDataException::class)
    fun anotherFileKeyDoesNotOpenAChunk() = runBlocking<Unit> {
        // Each helper created without a key uses its own file key, so the second one cannot open
        // what the first one encrypted.
        TweetCipherHelper().symmetricDecryption(TweetCipherHelper().symmetricEncryption(byteArrayOf(1, 2, 3)))
    }

    @Test(expected = ChaynsSpaceInvalidDataException::class)
    fun anotherSpaceDoesNotUnsealTheFileKey() = runBlocking<Unit> {
        // The content sealed here does not matter; the secret key used below comes from a
        // different pair than the public key that sealed it.
        val sealedKey = TweetCipherHelper(publicKey = TweetNaclFast.Box.keyPair().publicKey).sealedEncryption(ByteArray(32))
        TweetCipherHelper(privateKey = TweetNaclFast.Box.keyPair().secretKey).sealedDecryption(sealedKey)
    }

    @Test
    fun versionZeroChunksLoseTheirObfuscationHeader() {
        // 3 * 4 = 12 padding bytes after the two header bytes
        val chunk = byteArrayOf(3, 4) + ByteArray(12) { 9 } + byteArrayOf(7, 8)
        assertArrayEquals(byteArrayOf(7, 8), TweetCipherHelper.removeObfuscationBytes(chunk))
    }
}
