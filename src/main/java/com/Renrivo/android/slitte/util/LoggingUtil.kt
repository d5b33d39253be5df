/*
 * Hands one Log.LogInstance to five external libraries so that all of them write through the same
 * logger.
 */
package com.Renrivo.android.slitte.util

import androidx.annotation.Keep
import com.Renrivo.android.ChaynsUtils
import com.Renrivo.android.sdk.TobitSdk
import com.renrivo.android.tobittextlib.TobitTextLib
import com.renrivo.android.utilities.ble.BleManager
import com.renrivo.documentscanner.domain.DocumentScannerUtilities
import com.renrivo.javaLogger.Log

@Keep
object LoggingUtil {

    @Keep
    fun addLoggerToExternalLibraries(logger: Log.LogInstance) {
        TobitSdk.setLogger(logger)
        BleManager.setLogger(logger)
        DocumentScannerUtilities.setLogger(logger)
        ChaynsUtils.setLogger(logger)
        // TobitTextLib takes the logger by assigning a property instead of through a setter.
        TobitTextLib.log = logger
    }
}
