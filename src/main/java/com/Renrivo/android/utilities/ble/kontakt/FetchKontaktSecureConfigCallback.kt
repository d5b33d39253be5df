/*
 * Receives the result of a cloud request for a beacon's secure config and passes it to the update
 * task. When exactly one config comes back, it is stored on the task and the device connection is
 * started. On error, the error's fields and per-field details are logged and a message is stored
 * on the task. Any exception thrown while doing that is caught and recorded on the task.
 */
package com.renrivo.android.utilities.ble.kontakt

import com.kontakt.sdk.android.cloud.response.CloudCallback
import com.kontakt.sdk.android.cloud.response.CloudError
import com.kontakt.sdk.android.cloud.response.CloudHeaders
import com.kontakt.sdk.android.cloud.response.paginated.Configs
import com.renrivo.android.utilities.ble.BleManager
import com.renrivo.loggerInterface.LogData

class FetchKontaktSecureConfigCallback(
    private val uid: String,
    private val task: KontaktBeaconUpdateTask
) : CloudCallback<Configs> {

    override fun onSuccess(response: Configs?, headers: CloudHeaders?) {
        // A null response, or zero or several configs, leaves the task untouched and does not
        // connect.
        if (response != null && response.content?.size == 1) {
            BleManager.log?.i(
                "com.renrivo.android.utilities.ble.kontakt.KontaktBeaconUpdateTask",
                "fetchKontaktSecureConfig - onSuccess - $uid"
            )
            // The config is assigned before connect() is called, so it is already set on the task
            // when the connection starts.
            task.cfg = response.content[0]
            task.kontaktDeviceConnection.connect()
        }
    }

    override fun onError(error: CloudError?) {
        try {
            val logData = LogData()
            logData.add("errorMsg", error?.message).add("errId", error?.id)
                .add("errStatus", error?.status)
            if (error?.details != null) {
                for (detail in error.details) {
                    // Each detail adds two keys built from its field name: for a field "x", its
                    // message goes under "m_x" and its error under "e_x".
                    logData.add("m_${detail.field}", detail.message)
                    logData.add("e_${detail.field}", detail.error)
                }
            }

            BleManager.log?.w(
                "com.renrivo.android.utilities.ble.kontakt.KontaktBeaconUpdateTask",
                "fetchKontaktSecureConfig",
                logData
            )
            // A null error or null message gives the text "unknown error".
            task.errorMsg = "Unable to fetch secure config - ${error?.message ?: "unknown error"}"

        } catch (e: Throwable) {
            task.errorMsg = "Error during error handling"
            task.throwable = e
            BleManager.log?.e(
                "com.renrivo.android.utilities.ble.kontakt.KontaktBeaconUpdateTask",
                e,
                "fetchKontaktSecureConfig - ${task.errorMsg}"
            )
        }
    }
}
