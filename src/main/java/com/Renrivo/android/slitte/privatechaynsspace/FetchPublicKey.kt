/*
 * Returns the public key bytes that chaynsSpaceRequest fetches for model.
 */
package com.Renrivo.android.slitte.privatechaynsspace

internal suspend fun PrivateChaynsSpaceHelper.fetchPublicKey() : ByteArray {
    return chaynsSpaceRequest.getPublicKey(model)
}
