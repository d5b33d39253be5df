/*
 * Pairs an optional IntercomButton with an action string and carries both across a Parcel. The
 * button is written with writeParcelable, so it is rebuilt through its own CREATOR when read. A
 * null button is written as null and comes back as null.
 */
package com.Renrivo.android.chayns.calls.data.Intercom

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

open class IntercomOption : Parcelable {
    var button: IntercomButton?
    var action: String?

    internal constructor(button: IntercomButton?, action: String?) {
        this.button = button
        this.action = action
    }

    protected constructor(`in`: Parcel) {
        // The button class's class loader is passed so the nested parcelable's class can be
        // resolved when it is read back.
        this.button = `in`.readParcelable<IntercomButton?>(IntercomButton::class.java.classLoader)
        action = `in`.readString()
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeParcelable(button, i)
        parcel.writeString(action)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Creator<IntercomOption?> = object : Creator<IntercomOption?> {
            override fun createFromParcel(`in`: Parcel): IntercomOption? {
                return IntercomOption(`in`)
            }

            override fun newArray(i: Int): Array<IntercomOption?> {
                return arrayOfNulls(i)
            }
        }
    }
}
