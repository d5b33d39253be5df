/*
 * Wraps one optional ChaynsCCAction, exposed to Java as a plain field.
 */
package com.Renrivo.android.slitte.qrscanner

class ChaynsCCActionResponse {
    @JvmField
    var chaynsccAction: ChaynsCCAction? = null
}
