/*
 * Data holder for an optional upload response, which is null when no argument is given.
 */
package com.Renrivo.android.slitte.events

import com.Renrivo.android.slitte.data.model.FileUploadResponse

data class OnFileUploadResultEvent(val response: FileUploadResponse? = null)
