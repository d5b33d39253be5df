package com.Renrivo.android.slitte.privatechaynsspace.models

/**
 * [ChaynsSpaceMetadata] describes additional information about an user file
 *
 * @param key of the metadata that describes the content
 * @param value of [key]
 * @param isEncrypted whether the value is encrypted
 */
data class ChaynsSpaceMetadata(val key: String, val value: String, val isEncrypted: Boolean)
