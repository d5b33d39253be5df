/*
 * Wraps handleCreateTappShortcut on a bound ChaynsUIActionFactory as a six-argument function
 * value, and each argument is forwarded unchanged.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChaynsUIActionFactoryHandleCreateTappShortcutReference(receiver: Any?) : FunctionReferenceImpl(6, receiver, ChaynsUIActionFactory::class.java, "handleCreateTappShortcut", "handleCreateTappShortcut(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Integer;Ljava/lang/String;Ljava/lang/String;)V", 0), Function6<String, String?, String?, Int?, String?, String?, Any?> {
    /**
     * Only the first argument is non-null, and the receiver must be a ChaynsUIActionFactory or the
     * cast throws.
     */
    override fun invoke(p1: String, p2: String?, p3: String?, p4: Int?, p5: String?, p6: String?) {
        (this.receiver as ChaynsUIActionFactory).handleCreateTappShortcut(p1, p2, p3, p4, p5, p6)
    }
}
