/*
 * Describes a sub tapp, a Tab linked to a list of parent tapp IDs, created empty, from a Tapp, or
 * from a Parcel. The parent list is edited through setParentTappID, isMySubTapp and
 * removeParentTappID. checkTapp reports whether a parent is known to TabManager and, in background
 * mode, starts an IO coroutine that probes callbackURL. Unless that probe gets HTTP 200 it asks
 * SubTappManager to remove this sub tapp. Parceling writes Tab's fields first and then this
 * class's fields in a fixed order that the Parcel constructor reads back.
 */
package com.Renrivo.android.slitte.data.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.Renrivo.android.chayns.calls.data.Tapp
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.SubTappManager
import com.Renrivo.android.slitte.manager.TabManager

import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SubTapp : Tab, Parcelable {
    var isIndependent = false
    /**
     * Every method below dereferences this list with !!, so it must be non-null before they run;
     * the Tapp constructor takes whatever tapp.parentTappIDs returns.
     */
    var parentTappID: ArrayList<Int?>? = null
        private set
    var buttonText: String? = null
    private var callbackURL: String? = null
    var color: String? = null
        private set
    var colorText: String? = null
        private set
    var isBoldText = false
        private set
    var isReplaceParent = false

    constructor() {
        parentTappID = ArrayList()
        setIsSubTapp(true)
    }

    constructor(tapp: Tapp) {
        icon = tapp.iconText
        callbackURL = tapp.callbackURL
        color = tapp.color
        colorText = tapp.colorText
        parentTappID = tapp.parentTappIDs
        isBoldText = tapp.isBoldText
        isReplaceParent = tapp.isReplaceParent
        sortId = tapp.sortID
        url = tapp.url
        tappID = tapp.tappId
        setExclusiveTapp(tapp.isExclusiveView)
        setHiddenFromMenuTapp(tapp.isHiddenFromMenu)
        name = tapp.internalName
        text = tapp.showName
        buttonText = tapp.buttonName
    }

    /**
     * Reads the Tab fields through super first, then the sub tapp fields, matching the order in
     * writeToParcel.
     */
    constructor(`in`: Parcel) : super(`in`) {
        buttonText = `in`.readString()
        parentTappID = ArrayList()
        // readList fills the list created on the line above, so after this constructor the list is
        // non-null.
        `in`.readList(parentTappID!!, Int::class.java.classLoader)
        callbackURL = `in`.readString()
        color = `in`.readString()
        colorText = `in`.readString()
        // Each flag is one byte, where any nonzero value counts as true, matching the 1 or 0
        // written in writeToParcel.
        isBoldText = `in`.readByte().toInt() != 0
        isReplaceParent = `in`.readByte().toInt() != 0
        isIndependent = `in`.readByte().toInt() != 0
    }

    /**
     * Adds the ID only if it is absent: with [3, 5], passing 5 changes nothing and passing 7 gives
     * [3, 5, 7]. Null entries never match.
     */
    fun setParentTappID(parentTappID: Int) {
        for (i in this.parentTappID!!.indices) {
            if (this.parentTappID!![i] != null && this.parentTappID!![i] == parentTappID) {
                return
            }
        }
        this.parentTappID!!.add(parentTappID)
    }

    /**
     * Linear scan in which null entries never match, so an empty list gives false.
     */
    fun isMySubTapp(parentTappID: Int): Boolean {
        for (i in this.parentTappID!!.indices) {
            if (this.parentTappID!![i] != null && this.parentTappID!![i] == parentTappID) {
                return true
            }
        }
        return false
    }

    /**
     * Removes only the first matching entry and returns at once, so the index shift caused by
     * removeAt never affects the loop.
     */
    fun removeParentTappID(parentTappID: Int) {
        for (i in this.parentTappID!!.indices) {
            if (this.parentTappID!![i] != null && this.parentTappID!![i] == parentTappID) {
                this.parentTappID!!.removeAt(i)
                return
            }
        }
    }

    // Returns whether one of the parent tapps exists; with the flag set the callback URL is checked in the background
    fun checkTapp(onBackground: Boolean): Boolean {
        for (i in parentTappID!!.indices) {
            // Each entry is unwrapped with !!, so a null entry throws here instead of being
            // skipped.
            if (TabManager.INSTANCE.getTapp(parentTappID!![i]!!) != null) {
                if (onBackground) {
                    // In background mode a null callbackURL gives false even though a parent
                    // exists, and an empty one gives true without a probe. A non-empty URL gives
                    // true at once, before the probe has finished.
                    return if (callbackURL == null) {
                        false
                    } else {
                        if (!TextUtils.isEmpty(callbackURL)) {
                            // A new scope is created on every call and is not tied to any
                            // lifecycle, so the probe can still run after the caller is gone.
                            CoroutineScope(Dispatchers.IO).launch {
                                checkSubTappAsync(callbackURL!!)
                            }
                        }
                        true
                    }
                }
                return true
            }
        }
        return false
    }

    // Removes this sub tapp when its callback URL does not answer with HTTP 200
    private fun checkSubTappAsync(callbackURL: String) {
        // Without an app context or a network connection the method returns without removing
        // anything.
        val appContext = SlitteApp.appContext ?: return
        if (StaticMethods.hasNetworkConnection(appContext)) {
            var url: URL? = null
            try {
                // A malformed URL leaves url null, which skips the request and falls through to
                // the removal below.
                url = URL(callbackURL)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
            var c: HttpURLConnection? = null
            if (url != null) {
                try {
                    c = url.openConnection() as HttpURLConnection
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    // Only HTTP 200 returns early. A failed open, any other code such as 404, or
                    // an IOException all lead to removal, and finally disconnects in each case.
                    if (c != null && c.responseCode == HttpURLConnection.HTTP_OK) {
                        return
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    c?.disconnect()
                }
            }
            SubTappManager.getINSTANCE().removeSubTapp(tappID)
        }
    }

    /**
     * The super call comes first because the Parcel constructor reads Tab's fields through super
     * before reading these.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(buttonText)
        dest.writeList(parentTappID)
        dest.writeString(callbackURL)
        dest.writeString(color)
        dest.writeString(colorText)
        dest.writeByte(if (isBoldText) 1 else 0)
        dest.writeByte(if (isReplaceParent) 1 else 0)
        dest.writeByte(if (isIndependent) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubTapp> {
        const val INTERNAL_NAME = "SubTapp"

        override fun createFromParcel(input: Parcel): SubTapp {
            return SubTapp(input)
        }

        override fun newArray(size: Int): Array<SubTapp?> {
            return arrayOfNulls(size)
        }
    }
}
