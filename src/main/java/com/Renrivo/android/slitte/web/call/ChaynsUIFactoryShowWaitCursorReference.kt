/*
 * Forwards six wait-cursor arguments to showWaitCursor of a held ChaynsUIFactory through a
 * Function6.
 */
package com.Renrivo.android.slitte.web.call

/**
 * Function reference to [ChaynsUIFactory.showWaitCursor]
 */
internal class ChaynsUIFactoryShowWaitCursorReference(
        private val receiver: ChaynsUIFactory
) : Function6<Boolean, Long?, String?, Int?, String?, Long, Unit> {

    /**
     * Only p1 and p6 are non-null, and the other four may be null.
     */
    override fun invoke(
            p1: Boolean,
            p2: Long?,
            p3: String?,
            p4: Int?,
            p5: String?,
            p6: Long
    ) {
        receiver.showWaitCursor(p1, p2, p3, p4, p5, p6)
    }
}
