/*
 * Holds a site, tapp and query target taken from a beacon and opens it in the app's site view, or
 * parks it when the web view is not ready yet. The companion keeps at most one pending copy,
 * guarded by syncPendingOpenLocationAction. openIfPossible stores that copy while
 * ChaynsWebView.infocenterDomWasOnceReady is false. openPendingLocation later replays it if it is
 * at most 10 seconds old, and clears it afterwards. open builds a URL and a Bundle and hands them
 * to BeaconHelper.openInSiteView on the main dispatcher.
 */
package com.Renrivo.android.slitte.data.model.BeaconAction

import android.os.Bundle

import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.renrivo.javaLogger.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChaynsLocation : BeaconAction()
{
    companion object {
        private const val TAG = "ChaynsLocation"

        /**
         * Single slot: a newer pending action replaces any older one.
         */
        private var pendingOpenLocationAction : ChaynsLocation? = null
        private val syncPendingOpenLocationAction = Any()

        /**
         * creationTime is copied too, so the age check in openPendingLocation measures from when
         * the original was made, not from when the copy was made.
         */
        private fun getCopy(location: ChaynsLocation): ChaynsLocation {
            val locationCopy = ChaynsLocation()
            locationCopy.siteId = location.siteId
            locationCopy.tappId = location.tappId
            locationCopy.queryParameter = location.queryParameter
            locationCopy.creationTime = location.creationTime

            return locationCopy
        }

        fun openPendingLocation()
        {
            try
            {
                // The copy is read under the lock, and the open attempt then runs outside it.
                val locationToOpen = getPendingLocationActionCopy()
                locationToOpen?.let {
                    // pending actions older than 10 seconds are dropped without opening
                    if(System.currentTimeMillis() - locationToOpen.creationTime <= 10000)
                    {
                        locationToOpen.openIfPossible()
                    }
                    // The slot is cleared after the attempt, whether the action was opened,
                    // skipped or too old.
                    removePendingLocationAction()
                }
            }
            catch (ex: Exception)
            {
                Log.w(TAG, ex, "Beacon - open pending location error")
                // On any error the pending action is dropped, so it is not retried.
                removePendingLocationAction()
            }
        }
        private fun getPendingLocationActionCopy(): ChaynsLocation? {
            synchronized(syncPendingOpenLocationAction)
            {
                return if (pendingOpenLocationAction == null)
                {
                    null
                } else
                {
                    ChaynsLocation.getCopy(pendingOpenLocationAction!!)
                }
            }
        }

        private fun removePendingLocationAction() {
            synchronized(syncPendingOpenLocationAction)
            {
                pendingOpenLocationAction = null
            }
        }
    }

    var siteId: String? = null
        private set
    var tappId: Int = 0
        private set
    var queryParameter: String? = null
        private set
    var creationTime = System.currentTimeMillis()
        private set

    private fun setPendingLocationAction() {
        synchronized(syncPendingOpenLocationAction) {
            ChaynsLocation.pendingOpenLocationAction = getCopy(this)
        }
    }

    fun openIfPossible()
    {
        // Without an activity instance nothing happens, and nothing is stored as pending either.
        val instance = SlitteActivity.instance ?: return

        // The checks run in this order, and only the web-view-not-ready case keeps the action for
        // later.
        if(instance.isChaynsSiteViewCreated)
        {
            Log.v(TAG, "chayns site view already created, don't switch to other location")
        }
        else if(!SlitteActivity.isFirstTabSelected())
        {
            Log.v(TAG, "don't open location, because first tab is not selected")
        }
        else if (!ChaynsWebView.infocenterDomWasOnceReady)
        {
            setPendingLocationAction()
        }
        else
        {
            // The slot is cleared before opening, so a later openPendingLocation cannot open the
            // same action a second time.
            removePendingLocationAction()
            open()
        }
    }

    fun open()
    {
        // Without a siteId nothing is opened.
        if(siteId.isNullOrEmpty())
        {
            return
        }

        val bundle = Bundle()
        var url = "https://chayns.net/${siteId}"
        if (tappId > 0) {
            url += "/tapp/index/${tappId}"
        }
        if (!queryParameter.isNullOrEmpty()) {
            url += queryParameter
            bundle.putString("TAPP_ADDITIONAL_PARAM", queryParameter)
        } else {
            // The key is always present, set to null when there is no query.
            bundle.putString("TAPP_ADDITIONAL_PARAM", null)
        }

        bundle.putString("INTENT_SITEID", siteId)
        if (tappId > 0) {
            bundle.putString("TAPP_ID", tappId.toString())
        }
        bundle.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", false)
        bundle.putString("INTENT_EXTRA_TITLE", null)
        bundle.putString("TAPP_ID_URL", null)
        bundle.putString("INTENT_MAIN_COLOR", null)
        bundle.putString("INTENT_EXTRA_URL_EXTERN", url)

        bundle.putBoolean("INTENT_NOPUSHNOTIFICATION", false)

        SlitteActivity.instance?.let {
            // A new scope is created for each call, so the hand-off always runs on the main
            // dispatcher.
            CoroutineScope(Dispatchers.Main).launch {
                BeaconHelper.openInSiteView(bundle, it, this@ChaynsLocation)
            }
        }
    }
}
