package com.Renrivo.android.slitte

import androidx.core.content.ContextCompat
import com.Renrivo.android.extensions.dpToPx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector that updates the QR scanner views when the connection state changes.
 */
class ScannerConnectionCollector(private val activity: SlitteActivity) : FlowCollector<Boolean> {

    private var offlineJob: Job? = null

    override suspend fun emit(isConnected: Boolean) {
        offlineJob?.cancel()
        offlineJob = null
        // Both views are set up lazily and may not exist yet
        val cameraPreview = try { activity.cameraPreview } catch (e: UninitializedPropertyAccessException) { null }
        val slidingUpPanelLayout = try { activity.slidingUpPanelLayout } catch (e: UninitializedPropertyAccessException) { null }
        // Returns silently when either view is not set up yet or the app is in the background, and
        // the state is not stored, so that change is never replayed.
        if (cameraPreview == null || slidingUpPanelLayout == null || !SlitteApp.isAppForeground) {
            return
        }
        cameraPreview.onConnectionChanged(isConnected)
        slidingUpPanelLayout.onConnectionChanged(isConnected)
        if (isConnected) {
            slidingUpPanelLayout.setDragViewIcon(R.drawable.qr_scanner_logo, 0, ContextCompat.getColor(activity, R.color.custom_bootom_nav_bar_inactive), 2.dpToPx())
            return
        }
        slidingUpPanelLayout.cancelScaleLogoAnimation()
        slidingUpPanelLayout.setDragViewIcon(R.drawable.offline_icon, 28.dpToPx(), iconPadding = 0.dpToPx())
        // The background task runs only after five seconds offline, and is cancelled when the
        // next state arrives before then.
        offlineJob = CoroutineScope(coroutineContext).launch {
            delay(5000L)
            withContext(Dispatchers.IO) { activity.connectionChangedBackgroundTask() }
        }
    }
}
