/*
 * Wraps showVideo of a bound ChaynsUIActionFactory as a one-argument function taking a non-null
 * String, which is forwarded unchanged.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChaynsUIActionFactoryShowVideoReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, ChaynsUIActionFactory::class.java, "showVideo", "showVideo(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(p1: String) {
        (this.receiver as ChaynsUIActionFactory).showVideo(p1)
    }
}
