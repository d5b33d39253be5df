/*
 * Maps each app-level permission group to the Android runtime permissions it needs on the running
 * SDK level, checks them, and requests them through ActivityCompat. A request queues its answer
 * callback in the waiting map under the group's request code. Only the first caller for a code
 * launches the system dialog. onRequestPermissionsResult, which the hosting activity must forward,
 * stores whether that code was denied in Preferences and runs every queued callback.
 * checkPermission and checkCustomPermission sit on top of request, and permissionDeniedBefore
 * reads the stored flag to decide whether asking again is allowed. onActivityResult clears the
 * flag for groups the user granted on the app settings page.
 */
package com.Renrivo.android.slitte.manager

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.webkit.ValueCallback
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.Renrivo.android.chayns.calls.action.general.GetAccessStateCall
import com.Renrivo.android.helpers.webdialog.WebDialogUtil
import com.Renrivo.android.interfaces.BluetoothLocationPermissionCallback
import com.Renrivo.android.interfaces.PermissionCallback
import com.Renrivo.android.interfaces.PermissionSuccessCallback
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.util.ProminentDisclosureUtil
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback

/**
 * Runtime permissions: asks for them and hands the answers, which reach the activities in
 * onRequestPermissionsResult, to the waiting callbacks. A denied request is remembered per
 * request code.
 */
object PermissionManager {
    /**
     * Key prefix for the per-request-code denial flag in Preferences; for example, a denied
     * LOCATION request stores true under this prefix followed by 251.
     */
    private const val PREF_DENIED = "PREF_PERMISSION_DENIED_"
    /**
     * Request code used by openPhoneSettings and matched in onActivityResult; it lies outside the
     * group codes 251 to 263, so results cannot be confused with them.
     */
    private const val REQUEST_PHONE_SETTINGS = 250

    /**
     * Steps reported by checkCustomPermission: ASKED before the system dialog, then GRANTED or
     * DENIED once the result arrives.
     */
    enum class PermissionStatus { GRANTED, DENIED, ASKED }

    /**
     * Each group has its own request code, so the waiting queue, the system result and the stored
     * denial flag are all kept per group.
     */
    enum class PERMISSIONS(val requestCode: Int) {
        LOCATION(251), CAMERA(252), CAMERA_SCANNER(253), PHOTO(254), STORAGE(255), BLUETOOTH(256), NOTIFICATION(257),
        // the rest of RequestPermissionCall.PERMISSIONS (looked up by name)
        CALENDAR(258), CONTACTS(259), PHONE(260), SENSORS(261), SMS(262), MICROPHONE(263);

        /**
         * The platform permissions behind this one on this Android version; none means granted.
         */
        val permissions: Array<String>
            get() = when (this) {
                // Both location permissions are listed, so with the "any" check a user who granted
                // only coarse location counts as granted unless exactLocationRequired is set.
                LOCATION -> arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                // CAMERA and CAMERA_SCANNER map to the same platform permission but have different
                // request codes, so their requests are queued and remembered separately.
                CAMERA, CAMERA_SCANNER -> arrayOf(Manifest.permission.CAMERA)
                // From Android 13 (TIRAMISU) images are read through READ_MEDIA_IMAGES; older
                // versions use READ_EXTERNAL_STORAGE.
                PHOTO -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
                else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                // From Android 10 (Q) nothing is requested; the empty array makes both grant
                // checks true and makes request answer at once.
                STORAGE -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) emptyArray()
                else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                // Below Android 12 (S) this group maps to fine location, so it shares a platform
                // permission with LOCATION while keeping its own request code.
                BLUETOOTH -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                // Below Android 13 the group is empty and therefore always counts as granted.
                NOTIFICATION -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                else emptyArray()
                // The remaining groups map to the same permissions on every version;
                // getPermissionStates finds them by enum name.
                CALENDAR -> arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                CONTACTS -> arrayOf(Manifest.permission.READ_CONTACTS)
                PHONE -> arrayOf(Manifest.permission.CALL_PHONE)
                SENSORS -> arrayOf(Manifest.permission.BODY_SENSORS)
                SMS -> arrayOf(Manifest.permission.SEND_SMS)
                MICROPHONE -> arrayOf(Manifest.permission.RECORD_AUDIO)
            }

