/*
 * Holds alert, sound, category and badge; badge defaults to -1.
 */
package com.Renrivo.android.chayns.calls.data.push

data class JsonPushAPSModel(var alert: String? = null, var sound: String? = null,
                            var category: String? = null, val badge: Int = -1)
