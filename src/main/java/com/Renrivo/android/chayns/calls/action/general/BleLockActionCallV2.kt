/*
 * Carries a lock request in the call's own fields and sends the result back to JavaScript. call
 * passes the whole instance to execute and injects the result into the callback. Only callback is
 * required. The other fields are either nullable with a null default, or flags and counters that
 * default to false and 0.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class BleLockActionCallV2 : BaseChaynsCall() {
    val lockId: String? = null
    val lockType = 0
    val lockName: String? = null
    val requestBody: String? = null
    val unlock = false
    val autoUnlockOnLowBattery: Boolean? = null
    val dualStateMode: Boolean? = null
    val inverseDirection: Boolean? = null
    val unlockDuration: Int? = null
    val setUnlockKey = false
    val replaceFingerprint: ReplaceFingerprint? = null
    val deleteAllFingerprints = false
    val deleteFingerprint: Int? = null
    val addFingerprint: String? = null
    val deleteAllCards: Boolean? = null
    val updateCard: UpdateCard? = null
    val getCardList: Boolean? = null
    val startCardPairing: Boolean? = null
    val deleteCardIndex: Int? = null
    val updateFingerprintName: UpdateFingerprintName? = null
    val disconnect = false
    val getStatus = false
    val getFingerprintList = false
    val qa = false
    val multiSearchType = 0
    val getOpenedHistory: Int? = null
    val customActionType: Int? = null
    lateinit var callback: String

    /**
     * Accessing callback throws UninitializedPropertyAccessException while it is unset.
     */
    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        // Passing this means every field above, including callback, goes to execute.
        execute(this) { result ->
            injectJavascript(callback, result)
        }
    }

    class ReplaceFingerprint {
        val index: Int? = null
        val name: String? = null
    }

    class UpdateCard {
        val index: Int? = null
        val name: String? = null
    }

    class UpdateFingerprintName {
        val index: Int? = null
        val name: String? = null
    }
}
