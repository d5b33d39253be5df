package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * [SetScreenBrightnessCall] lets you set the screen brightness of the device
 * <p>
 * @param brightness Set the screen brightness of the device.
 */
class SetScreenBrightnessCall : BaseChaynsCall() {

    private var brightness: Int? = null

    /***************************************
     *  Options
     **************************************/
    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(brightness)
    }

    /***************************************
     *  Call function that triggers the action
     **************************************/
    override fun call() {
        // The !! throws a NullPointerException if brightness was never set, since it starts as
        // null.
        execute(brightness!!)
    }
}
