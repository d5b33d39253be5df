/*
 * Lists the package names of activities that can handle a given intent, in the order
 * PackageManager returns them.
 */
package com.Renrivo.android.helpers

import android.content.Context
import android.content.Intent

object PackageUtils {
    const val SHARE_TEST_STRING = "Hey i'am a chayns App"

    fun getShareAppsPackageName(_context: Context, _intent: Intent?): ArrayList<String> {
        val sharePackageNames = ArrayList<String>()
        val pm = _context.packageManager
        // A null intent throws here. A package with several matching activities appears once per
        // activity, and no match yields an empty list.
        val resolveInfos = pm.queryIntentActivities(_intent!!, 0)
        if (resolveInfos.size > 0) {
            for (i in resolveInfos.indices) {
                val resolveInfo = resolveInfos[i]
                if (resolveInfo?.activityInfo?.packageName != null) {
                    sharePackageNames.add(resolveInfos[i].activityInfo.packageName)
                }
            }
        }
        return sharePackageNames
    }
}
