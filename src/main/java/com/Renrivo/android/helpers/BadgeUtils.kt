package com.Renrivo.android.helpers

import android.content.Context
import android.content.Intent

/**
 * The launcher icon's badge, set through the badge broadcast that launchers with badge support listen for.
 */
object BadgeUtils {

    @JvmStatic
    fun setBadge(context: Context, count: Int) {
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component ?: return
        context.sendBroadcast(
            Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count", count)
                .putExtra("badge_count_package_name", context.packageName)
                .putExtra("badge_count_class_name", launcher.className)
        )
    }

    @JvmStatic
    fun clearBadge(context: Context) = setBadge(context, 0)
}
