/*
 * Changes the bottom tab icon of the tapp with id tappId, doing nothing when icon is empty.
 */
package com.Renrivo.android.chayns.calls.action.general

import android.text.TextUtils
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Diese Methode kann das Icon des BottomTab Menüs ändern.
 */
class ChangeBottomTabIconCall : BaseChaynsCall() {
    private var tappId: Int = 0

    private lateinit var icon: String


    override fun filterRequiredParameters(): Array<Any?> = arrayOf(tappId, icon)

    override fun call() {
        // An empty icon ends the call silently, since no callback reports the skip.
        if (!TextUtils.isEmpty(icon)) {
            execute(tappId, icon)
        }
    }
}
