/*
 * Runs a document scan in a separate activity and returns the cropped image file to the caller,
 * optionally uploading it to the private chayns space and/or passing it to DirectExportHelper.
 * launchWithResult registers a one-shot result launcher and starts the scanner. onDocumentAccepted
 * puts the image path into the result intent, and the contract turns that path back into a File.
 * launchWithUpload checks login before scanning, then runs the upload and then the export on a
 * main-thread coroutine. If either step fails, it shows one error dialog.
 */
package com.Renrivo.android.slitte.documentscanner

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.Renrivo.android.chayns.calls.action.general.ScanDocumentCall
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.privatechaynsspace.PrivateChaynsSpaceHelper
import com.Renrivo.android.slitte.util.TextStrings.DocumentScanner
import com.Renrivo.android.slitte.util.TextStrings.General
import com.renrivo.documentscanner.exceptions.NullCorners
import com.renrivo.documentscanner.presentation.BaseScannerActivity
import com.renrivo.javaLogger.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class DocumentScannerActivity : BaseScannerActivity() {

	override fun onClose() {
		finish()
	}

	override fun onDocumentAccepted(image: File, bitmap: Bitmap) {
		val intent = Intent().apply {
			putExtra(IMAGE_RESULT_KEY, image.absolutePath)
		}
		setResult(RESULT_OK, intent)
		finish()
	}

	override fun onError(throwable: Throwable) {
		// NullCorners is not logged. Errors of any type leave the activity open.
		if (throwable !is NullCorners) {
			Log.e(TAG, throwable, "Error during document scan")
		}
	}

	companion object {
		private val TAG: String = DocumentScannerActivity::class.java.name

		/**
		 * onDocumentAccepted writes this key and parseResult reads it.
		 */
		private const val IMAGE_RESULT_KEY: String = "croppedImagePath"

		private fun createLaunchContract() = object : ActivityResultContract<Int, File?>() {
			override fun createIntent(context: Context, input: Int): Intent =
				Intent(context, DocumentScannerActivity::class.java)

			// resultCode is ignored, so a result intent without this extra (such as a cancelled
			// scan) yields null.
			override fun parseResult(resultCode: Int, intent: Intent?): File? =
				intent?.extras?.getString(IMAGE_RESULT_KEY)?.let { File(it) }
		}

		fun launchWithResult(activity: AppCompatActivity, onResult: (File?) -> Unit) {
			// the callback may already run during register, before the launcher is assigned
			var resultReg: ActivityResultLauncher<Int>? = null
			resultReg = activity.activityResultRegistry.register("startDocumentScanner", createLaunchContract()) { file ->
				resultReg?.unregister()
				onResult(file)
			}
			// createIntent ignores the input, so the 0 has no effect.
			resultReg!!.launch(0)
		}

		fun launchWithUpload(activity: BaseFragmentActivity, uploadToPrivateChaynsSpace: Boolean, directExport: ScanDocumentCall.DirectExport?, callback: ((result: String?) -> Unit)?) {
			if (uploadToPrivateChaynsSpace) {
				val loginManager = LoginManager.getInstance()
				// When the user is not logged in, only the dialog is shown. No scan starts and the
				// callback is never invoked.
				if (!loginManager.isLoggedIn) {
					val dialog = NativeDialog.Builder(activity)
						.setMessage(DocumentScanner.requireLogin)
						.addButton(General.ok) { dialog -> dialog.dismiss() }
						.build()
					dialog.show()

					return
				}
			}

			launchWithResult(activity) { file ->
				if (file != null && file.exists()) {
					CoroutineScope(Dispatchers.Main).launch {
						var errorOccurred = false
						if (uploadToPrivateChaynsSpace) {
							// The non-null assertions rely on the login checked before scanning,
							// which can change while the scanner is open.
							val uploadHelper = PrivateChaynsSpaceHelper(activity, LoginManager.getInstance().currentToken!!, LoginManager.getInstance().currentPersonId!!)
							val res = uploadHelper.uploadFile(file, true, listOf("Scans"))

							// A cancelled upload is not treated as an error.
							errorOccurred = res.first != PrivateChaynsSpaceHelper.StatusTypes.SUCCESS &&
								res.first != PrivateChaynsSpaceHelper.StatusTypes.CANCELLED
						}

						if (directExport == null) {
							if (errorOccurred) {
								NativeDialog.Builder(activity)
									.setMessage(DocumentScanner.uploadError)
									.addButton(General.ok) { dialog -> dialog.dismiss() }
									.build()
									.show()
							}
						} else {
							// The export runs even after a failed upload. Both failures lead to
							// the same single dialog.
							val success = DirectExportHelper.export(activity, file, directExport, callback, true)
							errorOccurred = errorOccurred || !success

							if (errorOccurred) {
								NativeDialog.Builder(activity)
									.setMessage(DocumentScanner.uploadError)
									.addButton(General.ok) { dialog -> dialog.dismiss() }
									.build()
									.show()
							}
						}
					}
				} else {
					Log.v(TAG, "No document scanned.")
					// When nothing was scanned, the callback receives an empty string rather than
					// null.
					callback?.invoke("")
				}
			}
		}
	}
}
