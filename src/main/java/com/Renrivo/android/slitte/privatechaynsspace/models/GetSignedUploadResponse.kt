/*
 * Pairs an upload URL with a file id, both plain strings.
 */
package com.Renrivo.android.slitte.privatechaynsspace.models

internal data class GetSignedUploadResponse(
    val uploadUrl: String,
    val fileId: String
)
