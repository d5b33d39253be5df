/*
 * Passes a single entry name, which is required and lateinit, to execute.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SelectSmartClientEntryCall : BaseChaynsCall() {
    private lateinit var entry: String
    override fun filterRequiredParameters(): Array<Any> {
        return arrayOf(entry)
    }

    override fun call() {
        execute(entry)
    }

    /**
     * The constants are lowercase, so their names read exactly as inbox, outbox, drafts, trash and
     * calendar.
     */
    enum class SmartClientEntry {
        inbox, outbox, drafts, trash, calendar
    }
}
