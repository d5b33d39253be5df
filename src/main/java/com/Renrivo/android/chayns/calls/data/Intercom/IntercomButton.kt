/*
 * Holds a button's numeric type, text and color and carries them across an Android Parcel. The
 * parcel constructor reads an int and then two strings in exactly the order writeToParcel writes
 * them, so the two must always change together.
 */
package com.Renrivo.android.chayns.calls.data.Intercom

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

open class IntercomButton : Parcelable {
    enum class BUTTON_TYPE(private val type: Int) {
        ICON(0),
        NORMAL(1),
        CHOOSE(2)
    }

    /**
     * Plain Int rather than BUTTON_TYPE; the enum's values 0, 1 and 2 line up with what this field
     * holds.
     */
    var type = 0
    var text: String? = null
    var color: String? = null

    protected constructor(`in`: Parcel) {
        type = `in`.readInt()
        text = `in`.readString()
        color = `in`.readString()
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(type)
        parcel.writeString(text)
        parcel.writeString(color)
    }

    internal constructor(type: Int, text: String?, color: String?) {
        this.type = type
        this.text = text
        this.color = color
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Creator<IntercomButton?> = object : Creator<IntercomButton?> {
            override fun createFromParcel(`in`: Parcel): IntercomButton? {
                return IntercomButton(`in`)
            }

            override fun newArray(i: Int): Array<IntercomButton?> {
                return arrayOfNulls(i)
            }
        }
    }
}
