/*
 * Wraps one private key string, visible only inside this module.
 */
package com.Renrivo.android.slitte.privatechaynsspace.models

internal data class GetPrivateKeyResponse(
    val privateKey: String
)
