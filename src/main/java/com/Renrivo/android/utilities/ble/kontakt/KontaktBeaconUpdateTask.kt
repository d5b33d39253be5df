package com.renrivo.android.utilities.ble.kontakt

import com.kontakt.sdk.android.ble.connection.KontaktDeviceConnection
import com.kontakt.sdk.android.common.model.Config

/**
 * Updates a Kontakt beacon over its connection with the secure config fetched for it
 * (FetchKontaktSecureConfigCallback); what went wrong is kept in errorMsg and throwable.
 */
class KontaktBeaconUpdateTask(val kontaktDeviceConnection: KontaktDeviceConnection) {
    var cfg: Config? = null
    var errorMsg: String? = null
    var throwable: Throwable? = null
}
