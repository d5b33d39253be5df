/*
 * Returns the private key bytes that chaynsSpaceRequest fetches for model.
 */
package com.Renrivo.android.slitte.privatechaynsspace

internal suspend fun PrivateChaynsSpaceHelper.fetchPrivateKey() : ByteArray {
    return chaynsSpaceRequest.getPrivateKey(model)
}
