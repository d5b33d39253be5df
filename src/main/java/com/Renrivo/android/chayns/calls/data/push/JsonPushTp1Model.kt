/*
 * Gson model for a push's tp1 block, mapping short JSON keys onto named properties, including a
 * nested action array and an inner icon class.
 */
package com.Renrivo.android.chayns.calls.data.push

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class JsonPushTp1Model {
    @SerializedName("s")
    var siteId: String? = null

    @SerializedName("o")
    var ongoing: Boolean = false

    @SerializedName("t")
    var tappId: String? = null

    @SerializedName("a")
    var actions: Array<JsonPushAModel>? = null

    @SerializedName("u")
    var url: String? = null


    /**
     * Gson writes pushType by reflection; outside code can change it only through setType.
     */
    @SerializedName("type")
    var pushType: Int? = null
        private set

    fun setType(type: Int?) {
        this.pushType = type
    }

    @SerializedName("exp")
    var timeOutAfter: Long? = null

    @SerializedName("pl")
    var payLoad: JsonObject? = null

    @SerializedName("d")
    var delete: Boolean = false

    @SerializedName("l")
    var locationId: String? = null


    @SerializedName("i")
    var image: JsonPushTp1Icon? = null

    @SerializedName("uid")
    var uid: String? = null

    /**
     * Inner class, so each icon instance holds a reference to its enclosing JsonPushTp1Model.
     */
    inner class JsonPushTp1Icon {
        @SerializedName("t")
        var type: Int? = null

        @SerializedName("u")
        var url: String? = null
    }
}
