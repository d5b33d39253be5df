/*
 * Holds a ChaynsUIActionFactory and presents its openChaynsWebTapp as a nine-argument function
 * that passes each argument straight through.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChaynsUIActionFactoryOpenChaynsWebTappReference(receiver: Any?) :
    FunctionReferenceImpl(9, receiver, ChaynsUIActionFactory::class.java, "openChaynsWebTapp", "openChaynsWebTapp(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;ZLjava/lang/Boolean;Ljava/lang/String;Ljava/lang/String;)V", 0), Function9<String?, String?, Int, String?, String?, Boolean, Boolean?, String?, String?, Any?> {
    override fun invoke(p1: String?, p2: String?, p3: Int, p4: String?, p5: String?, p6: Boolean, p7: Boolean?, p8: String?, p9: String?) {
        (this.receiver as ChaynsUIActionFactory).openChaynsWebTapp(p1, p2, p3, p4, p5, p6, p7, p8, p9)
    }
}
