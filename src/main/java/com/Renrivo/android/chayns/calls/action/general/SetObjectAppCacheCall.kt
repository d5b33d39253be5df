package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * [SetObjectAppCacheCall] saves arbitrary data to the local database of the app.
 * <p>
 * @param key The key for the cache entry
 * @param `object` The data that should be saved for the key
 * @param accessMode [ACCESS_MODE]: 0 = accessible to tapp, 1 = accessible to all tapps, 2 = accessible to all chayns<sup>®</sup>
 * @param tappIDs TappIDs the cache is accessible by. Only available for accessMode = 0
 */
class SetObjectAppCacheCall : BaseChaynsCall() {

    private lateinit var key : String
    private var `object` : Any? = null
    /**
     * Defaults to 0, the mode in which the class comment says tappIDs apply.
     */
    private var accessMode : Int = 0
    private var tappIDs : ArrayList<Int>? = null

    /***************************************
     *  Options
     **************************************/
    override fun filterRequiredParameters(): Array<Any?> {
        // Only key is required; a null object, accessMode 0 and null tappIDs are passed on as they
        // are.
        return arrayOf(key)
    }

    /***************************************
     *  Call function that triggers the action
     **************************************/
    override fun call() {
        execute(key, `object`, accessMode, tappIDs)
    }
}
