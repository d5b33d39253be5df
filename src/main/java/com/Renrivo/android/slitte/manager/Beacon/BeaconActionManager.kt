/*
 * Turns the action that came with a beacon into behavior; only the open-location type is acted on,
 * and every other type is logged with the beacon id.
 */
package com.Renrivo.android.slitte.manager.Beacon

import com.Renrivo.android.slitte.data.model.BeaconAction.BeaconAction
import com.Renrivo.android.slitte.data.model.BeaconAction.ChaynsLocation
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renrivo.javaLogger.Log

/**
 * Carries out the action the backend answered for a detected beacon.
 */
object BeaconActionManager {
    private const val TAG = "BeaconActionManager"

    fun openChaynsLocation(location: ChaynsLocation?) {
        location?.openIfPossible()
    }

    fun handleAction(action: JsonObject?, beaconId: String?) {
        when (BeaconAction.getActionType(action)) {
            // The whole action object is parsed as a ChaynsLocation, which is then opened if
            // possible.
            BeaconAction.Type.OPEN_CHAYNS_LOCATION.value -> openChaynsLocation(Gson().fromJson(action, ChaynsLocation::class.java))
            else -> Log.v(TAG, "beacon $beaconId: no handling for action $action")
        }
    }
}
