package com.Renrivo.android.chayns.calls.data

/**
 * Setters are protected, so only this class or a subclass can fill the fields, and other code can
 * only read them.
 */
open class Beacon {
    var timestamp: Long = 0
        protected set
    var latitude = 0.0
        protected set
    var longitude = 0.0
        protected set
    var minor:Int = 0
        protected set
    var major:Int = 0
        protected set
    /**
     * Unlike the other numbers, which start at 0, majorV2 and minorV2 start at -1.
     */
    var majorV2:Int = -1
        protected set
    var minorV2:Int = -1
        protected set
    var subNumber = 0
        protected set
    var id = 0
        protected set
    var showName: String? = null
        protected set
    var pushMessage: String? = null
        protected set
    var actionParamter: String? = null
        protected set
    var uuid: String? = null
        protected set
}
