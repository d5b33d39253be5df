/*
 * Describes a tapp entry with display, color and flag fields, most of which can only be set from
 * inside the class. The secondary constructor sets only iconText, url and color. The class also
 * keeps a list of parent tapp IDs, with methods to add to it, test it and remove from it, all by
 * linear scan.
 */
package com.Renrivo.android.chayns.calls.data

class Tapp {
    /**
     * Returns name unchanged.
     */
    val showName: String?
        get() = name

    var url: String? = null
        private set

    var color: String? = null
        private set

    var name: String? = null
        private set

    var isHiddenFromMenu = false
        private set

    var isReplaceParent = false
        private set
    var callbackURL: String? = null
        private set
    var colorText: String? = null
        private set
    var buttonName: String? = null
        private set

    var isBoldText = false
        private set
    var isExclusiveView = false
        private set

    var tappId = 0
        private set

    var icon: String? = null
        private set

    var parentTappIDs: ArrayList<Int?> = ArrayList<Int?>()
        private set

    var sortID = 0
        private set

    var iconText: String? = null
    var internalName: String? = null

    constructor()

    internal constructor(_text: String?, _url: String?, _color: String?) {
        this.iconText = _text
        this.color = _color
        this.url = _url
    }

    /**
     * run is inline, so the return below exits setParentTappID itself and skips the add. Adding an
     * ID that is already present therefore leaves the list unchanged, and this method never
     * creates duplicates.
     */
    fun setParentTappID(_parentTappID: Int) {
        run {
            var i = 0
            val size = parentTappIDs.size
            while (i < size) {
                val tapp = parentTappIDs.get(i)
                if (tapp != null && tapp == _parentTappID) {
                    return
                }
                i++
            }
        }
        parentTappIDs.add(_parentTappID)
    }

    /**
     * True only if some non-null entry equals the given ID, for example [3, 7] with 7 gives true.
     */
    fun isMySubTapp(_parentTappID: Int): Boolean {
        var i = 0
        val size = parentTappIDs.size
        while (i < size) {
            val tapp = parentTappIDs.get(i)
            if (tapp != null && tapp == _parentTappID) {
                return true
            }
            i++
        }
        return false
    }

    /**
     * Removes only the first matching entry and then stops. The break also keeps the loop from
     * reading past the end, because size was cached before the list shrank.
     */
    fun removeParentTappID(_parentTappID: Int) {
        var i = 0
        val size = parentTappIDs.size
        while (i < size) {
            val tapp = parentTappIDs.get(i)
            if (tapp != null && tapp == _parentTappID) {
                parentTappIDs.removeAt(i)
                break
            }
            i++
        }
    }

    companion object {
        const val INTERNAL_NAME: String = "SubTapp"
    }
}
