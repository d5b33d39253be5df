/*
 * Flattens text to one line: line breaks are removed and whitespace runs become one space.
 */
package com.Renrivo.android.chayns.calls.extensions

internal fun String.asSingleLine() = trimIndent()
    .replace("(\r|\r\n|\n)".toRegex(), "")
    .replace("(\\s+)".toRegex(), " ")
