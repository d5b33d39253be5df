package com.Renrivo.android.chayns.calls.data.push

/**
 * Represents the category object of a push notification.
 */
data class JsonPushCategory(
        var key: String,
        var textInput: String?,
        var buttons: List<JsonPushCategoryButton>
)
