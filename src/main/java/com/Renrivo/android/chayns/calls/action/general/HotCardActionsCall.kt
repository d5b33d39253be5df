/*
 * Converts the numeric action into an ActionType and passes it to execute, with no callback, so
 * nothing is sent back to the page.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class HotCardActionsCall : BaseChaynsCall() {

    private val action: Int? = null

    private fun parseActionType(): ActionType? {
        ActionType.values().forEach {
            // Matching is by ordinal, so 0 is HIDE_HOTCARDS and 1 is SHOW_HOTCARDS, while null or
            // any other number yields null.
            if (it.ordinal == action) {
                return it
            }
        }
        return null
    }

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(parseActionType())
    }

    override fun call() {
        execute(parseActionType())
    }

    enum class ActionType {
        HIDE_HOTCARDS,
        SHOW_HOTCARDS,
    }
}
