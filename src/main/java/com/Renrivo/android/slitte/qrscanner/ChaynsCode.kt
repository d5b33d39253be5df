/*
 * Mutable holder for a scanned code's data: ids, type and tracking states, target and request
 * URLs, messages, redirect mode, raw text and location info.
 */
package com.Renrivo.android.slitte.qrscanner

class ChaynsCode {
    /**
     * Because it is lateinit, reading description before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var description: String
    var id: Int = 0
    var responseCode: Int? = null
    @JvmField
    var type: Int = 0
    var typeString: String? = null
    var trackingState: Int = 0
    var trackingStateString: String? = null
    var name: String? = null
    var useLastAction: Boolean = false
    var urlParameter: String? = null
    var url: String? = null
    var requestUrl: String? = null
    var requestBody: String? = null
    /**
     * These five properties have private setters, so code outside the class can only read them.
     */
    var dialogIframeUrl: String? = null
        private set
    var dialogIframeConfig: String? = null
        private set
    var forceWeb: Boolean = false
        private set
    var unityModel: String? = null
        private set
    var personId: String?  = null
        private set

    var messageBefore: String? = null
    var messageSuccess: String? = null
    var messageFailure: String? = null
    var redirectMode: Int = 0

    var raw: String? = null
    var code: String? = null
    @JvmField
    var siteId: String? = null
    @JvmField
    var locationInfo: LocationInfo? = null
    @JvmField
    var tappId: Int = 0

}
