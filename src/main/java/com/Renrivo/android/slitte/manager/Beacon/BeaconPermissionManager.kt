/*
 * Decides, when a site opens, whether to ask the user for beacon-related permissions. It first
 * runs a chain of checks that each return early, then asks the backend for the site's beacons
 * after a 1000 ms delay. Only if the site has at least one beacon does it mark the site as asked
 * and show a confirm dialog. Confirming starts the permission request on the UI thread. A site
 * marked by BeaconPermissionManagerSite is not asked again, and nothing is asked once the checkbox
 * option is active or was manually deactivated.
 */
package com.Renrivo.android.slitte.manager.Beacon

import android.app.Activity
import com.Renrivo.android.helpers.webdialog.WebDialogUtil
import com.Renrivo.android.helpers.webdialog.confirm.OnConfirmDialogResultCallback
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.AvailableBeacon
import com.Renrivo.android.slitte.util.ProminentDisclosureUtil
import com.Renrivo.android.slitte.util.TextStrings
import com.renrivo.javaLogger.Log

class BeaconPermissionManager(val activity: Activity) {
    private val siteManager = BeaconPermissionManagerSite()

    /**
     * Every failed check returns silently, a null siteId included; the network call happens only
     * after all local checks pass.
     */
    fun onSiteOpened(siteId: String?) {
        if (!SlitteApp.isChaynsApp()) {
            return
        }

        siteId ?: return

        if (BeaconLocationManager.wasCheckboxOptionManuallyDeactivated()) {
            Log.v(TAG, "beacon - user manually disabled beacon option, don't request permission again!")
            return
        }

        if (!SlitteApp.isGooglePlayServicesAvailable()) {
            Log.w(TAG, "play services not available, don't check beacons available")
            return
        }

        if (BeaconLocationManager.isCheckboxOptionActivated()) {
            Log.v(TAG, "beacon - all permission already granted and checkbox activated")
            return
        }

        // This per-site marker keeps a user from being prompted again on later visits to the same
        // site.
        if (siteManager.wasBeaconPermissionRequestedForSite(siteId)) {
            Log.v(TAG, "beacon - permission already requested for this site, don't request again")
            return
        }

        if (!ProminentDisclosureUtil.wasBluetoothProminentDisclosureGranted()) {
            Log.v(TAG, "Bluetooth permission were not granted yet. (prominent disclosure)")
            return
        }

        Log.v(TAG, "onSiteOpened (siteId: $siteId), getAvailableBeacons()...")

        // Callbacks run on the worker thread started by getAvailableBeacons, not on the main
        // thread.
        BeaconAdministrationApi.getAvailableBeacons(siteId, 1000, object : AvailableBeaconInterface {

            override fun onResponseReceived(beacons: Array<AvailableBeacon>?) {
                try {
                    Log.v(TAG, "siteId: $siteId, getAvailableBeacons - onResponseReceived: " + BeaconAdministrationApi.gson.toJson(beacons))
                    // A null result from an empty body, or zero beacons, leaves the site unmarked,
                    // so it is checked again on the next open.
                    if (beacons.isNullOrEmpty()) {
                        return
                    }

                    // The mark is saved before the dialog appears, so the site counts as asked
                    // even if the user cancels.
                    siteManager.saveBeaconPermissionRequestedForSite(siteId)

                    showPreInfoDialog(object : OnConfirmDialogResultCallback {
                        override fun onResult(confirmButtonType: Int) {
                            // 1 = confirm button pressed
                            if (confirmButtonType == 1) {
                                // The permission request goes through the Activity, so it is
                                // posted to the UI thread.
                                activity.runOnUiThread {
                                    try {
                                        BeaconLocationManager.requestAllPermissions(activity) { success ->
                                            Log.v(TAG, "requestAllPermissions, success: $success")
                                        }
                                    } catch (e: Exception) {
                                        Log.w(TAG, e, "requestBeaconPermissions failed")
                                    }
                                }
                            }
                        }
                    })
                } catch (e: Exception) {
                    Log.w(TAG, e, "failed to request all permissions")
                }
            }

            // Errors are only logged; the site stays unmarked, so a later open tries again.
            override fun onError(e: Exception) {
                Log.w(TAG, e, "siteId: $siteId, getAvailableBeacons - onError")
            }

        })
    }


    /**
     * Shows the location disclosure with an empty title; the callback receives the pressed button
     * type, and only 1 leads to the permission request.
     */
    fun showPreInfoDialog(confirmCallback: OnConfirmDialogResultCallback) {
        WebDialogUtil.createConfirmWebDialog(
            activity,
            "",
            TextStrings.PermissionDisclosure.Beacons.Location.message,
            TextStrings.PermissionDisclosure.Beacons.Location.confirmBtn,
            TextStrings.General.cancel,
            confirmCallback,
            null
        )
    }

    /**
     * Log tag used by all log calls here, including those inside the anonymous callbacks.
     */
    internal val TAG = "BeaconPermissionManager"
}
