/*
 * Forwards four strings to selectSmartClient on a bound ChaynsUIActionFactory through a Function4.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChaynsUIActionFactorySelectSmartClientReference(receiver: Any?) :
    FunctionReferenceImpl(4, receiver, ChaynsUIActionFactory::class.java, "selectSmartClient", "selectSmartClient(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0), Function4<String, String?, String?, String?, Any?> {
    /**
     * Only the first string is non-null, and the rest are passed on as given, including null.
     */
    override fun invoke(p1: String, p2: String?, p3: String?, p4: String?) {
        (this.receiver as ChaynsUIActionFactory).selectSmartClient(p1, p2, p3, p4)
    }
}
