package com.Renrivo.android.slitte.documentscanner

import com.Renrivo.android.chayns.calls.action.general.ScanDocumentCall
import com.Renrivo.android.slitte.BaseFragmentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class DirectExportHelper {
	companion object {
		/**
		 * Returns whether the export succeeded. An unknown type returns false without calling the
		 * callback.
		 */
		suspend fun export(
			activity: BaseFragmentActivity,
			image: File,
			data: ScanDocumentCall.DirectExport,
			callback: ((result: String?) -> Unit)?,
			showUploadProgress: Boolean = false
		): Boolean {
			return when (data.type) {
				// upload to the image service
				2 -> {
					val x = ImageServiceV2Helper.upload(activity, image, showUploadProgress)
					callback?.invoke(x)
					x != null
				}
				// export on a background thread
				1 -> {
					// Without a callback the image is not exported, and type 1 reports
					// failure.
					if (callback != null) {
						val result = withContext(Dispatchers.Default) { exportImage(image) }
						callback(result)
						result != null
					} else {
						false
					}
				}
				else -> false
			}
		}
	}
}
