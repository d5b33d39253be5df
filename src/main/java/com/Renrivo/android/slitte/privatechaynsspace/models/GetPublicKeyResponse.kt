/*
 * Wraps one public key string, visible only inside this module.
 */
package com.Renrivo.android.slitte.privatechaynsspace.models

internal data class GetPublicKeyResponse(
    val publicKey: String
)
