/*
 * Open base push payload; Gson maps JSON keys T and B onto t and b, nesting aps and tp1.
 */
package com.Renrivo.android.chayns.calls.data.push

import com.google.gson.annotations.SerializedName

open class JsonPushBaseModel(
    var index: Int = 0,
    @SerializedName("T") var t: String? = null,
    @SerializedName("B") var b: String? = null,
    var title: String? = null,
    var subtitle: String? = null,
    var aps: JsonPushAPSModel? = null,
    var tp1: JsonPushTp1Model? = null
)
