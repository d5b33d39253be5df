/*
 * Holds a private and public key as raw byte arrays. Equality and hashing are redefined so that
 * two pairs with the same bytes are treated as equal.
 */
package com.Renrivo.android.slitte.privatechaynsspace.models

data class KeyPair(val privateKey: ByteArray, val publicKey: ByteArray) {

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as KeyPair

        if (!privateKey.contentEquals(other.privateKey)) return false
        if (!publicKey.contentEquals(other.publicKey)) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash is built from the array contents, so equal pairs also hash alike.
        var result = privateKey.contentHashCode()
        result = 31 * result + publicKey.contentHashCode()
        return result
    }
}
