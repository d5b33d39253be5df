/*
 * Forwards the list of Tapp objects that execute passes to its lambda into the JavaScript callback
 * without changing it.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class GetTappsCall : BaseChaynsCall() {

    private var callback: String? = null

    override fun call() {
        execute({ value: ArrayList<Tapp> ->
            injectJavascript(callback, value)
        })
    }


    /**
     * Tapp is open and its fields are protected and have no setters here, so only subclasses can
     * assign them. Any field left unset is null in the injected result.
     */
    open class Tapp {

        protected var url: String? = null
        protected var environment: String? = null
        protected var dependencies: String? = null
        protected var componentPath: String? = null
        protected var icon: String? = null
        protected var id: Int? = null
        protected var isHiddenFromMenu: Boolean? = null
        protected var removeFromDom: Boolean? = null
        protected var showName: String? = null
        protected var isSubTapp: Boolean? = null
        protected var sortID: Int? = null
        protected var isKioskMode: Boolean? = null
        protected var tappBundleId: String? = null
        protected var isBundle: Boolean? = null
        protected var isExclusiveView: Boolean? = null
        /**
         * A list of integer ids that may be null.
         */
        protected var uacGroupsList: ArrayList<Int>? = null
    }
}
