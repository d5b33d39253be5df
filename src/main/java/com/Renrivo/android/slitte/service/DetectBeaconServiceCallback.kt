package com.Renrivo.android.slitte.service

import com.Renrivo.android.slitte.data.model.BeaconLocationResponse
import com.Renrivo.android.slitte.manager.Beacon.BeaconLocationManager
import com.Renrivo.android.slitte.manager.Beacon.BeaconLocationRequestHandler

/**
 * Hands the backend's answers for the beacons the service found to BeaconLocationManager.
 */
class DetectBeaconServiceCallback : BeaconLocationRequestHandler.Callback {
    override fun onResponse(responses: Array<BeaconLocationResponse>) {
        BeaconLocationManager.handleNetworkResponses(responses)
    }
}
