package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Diese Methode kann genutzt werden um die Berechtigungen für den lokalen Speicher zu prüfen.
 */
class CheckStoragePermissionCall : BaseChaynsCall() {
    /**
     * Defaults to false when not supplied, since only callback is listed as required.
     */
    private var showAppInfo: Boolean = false

    private lateinit var callback: String


    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        execute(showAppInfo) { it: Int ->
            injectJavascript(callback, CheckStorageCallResponse(
                    it
            ))
        }
    }


    private data class CheckStorageCallResponse(
            val status: Int
    )


    /**
     * Codes start at 1, so value differs from ordinal. Compare against value, not ordinal.
     */
    enum class STATUS_TYPE(val value: Int) {

        /**
         * described if the storage permission is granted.
         */
        GRANTED(1),

        /**
         * described if the storage permission is denied.
         */
        DENIED(2),

        /**
         * described if the storage permission is neverAskAgain.
         */
        DENIED_NEVER_ASK_AGAIN(3)

    }
}
