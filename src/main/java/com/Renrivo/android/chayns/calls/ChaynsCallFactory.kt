/*
 * Supplies a map from call ids to the functions that handle them.
 */
package com.Renrivo.android.chayns.calls

import kotlin.reflect.KFunction

interface ChaynsCallFactory {
    fun initFactory(): Map<Int, KFunction<*>>
}
