/*
 * Selects an album by id or name. Both are listed as the optional-required pair and go to execute
 * unchanged.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SelectAlbumCall : BaseChaynsCall() {
    private val id: Long = -1
    private var name: String? = null
    override fun filterOptionalRequiredParameters(): Array<Any?> {
        return arrayOf(id, name)
    }

    override fun call() {
        execute(id, name)
    }
}
