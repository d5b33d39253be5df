/*
 * Describes one slider image that can be passed between Android components through a Parcel.
 * writeToParcel writes url, description, title, dataUrl, the cache flag and then imageLocalPath,
 * and the private constructor reads them back in that same order, so both must change together.
 */
package com.Renrivo.android.slitte.data.model

import android.os.Parcel
import android.os.Parcelable

class SliderImage(val url: String?, val description: String? = null, val title: String? = null, val dataUrl: String? = null, val isPreventCache: Boolean = false) : Parcelable {
    var imageLocalPath: String? = null

    // The flag is read into a one-element array, matching writeBooleanArray in writeToParcel
    private constructor(`in`: Parcel) : this(`in`.readString(), `in`.readString(), `in`.readString(), `in`.readString(), BooleanArray(1).also { `in`.readBooleanArray(it) }[0]) {
        // imageLocalPath is not a primary constructor parameter, so it is restored here as the
        // last value written.
        imageLocalPath = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(description)
        dest.writeString(title)
        dest.writeString(dataUrl)
        dest.writeBooleanArray(booleanArrayOf(isPreventCache))
        dest.writeString(imageLocalPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SliderImage> {
        override fun createFromParcel(parcel: Parcel): SliderImage {
            return SliderImage(parcel)
        }

        override fun newArray(size: Int): Array<SliderImage?> {
            return arrayOfNulls(size)
        }
    }
}
