/*
 * Wraps scanDocument of a held ChaynsUIFactory as a Function3 of a flag, an optional DirectExport
 * and a String callback.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.action.general.ScanDocumentCall

/**
 * Function reference to [ChaynsUIFactory.scanDocument]
 */
internal class ChaynsUIFactoryScanDocumentReference(
        private val receiver: ChaynsUIFactory
) : Function3<Boolean, ScanDocumentCall.DirectExport?, Function1<String, Unit>, Unit> {

    override fun invoke(
            p1: Boolean,
            p2: ScanDocumentCall.DirectExport?,
            p3: Function1<String, Unit>
    ) {
        // A null DirectExport is passed on unchanged.
        receiver.scanDocument(p1, p2, p3)
    }
}
