/*
 * Pairs a user with an encrypted symmetric key and an optional path list.
 */
package com.Renrivo.android.slitte.privatechaynsspace.models

data class UserWithKey(
    val user: User,
    val encryptedSymmetricKey: String,
    val path: List<String>?
)
