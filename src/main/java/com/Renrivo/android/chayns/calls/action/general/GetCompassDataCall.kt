/*
 * Requests compass data through execute, passing onGoing and updateInterval, and injects the
 * result into the JavaScript callback. CompassData describes a reading, and Direction maps eight
 * compass points plus UNSPECIFIED to ids and short labels.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class GetCompassDataCall : BaseChaynsCall() {
    lateinit var callback: String
    var onGoing: Boolean = false
    var updateInterval: Int = 0

    override fun call() {
        execute(onGoing, updateInterval) {
            injectJavascript(callback, it)
        }
    }

    override fun filterRequiredParameters(): Array<Any?> = arrayOf(callback)

    /**
     * direction is a plain Int, so it is not tied to Direction by type.
     */
    data class CompassData(val degree: Double,
                           val direction: Int,
                           val directionDescription: String)

    /**
     * Ids run from 0 to 7 through the eight points in the listed order, and UNSPECIFIED takes 8
     * after them.
     */
    enum class Direction(val id: Int, val description: String) {
        NORTH(0, "N"),
        NORTH_EAST(1, "NE"),
        EAST(2, "E"),
        SOUTH_EAST(3, "SE"),
        SOUTH(4, "S"),
        SOUTH_WEST(5, "SW"),
        WEST(6, "W"),
        NORTH_WEST(7, "NW"),
        UNSPECIFIED(8, "");
    }
}
