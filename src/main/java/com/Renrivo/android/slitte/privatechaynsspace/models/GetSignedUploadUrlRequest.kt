/*
 * Holds an upload's size, owner, metadata and keyed users; encryptionVersion defaults to 1 when
 * omitted.
 */
package com.Renrivo.android.slitte.privatechaynsspace.models

import java.util.ArrayList

internal data class GetSignedUploadUrlRequest(
    val size: Long,
    val owner: User,
    val metadata: ArrayList<ChaynsSpaceMetadata>,
    val users: ArrayList<UserWithKey>,
    val encryptionVersion: Int = 1
) {
    /**
     * Empty, but lets extension functions attach to the class name.
     */
    companion object
}
