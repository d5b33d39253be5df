// Stand-in for the maker's separate DeviceIdentifierLibrary, written from its callers: the device's id is the
// platform's ANDROID_ID (null without a context or when the platform has none).
package com.Renrivo.android.DeviceIdentifierLibrary

import android.content.Context
import android.provider.Settings

object DeviceIdentifier {
    @JvmStatic
    fun getDeviceIdentifier(context: Context?): String? =
        context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }
}
