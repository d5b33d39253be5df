/*
 * Gives the received tapp an internal name built from its id, then hands it to execute.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.Tapp

/**
 * Diese Methode erstellt oder ändert das übergebene Tapp.
 */
class CreateOrUpdateSubTapp : BaseChaynsCall() {
    private lateinit var tapp: Tapp


    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(tapp)
    }

    override fun call() {
        // Overwrites any incoming internalName before execute sees it; tappId 42 becomes
        // "SubTapp42".
        tapp.internalName = "SubTapp${tapp.tappId}"

        execute(tapp)
    }
}
