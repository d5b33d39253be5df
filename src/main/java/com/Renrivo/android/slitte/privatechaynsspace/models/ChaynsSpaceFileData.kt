package com.Renrivo.android.slitte.privatechaynsspace.models

/**
 * Data class holding information about user files stored in the backend
 *
 * @property id unique file dataId
 * @property mimeType mimetype depending on file format
 * @property name filename
 * @property size size of file as Long
 */
data class ChaynsSpaceFileData(
    val id: String,
    val mimeType: String?,
    val name: String,
    val size: Long
)
