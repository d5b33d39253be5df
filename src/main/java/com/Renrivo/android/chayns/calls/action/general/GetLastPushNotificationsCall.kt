/*
 * Reads the latest push events synchronously from execute and injects them into the JavaScript
 * callback, wrapped so that the list sits under items.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel

class GetLastPushNotificationsCall : BaseChaynsCall() {
    private lateinit var callback: String

    private data class GetLastPushNotificationsCallResponse(
        val items: ArrayList<JsonPushEventModel>?
    )

    override fun filterRequiredParameters(): Array<Any?> = arrayOf(callback)

    override fun call() {
        /**
         * A null result passes this cast, so the callback then receives a response whose items is
         * null.
         */
        val pushEventList = execute() as ArrayList<JsonPushEventModel>?

        injectJavascript(
            callback,
            GetLastPushNotificationsCallResponse(pushEventList)
        )
    }
}
