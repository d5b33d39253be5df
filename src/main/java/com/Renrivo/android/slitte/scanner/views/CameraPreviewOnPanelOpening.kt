package com.Renrivo.android.slitte.scanner.views

import com.Renrivo.android.helpers.NetworkUtils

/**
 * This is an extension on CameraPreview, callable only from a coroutine.
 */
suspend fun CameraPreview.onPanelOpening() {
    // ping the network when the panel is opening
    NetworkUtils.ping(2)
}
