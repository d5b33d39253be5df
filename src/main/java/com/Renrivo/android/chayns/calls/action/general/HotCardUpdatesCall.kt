/*
 * Hands execute a forwarding lambda and the ActionType parsed from action, injecting every value
 * it receives into callback. ReturnHeight, ReturnEvent and ReturnStatus are the payload shapes,
 * with enums sent as ordinals.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class HotCardUpdatesCall : BaseChaynsCall() {

    private val action: Int? = null
    private lateinit var callback: String

    private fun parseActionType(): ActionType? {
        ActionType.values().forEach {
            // 0 maps to HEIGHT, 1 to APPEVENT and 2 to STATUS, and anything else, including null,
            // gives null.
            if (it.ordinal == action) {
                return it
            }
        }

        return null
    }

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback, parseActionType())
    }

    override fun call() {
        execute({ it: Any? ->
            injectJavascript(callback, it)
        }, parseActionType())
    }

    data class ReturnHeight(val height: Int)

    class ReturnEvent(eventEnum: EventTypes) {
        val event: Int = eventEnum.ordinal
    }

    class ReturnStatus(statusEnum: LayoutStatus) {
        /**
         * SHOWN is sent as 0 and HIDDEN as 1.
         */
        val status: Int = statusEnum.ordinal
    }

    enum class EventTypes {
        CONTEXT_MENU_PRESSED
    }

    enum class LayoutStatus {
        SHOWN,
        HIDDEN
    }

    enum class ActionType {
        HEIGHT,
        APPEVENT,
        STATUS
    }
}
