package com.Renrivo.android.slitte

import com.Renrivo.android.helpers.NetworkUtils

/**
 * Calls NetworkUtils.ping with 2 and discards any result.
 */
private suspend fun pingNetwork() {
    NetworkUtils.ping(2)
}

/**
 * Runs five seconds after the scanner went offline, see ScannerConnectionCollector.
 */
internal suspend fun SlitteActivity.connectionChangedBackgroundTask() {
    pingNetwork()
}
