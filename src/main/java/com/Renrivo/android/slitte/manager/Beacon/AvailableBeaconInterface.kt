/*
 * Callback of a beacon list request: the beacons (possibly null) or the error.
 */
package com.Renrivo.android.slitte.manager.Beacon

import com.Renrivo.android.slitte.data.model.AvailableBeacon

interface AvailableBeaconInterface {
    fun onResponseReceived(beacons: Array<AvailableBeacon>?)
    fun onError(e: Exception)
}
