package com.Renrivo.android.chayns.calls.data.push

/**
 * Represents the event object of a push notification.
 */
data class JsonPushEventModel(
        var push: JsonPushBaseModel? = null,
        var category: JsonPushCategory? = null,
        var actionId: Int = 0,
        var value: String? = null
)
