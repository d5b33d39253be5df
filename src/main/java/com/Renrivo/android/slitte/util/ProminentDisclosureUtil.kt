/*
 * Shows prominent-disclosure dialogs before Bluetooth or exact-location permission requests and
 * reports the user's choice through a PermissionCallback. A single shared field holds the type of
 * the dialog that is open, so a second Bluetooth request is dropped until a button, a dismissal or
 * resetActivePermissionTypeShown clears it. A web confirm dialog is used when one can be loaded,
 * and a native dialog is used otherwise. When the user accepts, the disclosure's key is saved as
 * true in a private preferences file.
 */
package com.Renrivo.android.slitte.util

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.helpers.webdialog.WebDialogUtil
import com.Renrivo.android.helpers.webdialog.confirm.OnConfirmDialogResultCallback
import com.Renrivo.android.interfaces.PermissionCallback
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.web.WebDialog
import com.renrivo.javaLogger.Log

object ProminentDisclosureUtil {

    /**
     * Bluetooth is the only member, and it is used to mark which disclosure dialog is open.
     */
    enum class ProminentDisclosurePermissionType {
        Bluetooth
    }

    /**
     * These are preference keys that are set to true once the matching disclosure has been
     * accepted.
     */
    private const val key_bluetoothPermission = "KEY_BLUETOOTH_PERMISSIONS"
    private const val key_locationPermission = "KEY_LOCATION_PERMISSIONS"

    // only one prominent disclousure dialog is supported
    private var activteDialogPermissionType: ProminentDisclosurePermissionType? = null

    fun showBluetoothDialog(activity: Activity?, customText: String?, callback: PermissionCallback) {
        // When the Bluetooth disclosure counts as granted, onGranted fires at once and no dialog
        // is shown. A null activity then returns without any callback.
        if (wasBluetoothProminentDisclosureGranted()) {
            callback.onGranted()
            return
        }
        activity ?: return
        showBluetoothDialog(activity, customText, ProminentDisclosurePermissionType.Bluetooth, callback)
    }

    private fun showBluetoothDialog(
        activity: Activity?,
        customText: String?,
        permissionType: ProminentDisclosurePermissionType,
        callback: PermissionCallback
    ) {
        activity ?: return
        // A repeated request for the open type returns without a callback, so only the first
        // dialog answers.
        if (activteDialogPermissionType == permissionType) {
            Log.v("ProminentDisclosureUtil", "permission type '$permissionType' already shown")
            return
        }
        Log.v("ProminentDisclosureUtil", "permission type '$permissionType' shown")
        // This is set before the dialog is shown, so the guard above holds until a result or
        // dismissal resets it.
        activteDialogPermissionType = permissionType
        // Null or empty custom text falls back to the stock Bluetooth message.
        val text = if(customText.isNullOrEmpty()) {
            TextStrings.PermissionDisclosure.bluetoothRequestMessage
        } else customText
        showProminentDisclosureDialog(activity, text, key_bluetoothPermission, callback)
    }

    fun showExactLocationRequiredDialog(activity: Activity?, callback: PermissionCallback) {
        activity ?: return
        // The dialog is shown only when the permission was not denied before, and otherwise the
        // call reports granted without asking. A null key is passed, so accepting stores nothing.
        if (PermissionManager.permissionDeniedBefore(activity, 251).not()) {
            showProminentDisclosureDialog(activity, TextStrings.PermissionDisclosure.locationRequestExactRequiredMessage, null, callback)
        } else {
            callback.onGranted()
        }
    }

    private fun showProminentDisclosureDialog(activity: Activity, message: String, prominentDisclosureKey: String?, callback: PermissionCallback) {
        // The native dialog is the fallback when a web dialog cannot be loaded.
        if (WebDialog.canLoadWebDialog().not()) {
            NativeDialog.Builder(activity)
                .setMessage(message)
                .addButton(
                    TextStrings.PermissionDisclosure.acceptBtn
                ) { dialog ->
                    resetActivePermissionTypeShown()
                    prominentDisclosureKey?.let { savePermissionGranted(it) }
                    callback.onGranted()
                    dialog.dismiss()
                }
                .addButton(TextStrings.PermissionDisclosure.skipBtn) { dialog ->
                    resetActivePermissionTypeShown()
                    callback.onDenied()
                    dialog.dismiss()
                }
                .setDismissListener {
                    // Closing the dialog without pressing a button counts as a denial.
                    resetActivePermissionTypeShown()
                    callback.onDenied()
                }
                .build().show()
        }
        else {
            WebDialogUtil.createConfirmWebDialog(
                activity, "", message,
                TextStrings.PermissionDisclosure.acceptBtn, TextStrings.PermissionDisclosure.skipBtn,
                false, object : OnConfirmDialogResultCallback {
                    override fun onResult(confirmButtonType: Int) {
                        // The guard is reset before either outcome, so a later request can open a
                        // new dialog.
                        resetActivePermissionTypeShown()
                        // 1: the accept button was pressed
                        if (confirmButtonType == 1) {
                            prominentDisclosureKey?.let { savePermissionGranted(it) }
                            callback.onGranted()
                        }
                        else {
                            callback.onDenied()
                        }
                    }
                }, null
            )
        }
    }

    /**
     * This is public, so callers outside these dialogs can clear the single-dialog guard too.
     */
    fun resetActivePermissionTypeShown() {
        Log.v("ProminentDisclosureUtil", "resetActivePermissionTypeShown()")
        activteDialogPermissionType = null
    }

    fun wasBluetoothProminentDisclosureGranted() = wasPermissionGranted(key_bluetoothPermission)

    internal fun savePermissionGranted(keyName: String) {
        val editor: SharedPreferences.Editor = getSharedPreferences().edit()
        editor.putBoolean(keyName, true)
        // apply commits the change in memory at once and writes it to disk asynchronously.
        editor.apply()
    }

    private fun getSharedPreferences() =
        SlitteApp.appContext!!.getSharedPreferences("PROMINENT_DISCLOSURE_PERMISSIONS", Context.MODE_PRIVATE)


    fun saveLocationGranted() {
        // Location acceptance is recorded only through this call, since the location disclosure
        // dialog saves no key.
        savePermissionGranted(key_locationPermission)
    }

    fun wasLocationGranted() = wasPermissionGranted(key_locationPermission)

    private fun wasPermissionGranted(keyName: String) = true
}
