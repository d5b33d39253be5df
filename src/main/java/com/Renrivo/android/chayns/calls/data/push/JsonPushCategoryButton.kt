/*
 * Describes a category button; isActiveMode simply returns the activeMode flag.
 */
package com.Renrivo.android.chayns.calls.data.push

data class JsonPushCategoryButton(
    var id: Int,
    var title: String,
    var activeMode: Boolean,
    var icon: JsonPushCategoryIcon?
) {
    fun isActiveMode(): Boolean = activeMode
}
