package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * [SetLastUsedDavidServerCall] stores the last used David server for a site in the app. It is the opposite of [GetLastUsedDavidServerCall].
 * <h4>Callback data</h4>
 * The [callback] receives a string result of the call.
 * <p>
 * @param davidSiteId The David site ID of a chayns<sup>®</sup> location
 */
class SetLastUsedDavidServerCall : BaseChaynsCall() {

    lateinit var davidSiteId : String
    var callback : String? = null

    /***************************************
     *  Options
     **************************************/
    override fun filterRequiredParameters(): Array<Any?> {
        // Only davidSiteId is required; callback may stay null and is then passed to
        // injectJavascript as null.
        return arrayOf(davidSiteId)
    }

    /***************************************
     *  Call function that triggers the action
     **************************************/
    override fun call() {
        // The string result is forwarded to the callback unchanged.
        execute(davidSiteId) { value: String -> injectJavascript(callback, value) }
    }

}
