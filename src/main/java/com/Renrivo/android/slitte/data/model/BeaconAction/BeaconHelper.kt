package com.Renrivo.android.slitte.data.model.BeaconAction

import android.os.Bundle
import com.Renrivo.android.slitte.SlitteActivity
import com.renrivo.javaLogger.Log

object BeaconHelper {
    private const val TAG = "BeaconHelper"

    /**
     * Opens the beacon's location in the main screen's site view.
     */
    fun openInSiteView(bundle: Bundle, activity: SlitteActivity, location: ChaynsLocation) {
        Log.v(TAG, "open location ${location.siteId} (tapp ${location.tappId})")
        activity.createChaynsSiteView(bundle)
    }
}
