/*
 * Handles the answer to a location settings prompt. Button type 1 opens the system location
 * settings screen, and any other button records the refusal in private shared preferences.
 */
package com.Renrivo.android.slitte.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.webkit.ValueCallback
import com.Renrivo.android.helpers.webdialog.confirm.OnConfirmDialogResultCallback
import com.Renrivo.android.slitte.SlitteApp

class LocationSettingsDialogCallback(var callback: ValueCallback<Boolean>, var activity: Activity) : OnConfirmDialogResultCallback {

    override fun onResult(confirmButtonType: Int) {
        // False is reported before either branch runs, so opening the settings screen is not
        // treated as success.
        callback.onReceiveValue(false)
        if (confirmButtonType == 1) {
            activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        } else {
            // This code sets the flag to true and never clears it. The non-null assertion throws
            // if appContext is null.
            SlitteApp.appContext!!.getSharedPreferences("LOCATION_SETTINGS_PREFERENCES", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("key_location_settings_denied", true)
                .apply()
        }
    }

}
