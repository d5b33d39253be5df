/*
 * A callable that closes the wrapped ImageProxy each time it is invoked.
 */
package com.Renrivo.android.slitte.scanner.views

import androidx.camera.core.ImageProxy

class CloseImageProxy(private val imageProxy: ImageProxy) : () -> Unit {
    override fun invoke() {
        imageProxy.close()
    }
}
