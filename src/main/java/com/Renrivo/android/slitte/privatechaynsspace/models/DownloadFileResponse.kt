/*
 * Carries what a file download needs: its URL, encrypted symmetric key, metadata, encryption
 * version and size.
 */
package com.Renrivo.android.slitte.privatechaynsspace.models

import java.util.ArrayList

internal data class DownloadFileResponse(
    val downloadUrl: String,
    val encryptedSymmetricKey: String,
    val metadata: ArrayList<ChaynsSpaceMetadata>,
    val encryptionVersion: Int,
    val size: Long
)
