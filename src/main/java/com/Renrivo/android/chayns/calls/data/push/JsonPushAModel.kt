/*
 * Gson-mapped push action: button id, action type and optional URL.
 */
package com.Renrivo.android.chayns.calls.data.push

import com.google.gson.annotations.SerializedName

class JsonPushAModel {
    @SerializedName("id")
    var buttonId: Int = 0

    @SerializedName("a")
    var actionType: Int = 0

    @SerializedName("u")
    var url: String? = null

    enum class PushAction {
        PUSH_ACTION_SELECT_TAPP,
        PUSH_ACTION_URL;

        /**
         * Power of two from ordinal: SELECT_TAPP gives 1, URL gives 2.
         */
        val actionValue: Long
            get() = (1 shl ordinal).toLong()
    }
}
