package com.Renrivo.android.helpers

import android.app.Activity
import android.content.Intent
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.WebActivity
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.manager.TabManager

class DeviceSetupUtil {
    companion object {
        private val TAG = "DeviceSetupUtil"

        /**
         * This function checks for relevant permissions are given. Afterwards it is switching the page to setup a new device
         * @param [activity] The [Activity] the user initiated the action from
         * @param [urlParams] Optional params to add to used url
         */
        fun executeSwitchToSetupNewDevicePage(activity: Activity, urlParams: String?=null) {
            // The page switch runs inside the callback passed to requestBluetoothPermissions.
            PermissionManager.requestBluetoothPermissions(activity) {
                // If the device setup tapp is not found, nothing happens and the user gets no feedback.
                val tab = TabManager.getINSTANCE().getTapp(TabManager.tappIdDeviceSetup) ?: return@requestBluetoothPermissions
                val url = if( urlParams != null){
                    SlitteURLHelper.checkAndCorrectUrl(tab.url, urlParams)
                }else{
                    tab.url
                }
                // Requires a non-null URL; null throws NullPointerException.
                switchToSetupPage(activity, url!!)
            }
        }

        private fun switchToSetupPage(activity: Activity, url: String) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("INTENT_EXTRA_URL_EXTERN", url)
            intent.putExtra("INTENT_EXTRA_TITLE", "")
            activity.startActivity(intent)
            // Must follow startActivity to animate this transition.
            activity.overridePendingTransition(
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_left
            )
        }
    }
}
