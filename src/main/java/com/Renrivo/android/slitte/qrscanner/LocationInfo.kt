package com.Renrivo.android.slitte.qrscanner

/**
 * Model class for location specific info
 */
class LocationInfo {
    /** Identifier of location */
    var locationId: Int = 0

    /** Name of location  */
    @JvmField
    var locationName: String? = null

    /** Color of location */
    @JvmField
    var color: String? = null

    /** Site identifier */
    @JvmField
    var siteId: String? = null

    /** Color mode */
    @JvmField
    var colorMode: Int = 0

    var locationPersonId: String? = null
}
