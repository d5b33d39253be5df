/*
 * Holds a title text, a subtitle and a click action, and carries them across a Parcel as three
 * strings in a fixed order. The read order must match the write order.
 */
package com.Renrivo.android.chayns.calls.data.Intercom

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

open class IntercomTitle : Parcelable {
    var text: String? = null
    var subText: String? = null
    var onClickAction: String? = null

    /**
     * Leaves every field null; IntercomHeader fills text and subText after calling this.
     */
    internal constructor()

    protected constructor(input: Parcel) {
        text = input.readString()
        subText = input.readString()
        onClickAction = input.readString()
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(text)
        parcel.writeString(subText)
        parcel.writeString(onClickAction)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Creator<IntercomTitle?> = object : Creator<IntercomTitle?> {
            override fun createFromParcel(input: Parcel): IntercomTitle? {
                return IntercomTitle(input)
            }

            override fun newArray(i: Int): Array<IntercomTitle?> {
                return arrayOfNulls(i)
            }
        }
    }
}