        /**
         * True only when every mapped permission is held; an empty group gives true. Without an
         * app context every check is false.
         */
        fun hasAllPermissionGranted(): Boolean = permissions.all { isGranted(it) }

        /**
         * The isEmpty test keeps empty groups granted, because any() on an empty array is false;
         * for LOCATION with only coarse location held this returns true.
         */
        fun hasAnyPermissionGranted(): Boolean = permissions.isEmpty() || permissions.any { isGranted(it) }
    }

    /**
     * Callbacks waiting for each request code's result, always accessed under
     * synchronized(waiting); a list of size one right after adding means no dialog was open for
     * that code.
     */
    private val waiting = HashMap<Int, MutableList<() -> Unit>>()
    /**
     * Set when PHOTO is requested and cleared when any result with PHOTO's code arrives; read
     * through isPhotoPermissionRequestOpen.
     */
    private var photoPermissionRequestOpen = false
    /**
     * Set only through setGeoNeverShowAgain and held only in memory; permissionDeniedBefore treats
     * a stored LOCATION denial as final only while this is true.
     */
    private var geoNeverShowAgain = false

    private fun isGranted(permission: String): Boolean {
        // Without an application context nothing counts as granted.
        val context = SlitteApp.appContext ?: return false
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Combined grant check used by checkPermission. With exactLocationRequired, a group containing
     * fine location fails while fine location itself is missing, even if coarse location is held.
     * Otherwise allPermissionsRequired chooses between the "all" and "any" checks.
     */
    private fun isGranted(permission: PERMISSIONS, allPermissionsRequired: Boolean, exactLocationRequired: Boolean): Boolean {
        if (exactLocationRequired && Manifest.permission.ACCESS_FINE_LOCATION in permission.permissions
            && !isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) return false
        return if (allPermissionsRequired) permission.hasAllPermissionGranted() else permission.hasAnyPermissionGranted()
    }

    /**
     * Asks for the permission; answers right away when it is held.
     */
    @JvmStatic
    fun checkPermission(activity: Activity?, permission: PERMISSIONS, allPermissionsRequired: Boolean = false, callback: IValueCallback<Boolean>?) =
        checkPermission(activity, permission, allPermissionsRequired, true, false, callback)

    /**
     * askAgainIfDenied = false answers false without asking when the user denied it before;
     * exactLocationRequired counts a coarse location as not granted and explains why the exact one
     * is needed before asking again.
     */
    @JvmStatic
    fun checkPermission(
        activity: Activity?, permission: PERMISSIONS, allPermissionsRequired: Boolean, askAgainIfDenied: Boolean,
        exactLocationRequired: Boolean = false, callback: IValueCallback<Boolean>?
    ) {
        // If the permission is already held, the callback gets true synchronously and no dialog is
        // shown.
        if (isGranted(permission, allPermissionsRequired, exactLocationRequired)) {
            callback?.callback(true)
            return
        }
        // With no activity to host the dialog, or when the caller opted out of re-asking after a
        // stored denial, the answer is false and no dialog is shown.
        if (activity == null || (!askAgainIfDenied && permissionDeniedBefore(activity, permission.requestCode))) {
            callback?.callback(false)
            return
        }
        // After the dialog the grant state is re-evaluated with the same flags, so the answer
        // follows the real permission state and not the raw grant results.
        val answer: () -> Unit = { callback?.callback(isGranted(permission, allPermissionsRequired, exactLocationRequired)) }
        // Coarse location is held but exact location is required: the disclosure dialog explains
        // this first, and refusing it answers false without any system request.
        if (exactLocationRequired && permission.hasAnyPermissionGranted()) {
            ProminentDisclosureUtil.showExactLocationRequiredDialog(activity, object : PermissionCallback {
                override fun onGranted() = request(activity, permission, answer)
                override fun onDenied() {
                    callback?.callback(false)
                }
            })
        } else {
            request(activity, permission, answer)
        }
    }

    /**
     * Reports ASKED while the system asks the user, then GRANTED or DENIED.
     */
    @JvmStatic
    fun checkCustomPermission(activity: Activity, permission: PERMISSIONS, iValueCallback: IValueCallback<PermissionStatus>) {
        // Unlike checkPermission, this requires every mapped permission and ignores the stored
        // denial flag, so a missing permission always leads to request.
        if (permission.hasAllPermissionGranted()) {
            iValueCallback.callback(PermissionStatus.GRANTED)
            return
        }
        // ASKED is reported even when request only joins a dialog that is already open for this
        // code.
        iValueCallback.callback(PermissionStatus.ASKED)
        request(activity, permission) {
            iValueCallback.callback(if (permission.hasAllPermissionGranted()) PermissionStatus.GRANTED else PermissionStatus.DENIED)
        }
    }

    private fun request(activity: Activity, permission: PERMISSIONS, onAnswer: () -> Unit) {
        // Empty groups need no dialog, so the answer runs synchronously on the caller's thread.
        if (permission.permissions.isEmpty()) {
            onAnswer()
            return
        }
        // The add and the first-caller test happen under one lock. For example, two CAMERA checks
        // made before the answer arrives produce one dialog, and both callbacks run on its single
        // result.
        val first = synchronized(waiting) {
            val list = waiting.getOrPut(permission.requestCode) { mutableListOf() }
            list.add(onAnswer)
            list.size == 1
        }
        if (permission == PERMISSIONS.PHOTO) photoPermissionRequestOpen = true
        // one system dialog per permission; later askers wait for its answer
        if (first) ActivityCompat.requestPermissions(activity, permission.permissions, permission.requestCode)
    }

    /**
     * Must be called from the activity's own onRequestPermissionsResult. The denial flag is
     * written for whatever code arrives, but callbacks run only for codes queued in waiting.
     */
    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS.PHOTO.requestCode) photoPermissionRequestOpen = false
        // An empty grantResults, which the system delivers for a cancelled request, counts as
        // denied. So does one refused permission, such as fine location refused while coarse
        // location is granted.
        val denied = grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }
        Preferences.setPreference(SlitteApp.appContext, PREF_DENIED + requestCode, denied)
        // The list is taken out under the lock but run outside it, so a callback that asks again
        // starts a fresh queue and a new dialog.
        synchronized(waiting) { waiting.remove(requestCode) }?.forEach { it() }
    }

    /**
     * Only a settings page opened with forResult = true reports back here. Each group that is now
     * fully granted loses its denial flag; groups that are still missing a permission keep theirs.
     */
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // back from the app's settings page: the user may have changed the permissions there
        if (requestCode == REQUEST_PHONE_SETTINGS) {
            PERMISSIONS.entries.filter { it.hasAllPermissionGranted() }.forEach {
                Preferences.removePreference(SlitteApp.appContext, PREF_DENIED + it.requestCode)
            }
        }
    }

    /**
     * True when the last request with this code was denied (for the location: and the user chose
     * not to be asked again).
     */
    @JvmStatic
    fun permissionDeniedBefore(activity: Activity, requestCode: Int): Boolean =
        Preferences.getPreference(activity, PREF_DENIED + requestCode, false)
                && (requestCode != PERMISSIONS.LOCATION.requestCode || geoNeverShowAgain)

    @JvmStatic
    fun setGeoNeverShowAgain(neverShowAgain: Boolean) {
        geoNeverShowAgain = neverShowAgain
    }

    @JvmStatic
    fun isPhotoPermissionRequestOpen() = photoPermissionRequestOpen

    @JvmStatic
    fun getStoragePermission() = PERMISSIONS.STORAGE

    /**
     * GetAccessStateCall.PermissionStatus values for the named permissions (names as in
     * [PERMISSIONS], any case).
     */
    @JvmStatic
    fun getPermissionStates(activity: Activity, fields: List<String>): HashMap<String, Int> {
        val states = HashMap<String, Int>()
        fields.forEach { field ->
            val permission = PERMISSIONS.entries.firstOrNull { it.name.equals(field, ignoreCase = true) }
            // Keys keep the caller's spelling. The order of the checks means a granted group wins
            // over a stored denial, and because permissionDeniedBefore also needs
            // geoNeverShowAgain, a denied LOCATION stays NOT_GRANTED until that flag is set.
            states[field] = when {
                permission == null -> GetAccessStateCall.PermissionStatus.ERROR
                permission.hasAllPermissionGranted() -> GetAccessStateCall.PermissionStatus.GRANTED
                permissionDeniedBefore(activity, permission.requestCode) -> GetAccessStateCall.PermissionStatus.CAN_NOT_REQUEST
                else -> GetAccessStateCall.PermissionStatus.NOT_GRANTED
            }.value
        }
        return states
    }

    @JvmStatic
    fun openPhoneSettings(activity: Activity, forResult: Boolean) {
        // Opens the system app-details page for this package; only the forResult variant lets
        // onActivityResult clear denial flags afterwards.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        if (forResult) activity.startActivityForResult(intent, REQUEST_PHONE_SETTINGS) else activity.startActivity(intent)
    }

    @JvmStatic
    fun checkAndShowNotificationPermission(activity: Activity) {
        // Requires every mapped permission. Below Android 13 the group is empty, so this returns
        // without a dialog, and the null callback discards the answer.
        checkPermission(activity, PERMISSIONS.NOTIFICATION, true, null)
    }

    /**
     * Answers true when the location service is on; else offers its settings page (the answer is
     * then false).
     */
    @JvmStatic
    fun activateLocationWithRequest(activity: Activity, callback: ValueCallback<Boolean>) {
        // A missing LocationManager counts as location switched off, so the settings dialog is
        // offered.
        val locationManager = activity.getSystemService(LocationManager::class.java)
        if (locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager)) {
            callback.onReceiveValue(true)
            return
        }
        // The answer arrives later through LocationSettingsDialogCallback, not from this call.
        WebDialogUtil.createConfirmWebDialog(
            activity, "", TextStrings.PermissionDisclosure.locationRequestMessage,
            TextStrings.PermissionDisclosure.acceptBtn, TextStrings.PermissionDisclosure.skipBtn,
            LocationSettingsDialogCallback(callback, activity), null
        )
    }

    /**
     * Wraps the success-only callback so it fits the PermissionCallback flow, with Bluetooth
     * activation left at its default of true.
     */
    @JvmStatic
    fun requestBluetoothPermissions(activity: Activity, callback: PermissionSuccessCallback) =
        requestBluetoothPermissionsWithResult(activity, callback = BluetoothPermissionSuccessCallback(callback))

    /**
     * Explains the use of Bluetooth (once), asks for its permissions and, with activateBluetooth,
     * asks to switch it on.
     */
    @JvmStatic
    fun requestBluetoothPermissionsWithResult(
        activity: Activity, activateBluetooth: Boolean = true, customText: String? = null, callback: PermissionCallback
    ) = ProminentDisclosureUtil.showBluetoothDialog(activity, customText, BluetoothPermissionResultCallback(activity, activateBluetooth, callback))

    /**
     * Runs the Bluetooth flow with BluetoothLocationPermissionResultCallback as its result
     * handler; that handler receives activateLocation and the combined callback.
     */
    @JvmStatic
    fun requestBluetoothAndLocationPermissionsWithResult(
        activity: Activity, activateBluetooth: Boolean = true, activateLocation: Boolean = true, customText: String? = null,
        callback: BluetoothLocationPermissionCallback
    ) = requestBluetoothPermissionsWithResult(
        activity, activateBluetooth, customText, BluetoothLocationPermissionResultCallback(activity, activateLocation, callback)
    )
}
