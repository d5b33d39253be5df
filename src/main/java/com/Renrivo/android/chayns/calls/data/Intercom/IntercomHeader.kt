/*
 * Describes an intercom header made of option buttons, a title, an image, a back-button action and
 * a tri-state border flag, and carries it across a Parcel. The header nests IntercomOption,
 * IntercomTitle and IntercomImage, each restored through its own CREATOR. The parcel constructor
 * must read fields in the same order writeToParcel writes them: the options list, title, image,
 * backButtonAction, then the border int.
 */
package com.Renrivo.android.chayns.calls.data.Intercom

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

open class IntercomHeader : Parcelable {
    var options: ArrayList<IntercomOption?> = ArrayList<IntercomOption?>()
    var title: IntercomTitle? = null
    var image: IntercomImage? = null
    var backButtonAction: String? = null
    var isShowBorder: Boolean? = null

    private constructor(input: Parcel) {
        options = ArrayList<IntercomOption?>()
        // readTypedList fills the list in place, building each element through IntercomOption's
        // CREATOR.
        input.readTypedList<IntercomOption?>(options, IntercomOption.Companion.CREATOR)
        title = input.readParcelable<IntercomTitle?>(IntercomTitle::class.java.classLoader)
        image = input.readParcelable<IntercomImage?>(IntercomImage::class.java.classLoader)
        backButtonAction = input.readString()
        // 0 = not set, 1 = true, 2 = false
        val showBorder = input.readInt()
        this.isShowBorder = (if (showBorder == 0) null else (showBorder == 1))
    }

    internal constructor(
        title: String?,
        subTitle: String?,
        image: String?,
        options: java.util.ArrayList<IntercomOption?>,
        showBorder: Boolean?
    ) {
        // The empty list made here is replaced below by the caller's list, which is stored by
        // reference, so later changes to that list show up in the header; backButtonAction is not
        // set here and stays null.
        this.options = ArrayList<IntercomOption?>()
        this.title = IntercomTitle()
        this.title!!.text = title
        this.title!!.subText = subTitle
        this.image = IntercomImage()
        this.image!!.url = image
        this.options = options
        this.isShowBorder = showBorder
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeTypedList<IntercomOption?>(options)
        parcel.writeParcelable(title, i)
        parcel.writeParcelable(image, i)
        parcel.writeString(backButtonAction)
        // Example: false is written as 2, and reading back gives 2 != 0 and 2 != 1, so false
        // again; null is written as 0 and comes back null.
        parcel.writeInt(if (isShowBorder == null) 0 else (if (this.isShowBorder!!) 1 else 2))
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Creator<IntercomHeader?> = object : Creator<IntercomHeader?> {
            override fun createFromParcel(input: Parcel): IntercomHeader? {
                return IntercomHeader(input)
            }

            override fun newArray(i: Int): Array<IntercomHeader?> {
                return arrayOfNulls(i)
            }
        }
    }
}
