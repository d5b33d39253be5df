/*
 * Handles a request for push notification events. The lambda given to execute wraps the list it
 * receives in ReturnValue and injects it into the callback. The ongoing flag is passed along to
 * execute.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel

class GetPushNotificationsCall : BaseChaynsCall() {

    var ongoing: Boolean = false
        private set
    private var callback: String? = null

    /**
     * Only callback is listed as required; ongoing defaults to false and is not checked here.
     */
    override fun filterRequiredParameters() = arrayOf<Any?>(callback)

    override fun call() {
        execute(ongoing, { result: ArrayList<JsonPushEventModel> ->
            injectJavascript(callback, ReturnValue(result))
        })
    }

    data class ReturnValue(val items: ArrayList<JsonPushEventModel>)
}
