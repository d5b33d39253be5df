/*
 * Pairs an icon's value string with its color string.
 */
package com.Renrivo.android.chayns.calls.data.push

data class JsonPushCategoryIcon(
    var value: String,
    var color: String
)
