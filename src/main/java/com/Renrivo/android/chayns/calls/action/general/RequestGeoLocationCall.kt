/*
 * Calls the inherited execute with the permanent flag and a handler that injects whatever result
 * arrives into the JavaScript callback; GeoLocation carries coordinates, a speed that defaults to
 * -1 and an optional code.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

import java.io.Serializable

class RequestGeoLocationCall : BaseChaynsCall() {

    private var permanent: Boolean = false
    private var callback: String? = null

    override fun call() {
        // With no callback, execute receives a null handler rather than a lambda that does
        // nothing.
        execute(permanent, callback?.let {
            { result: Any? ->
                injectJavascript(callback, result)
            }
        })
    }

    data class GeoLocation(
        var latitude: Double,
        var longitude: Double,
        var speed: Float = -1f,
        var code: Int? = null
    ) : Serializable
}
