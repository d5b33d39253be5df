/*
 * Holds one action for a scanned code: dialog, URL and parameters, tapp id and location details.
 */
package com.Renrivo.android.slitte.qrscanner

class ChaynsCCAction {
    var dialog: String? = null
    var url: String? = null
    var urlParameter: String? = null
    @JvmField
    var tappId: Int = 0
    var dialogIFrameConfig: String? = null
    @JvmField
    var locationInfo: LocationInfo? = null
}
