/*
 * Hands name, location, description and Int start and end times to execute, but only when the
 * start comes strictly before the end.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SaveEventCall : BaseChaynsCall() {

    private lateinit var name: String
    private lateinit var location: String
    private lateinit var description: String

    private var startTime: Int = 0

    private var endTime: Int = 0

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(name, location, description, startTime, endTime)
    }

    override fun call() {
        // Equal or reversed times, for example a start of 100 and an end of 100, skip execute
        // silently and give no response.
        if (startTime < endTime) {
            execute(name, location, description, startTime, endTime)
        }
    }

}
