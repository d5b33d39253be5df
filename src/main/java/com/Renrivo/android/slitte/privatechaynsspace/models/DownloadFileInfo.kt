package com.Renrivo.android.slitte.privatechaynsspace.models

/**
 * Information about the downloaded file
 *
 * @property fileName name of the file
 * @property fileExtension the file extension
 * @property mimeType the mime type of the file
 */
data class DownloadFileInfo(
    val fileName: String,
    val fileExtension: String,
    val mimeType: String
)
