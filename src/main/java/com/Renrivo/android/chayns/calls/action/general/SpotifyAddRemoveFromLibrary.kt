/*
 * Passes the removal flag and the required item list to execute, and removeFromLibrary stays false
 * unless it is set.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SpotifyAddRemoveFromLibrary : BaseChaynsCall() {
    private lateinit var items: ArrayList<String>
    private var removeFromLibrary: Boolean = false

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(items)
    }

    override fun call() {
        execute(removeFromLibrary, items)
    }
}
