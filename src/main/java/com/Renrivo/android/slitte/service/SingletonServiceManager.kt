/*
 * Process-wide mutable Boolean flags, one per service, all starting false. The code here only
 * declares them; callers set and read them.
 */
package com.Renrivo.android.slitte.service

object SingletonServiceManager {

    var detectBeaconService = false

    var slitteDataService = false

    var screenRecordService = false

    var chaynsFirebaseMessagingService = false

    var pushProcessorService = false

    var resourceService = false

    var nfcRecognitionCheckService = false

    var qrCodeUpdateService = false

    var appStartAudioService = false

    var audioStreamService = false

    /**
     * The JvmName avoids a JVM signature clash with the property's generated setter of the same
     * name.
     */
    @JvmName("setAudioStreamServiceFlag")
    fun setAudioStreamService(value: Boolean) { audioStreamService = value }

    var bleServerService = false
}
