package com.Renrivo.android.slitte.scanner.views

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay

suspend fun CoroutineScope.finishScan(preview: CameraPreview, qrCode: String) {
    // process the result if needed external
    preview.codeListener?.invoke(qrCode)

    // wait for the scanner timeout, then cancel the scope
    delay(preview.scannerTimeout)
    // This cancels the receiver scope, which stops the caller's remaining work in it even when no
    // listener is set.
    cancel()
}
