/*
 * Wraps openPhoneSettings of a bound ChaynsUIActionFactory as a no-argument function, and arity 0
 * with descriptor ()V matches it.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChaynsUIActionFactoryOpenPhoneSettingsReference(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, ChaynsUIActionFactory::class.java, "openPhoneSettings", "openPhoneSettings()V", 0), Function0<Any?> {
    override fun invoke() {
        (this.receiver as ChaynsUIActionFactory).openPhoneSettings()
    }
}
