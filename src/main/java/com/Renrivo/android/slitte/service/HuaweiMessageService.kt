package com.Renrivo.android.slitte.service

import android.content.pm.PackageManager
import com.Renrivo.android.slitte.SlitteApp

/**
 * Huawei push: usable only where Huawei Mobile Services (HMS Core) are installed.
 */
class HuaweiMessageService {
    companion object {
        private const val HMS_CORE_PACKAGE = "com.huawei.hwid"

        @JvmStatic
        fun isHuaweiServicesAvailable(): Boolean = getHuaweiServicesVersionCode() >= 0

        /**
         * The installed HMS Core's version code, -1 when it is missing.
         */
        @JvmStatic
        fun getHuaweiServicesVersionCode(): Int {
            val packageManager = SlitteApp.appContext?.packageManager ?: return -1
            return try {
                packageManager.getPackageInfo(HMS_CORE_PACKAGE, 0).longVersionCode.toInt()
            } catch (e: PackageManager.NameNotFoundException) {
                -1
            }
        }
    }
}
