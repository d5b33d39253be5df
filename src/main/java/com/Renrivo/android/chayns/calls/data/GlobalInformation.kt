/*
 * Holds a nested, Gson-annotated model of app, user and device information with no methods, so no
 * call order matters. The three top-level properties map to the JSON keys AppUser, AppInfo and
 * Device. The nested properties carry no @SerializedName, so their JSON names come from Gson's
 * field naming, which by default is the Kotlin name itself. Data is owned downward:
 * GlobalInformation holds one object of each kind, and those hold tab lists, UAC groups, colours
 * and font metrics.
 */
package com.Renrivo.android.chayns.calls.data

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

open class GlobalInformation {
    @SerializedName("AppUser")
    protected var appUser: NewAppUser? = null
    @SerializedName("AppInfo")
    @JvmField
    protected var appInfo: NewAppInfo? = null
    @SerializedName("Device")
    protected var device: NewDeviceInfo? = null


    /**
     * NewAppInfo is a nested class rather than an inner one, so it can exist without a
     * GlobalInformation instance. It is also the only model here whose own properties are public.
     */
    open class NewAppInfo {
        @JvmField
        var SiteID: String? = null

        /**
         * subTapps and Tapps are declared as java.util.ArrayList, not Kotlin List, and stay null
         * until something assigns them.
         */
        var subTapps: ArrayList<NewTab>? = null

        /**
         * Numeric fields start at 0 and String fields at null when nothing sets them.
         */
        var ChaynsProLicence: Int = 0

        var Tapps: ArrayList<NewTab>? = null

        var SchemeColors: NewSchemeColor? = null

        var AppFlavor: String? = null

        var DfaceVersion: String? = null

        var Version: String? = null

        var Title: String? = null

        var ColorScheme: Int = 0

        var FacebookAppID: String? = null

        var FacebookPageID: String? = null

        var Language: String? = null

        /**
         * Because NewTab is inner, every tab holds a reference to the NewAppInfo instance that
         * created it.
         */
        open inner class NewTab {
            protected var InternalName: String? = null

            protected var ShowName: String? = null

            protected var SortID: Int = 0

            protected var TappID: Int = 0

            protected var UACGroupIDs: ArrayList<Int>? = null

            protected var isExclusiveView: Boolean = false

            protected var isSubTapp: Boolean = false

            protected var isKioskMode: Boolean = false

            protected var customUrl: String? = null

            protected var isHiddenFromMenu: Boolean = false

        }

        /**
         * Like NewTab, NewPlaybackInfo is inner and can only be created through a NewAppInfo
         * instance.
         */
        open inner class NewPlaybackInfo {
            protected var IsAppControlVisible: Int = 0

            protected var PlayBackStatus: Int = 0

            protected var StreamURL: String? = null

        }

        /**
         * TappSelected has the same NewTab type as the list entries. Nothing here ties it to an
         * entry of Tapps or subTapps.
         */
        var TappSelected: NewTab? = null

        var PlaybackInfo: NewPlaybackInfo? = null

        var LocationID: Int = 0

        var LocationPersonID: String? = null

        var domain: String? = null

        var color: String? = null

        var colorMode: Int = 0

        var isArEnabled: Boolean = false

        var isAdEnabled: Boolean = false

        var storePackageName: String? = null

        open inner class NewSchemeColor {
            protected var Background: String? = null

            protected var C100: String? = null

            protected var C80: String? = null

            protected var C30: String? = null

            protected var C20: String? = null

            protected var C10: String? = null

            protected var Item: String? = null

            protected var Menu: String? = null

            protected var StartScreenBackground: String? = null

            protected var Text: String? = null

        }

    }

    /**
     * NewAppUser is inner, so creating one needs an enclosing GlobalInformation, and its protected
     * members are readable only from subclasses.
     */
    open inner class NewAppUser {
        protected var FacebookID: String? = null

        protected var FacebookAccessToken: String? = null

        protected var FacebookUserName: String? = null

        protected var PersonID: String? = null

        protected var UACGroups: ArrayList<NewUACGroup>? = null

        protected var TobitUserID: Int = 0

        protected var TobitAccessToken: String? = null

        protected var FirstName: String? = null

        protected var LastName: String? = null

        protected var FullName: String? = null

        protected var Language: String? = null

        protected var AdminMode: Boolean = false

        /**
         * Because NewUACGroup is protected, the element type of UACGroups is visible only inside
         * NewAppUser and its subclasses.
         */
        protected open inner class NewUACGroup {
            protected var GroupID: Int = 0

            protected var Name: String? = null

            protected var Active: Int = 0

        }

    }

    open inner class NewDeviceInfo {
        protected var SystemName: String? = null
        protected var SystemVersion: String? = null

        protected var UID: String? = null

        protected var LanguageID: String? = null

        protected var Model: String? = null

        protected var Device: String? = null

        protected var Metrics: NewDeviceMetrics? = null

        protected var IMEI: String? = null

        /**
         * 0.toFloat() yields 0.0f, so an unset FontScale reads as zero rather than 1.
         */
        protected var FontScale: Float = 0.toFloat()

        protected var MinLogLevel: Int = 0

        protected var DeviceAccessToken: String? = null

        /**
         * Margins appear at two levels: directly on the metrics, as ContentTileMargin and
         * TappIntroMargin, and inside each NewFont as its Margin.
         */
        open inner class NewDeviceMetrics {
            protected var BodyText: NewFont? = null

            protected var ContentTileMargin: NewMargin? = null

            protected var FontFace: String? = null

            protected var H1: NewFont? = null

            protected var H2: NewFont? = null

            protected var Subtitle: NewFont? = null

            protected var TappIntroMargin: NewMargin? = null

            protected var Title: NewFont? = null

            open inner class NewFont {
                protected var LineHeight: Int = 0

                protected var Margin: NewMargin? = null

                protected var Size: Int = 0

            }

            open inner class NewMargin {
                protected var Bottom: Int = 0

                protected var Left: Int = 0

                protected var Right: Int = 0

                protected var Top: Int = 0

            }

        }

    }

}
