/*
 * Describes a BLE device for Gson and Java serialization. The primary constructor sets the core
 * fields, and init copies model into type. The secondary constructors delegate to the primary one
 * first, so init has already run when their bodies set the extra flags.
 */
package com.Renrivo.android.chayns.calls.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BleDevice(var name: String?, var macAddress: String?, model: String, var setupKey: String?, var connected: Boolean) :
    Serializable {

    /**
     * Gson reads and writes this field under the JSON key "model". Its value starts as the model
     * argument.
     */
    @SerializedName("model")
    var type: String

    var keepAlive:Boolean = false
    var binaryCmdSupported:Boolean = false
    /**
     * linkDetected and online stay null unless the nine-argument constructor or a later assignment
     * sets them.
     */
    var linkDetected:Boolean? = null
    var online:Boolean? = null

    constructor(name: String?, macAddress: String?, model: String, setupKey: String?, connected: Boolean, keepAlive: Boolean, binaryCmdSupported: Boolean) : this(name,macAddress,model,setupKey,connected) {
        this.keepAlive = keepAlive
        this.binaryCmdSupported = binaryCmdSupported
    }

    constructor(name: String?, macAddress: String?, model: String, setupKey: String?, connected: Boolean, keepAlive: Boolean, binaryCmdSupported: Boolean, linkDetected: Boolean?, online: Boolean?) : this(name, macAddress, model, setupKey, connected) {
        this.keepAlive = keepAlive
        this.binaryCmdSupported = binaryCmdSupported
        this.linkDetected = linkDetected
        this.online = online
    }

    init {
        type = model
    }
}
