package com.Renrivo.android.chayns.calls.commands

import java.lang.reflect.Type

/**
 * An action a page can call: its number and the Gson type its JSON is parsed into.
 */
interface IChaynsCallAction {
    val value: Int
    val type: Type
}
