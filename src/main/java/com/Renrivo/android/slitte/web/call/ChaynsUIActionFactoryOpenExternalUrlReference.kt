/*
 * Forwards calls to openExternalUrl on a bound ChaynsUIActionFactory through a Function3 value.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChaynsUIActionFactoryOpenExternalUrlReference(receiver: Any?) : FunctionReferenceImpl(3, receiver, ChaynsUIActionFactory::class.java, "openExternalUrl", "openExternalUrl(Ljava/lang/String;ZZ)V", 0), Function3<String, Boolean, Boolean, Any?> {
    /**
     * A non-null URL string and two primitive flags pass through unchanged.
     */
    override fun invoke(p1: String, p2: Boolean, p3: Boolean) {
        (this.receiver as ChaynsUIActionFactory).openExternalUrl(p1, p2, p3)
    }
}
