package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

import java.io.Serializable

class PageChangeListenerCall : BaseChaynsCall() {

    /* The callback which returns a JSON object with information depending on the triggered change. */
    private lateinit var callback: String

    /* (Deprecated) telling the app, which changes it should listen to */
    private val types: ArrayList<Int> = arrayListOf()

    /* Tells the app, whether the passed changes (types or addTypes) should be listened to or not */
    private val active = true

    /* Telling the app which changes it should listen to */
    private val addTypes: ArrayList<Int> = arrayListOf()

    /* Telling the app which changes it should remove */
    private val removeTypes: ArrayList<Int> = arrayListOf()

    /**
     * active is a val fixed at true, so this call always listens. All three lists start empty,
     * never null.
     */
    override fun call() {
        execute(active, types, addTypes, removeTypes) { response ->
            injectJavascript(
                callback,
                response
            )
        }
    }

    override fun filterRequiredParameters(): Array<Any?>? =
        arrayOf(callback)

    /**
     * tappId and locationId are non-null Ints. The other fields may be null.
     */
    class PageChangeCallbackObject (
            val types: ArrayList<Int>?,
            var tappId: Int,
            val urlParam: String?,
            var locationId: Int,
            val tappAction: String?,
            val url: String?,
            val accessToken: String?
    ): Serializable

    /**
     * typeName travels alongside the numeric type, e.g. TAPP_CHANGE with 1.
     */
    class PageChangeListenerResponse (
            private val type: Int,
            private val typeName: String,
            private val value: PageChangeCallbackObject
    )

    /**
     * SELECTED_TYPES is 0, and the other change types are 1 to 3.
     */
    enum class ChangeType (val value: Int) {
        SELECTED_TYPES      (0),
        TAPP_CHANGE         (1),
        PUSH_NOTIFICATION   (2),
        TOKEN_CHANGE        (3)
    }
}
