package com.Renrivo.android.slitte.documentscanner

import android.util.Base64
import java.io.File

/**
 * The direct export of type 1 (ScanDocumentCall.ExportTypes.BASE64): the image file as one line of
 * base64 text.
 */
internal fun exportImage(image: File): String = Base64.encodeToString(image.readBytes(), Base64.NO_WRAP)
