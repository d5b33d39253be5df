/*
 * Holds an image URL, a click action, a border color and two display flags, and carries them
 * across a Parcel. Booleans are written as single bytes (1 or 0) and read back as "non-zero means
 * true". The read order in the parcel constructor must match the write order in writeToParcel.
 */
package com.Renrivo.android.chayns.calls.data.Intercom

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

open class IntercomImage : Parcelable {
    var url: String? = null
    var isImageRound: Boolean = false
    var onClickAction: String? = null
    var imageBorderColor: String? = null
    var isHideImageBorder: Boolean = false

    /**
     * Leaves url, onClickAction and imageBorderColor null and both flags false; IntercomHeader
     * sets url afterwards.
     */
    internal constructor()

    private constructor(`in`: Parcel) {
        url = `in`.readString()
        this.isImageRound = `in`.readByte().toInt() != 0
        onClickAction = `in`.readString()
        imageBorderColor = `in`.readString()
        this.isHideImageBorder = `in`.readByte().toInt() != 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(url)
        parcel.writeByte((if (this.isImageRound) 1 else 0).toByte())
        parcel.writeString(onClickAction)
        parcel.writeString(imageBorderColor)
        parcel.writeByte((if (this.isHideImageBorder) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Creator<IntercomImage?> = object : Creator<IntercomImage?> {
            override fun createFromParcel(`in`: Parcel): IntercomImage? {
                return IntercomImage(`in`)
            }

            override fun newArray(i: Int): Array<IntercomImage?> {
                return arrayOfNulls(i)
            }
        }
    }
}
