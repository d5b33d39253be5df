package com.Renrivo.android.extensions

import android.content.pm.PackageManager
import android.os.Build

/** The package that installed [packageName] (the store), or null; uses the API 30 install source where present. */
fun PackageManager.getInstallerPackageNameNew(packageName: String): String? = try {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) getInstallSourceInfo(packageName).installingPackageName
    else @Suppress("DEPRECATION") getInstallerPackageName(packageName)
} catch (e: Exception) {
    null
}
