/*
 * Holds a nullable list of SubTapp entries and filters it by parent tapp ID, keeping the entries
 * that isMySubTapp accepts, in their list order.
 */
package com.Renrivo.android.slitte.events

import com.Renrivo.android.slitte.data.model.SubTapp

import java.util.ArrayList

class OnSubTappChanged(val subTapps: ArrayList<SubTapp?>?) {

    fun getSubTapp(_parentTappID: Int): ArrayList<SubTapp?>? {
        // Stays null, not empty, when subTapps is null or nothing matches, because the list is
        // created only on the first match.
        var returnValue: ArrayList<SubTapp?>? = null
        if (subTapps != null) {
            var i = 0
            val size = subTapps.size
            while (i < size) {
                // Elements must be non-null, since the !! assertion throws on a null entry.
                if (subTapps[i]!!.isMySubTapp(_parentTappID)) {
                    if (returnValue == null) {
                        returnValue = ArrayList<SubTapp?>()
                    }
                    returnValue!!.add(subTapps[i])
                }
                i++
            }
        }
        return returnValue
    }

}
