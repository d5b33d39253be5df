package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * [SetScreenOrientationCall] sets the screen orientation
 * <p>
 * @param orientation The screen orientation
 */
class SetScreenOrientationCall : BaseChaynsCall() {
    private var orientation : Int = 0

    /***************************************
     *  Options
     **************************************/
    override fun filterRequiredParameters(): Array<Any?> {
        // orientation is a non-null Int defaulting to 0, so this check always sees a value even
        // when none was given.
        return arrayOf(orientation)
    }

    /***************************************
     *  Call function that triggers the action
     **************************************/
    override fun call() {
        execute(orientation)
    }
}
