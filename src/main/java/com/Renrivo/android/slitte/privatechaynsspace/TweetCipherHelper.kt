/*
 * Encrypts and decrypts byte arrays with TweetNaclFast, either symmetrically under one 32-byte
 * file key or by sealing to a public key and opening with the matching private key. Each suspend
 * method runs its work on Dispatchers.Default and rethrows any failure as
 * ChaynsSpaceInvalidDataException. The companion holds stateless helpers for stripping a leading
 * header and checking that a private key matches a public key.
 */
package com.Renrivo.android.slitte.privatechaynsspace

import com.Renrivo.android.slitte.privatechaynsspace.models.ChaynsSpaceInvalidDataException
import com.iwebpp.crypto.TweetNaclFast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TweetCipherHelper(
    fileKey: ByteArray? = null,
    val publicKey: ByteArray? = null,
    val privateKey: ByteArray? = null
) {
    var fileKey: ByteArray

    init {
        // a random key is generated when none is given
        this.fileKey = fileKey ?: TweetNaclFast.randombytes(32)
    }
    companion object {
        private val TAG = TweetCipherHelper::class.java.name

        /**
         * Drops a leading header two bytes longer than the product of the first two bytes read as
         * unsigned; for example, 3 and 4 give 12, so the result starts at index 14.
         */
        fun removeObfuscationBytes(arr: ByteArray): ByteArray {
            val factor = arr[0].toUByte().toUInt() * arr[1].toUByte().toUInt()
            val tmp = ByteArray(arr.size - (2 + factor.toInt()))
            System.arraycopy(arr, 2 + factor.toInt(), tmp, 0, tmp.size)
            return tmp
        }

        fun validatePrivateKey(privateKey: ByteArray, publicKey: ByteArray): Boolean {
            // Derives the public half from the secret key, so true means the two keys form one box
            // key pair.
            val derivedPubKey = TweetNaclFast.Box.keyPair_fromSecretKey(privateKey)
            return derivedPubKey.publicKey.contentEquals(publicKey)
        }

    }

    suspend fun symmetricEncryption(data: ByteArray): ByteArray {
        try {
            return withContext(Dispatchers.Default) {
                // A fresh random nonce per call is put in front of the output so decryption can
                // read it back.
                val nonce = TweetNaclFast.makeSecretBoxNonce()
                val box = TweetNaclFast.SecretBox(fileKey).box(data, nonce)
                nonce!! + box
            }
        } catch (e: Exception) {
            throw ChaynsSpaceInvalidDataException("symmetric encryption failed", e)
        }
    }

    suspend fun symmetricDecryption(data: ByteArray): ByteArray {
        try {
            return withContext(Dispatchers.Default) {
                val nonce = data.copyOfRange(0, TweetNaclFast.SecretBox.nonceLength)
                val box = data.copyOfRange(TweetNaclFast.SecretBox.nonceLength, data.size)
                // open yields null when the data fails authentication; the !! below then throws,
                // and the catch turns that into ChaynsSpaceInvalidDataException.
                TweetNaclFast.SecretBox(fileKey).open(box, nonce)
            }!!
        } catch (e: Exception) {
            throw ChaynsSpaceInvalidDataException("symmetric decryption failed", e)
        }
    }

    suspend fun sealedEncryption(data: ByteArray): ByteArray {
        try {
            return withContext(Dispatchers.Default) {
                if (publicKey == null || publicKey.size != 32) {
                    throw ChaynsSpaceInvalidDataException("sealedEncryption: public key is invalid")
                }
                val nonce = TweetNaclFast.makeBoxNonce()
                // A new key pair for each call; its public key is written into the output so the
                // receiver can open the box with only its own private key. The output is the
                // nonce, then that public key, then the box.
                val kp = TweetNaclFast.Box.keyPair()
                val result = nonce!! + kp.publicKey

                val box = TweetNaclFast.Box(publicKey, kp.secretKey).box(data, nonce)
                result + box
            }
        } catch (e: Exception) {
            throw ChaynsSpaceInvalidDataException("sealed encryption failed", e)
        }
    }

    suspend fun sealedDecryption(data: ByteArray): ByteArray {
        try {
            return withContext(Dispatchers.Default) {
                if (privateKey == null || privateKey.size != 32) {
                    throw ChaynsSpaceInvalidDataException("sealedEncryption: public key is invalid")
                }
                // Splits the input back into nonce, sender public key and box, in the order
                // sealedEncryption writes them.
                val nonce = data.copyOfRange(0, TweetNaclFast.Box.nonceLength)
                val remainingData = data.copyOfRange(TweetNaclFast.Box.nonceLength, data.size)
                val userPub = remainingData.copyOfRange(0, TweetNaclFast.Box.publicKeyLength)
                val box =
                    remainingData.copyOfRange(TweetNaclFast.Box.publicKeyLength, remainingData.size)
                TweetNaclFast.Box(userPub, privateKey).open(box, nonce)
            }!!
        } catch (e: Exception) {
            throw ChaynsSpaceInvalidDataException("sealed decryption failed", e)
        }
    }

}
