/*
 * Reports through a callback whether a running process of this app has foreground importance, and
 * the check runs synchronously on the caller's thread.
 */
package com.Renrivo.android.slitte.widgets

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context

/**
 * Finds out whether the app's process is in the foreground.
 */
class ForegroundCheckTask {
    fun executeTask(context: Context, callback: (Boolean) -> Unit) {
        callback(isAppOnForeground(context.applicationContext))
    }

    private fun isAppOnForeground(context: Context): Boolean {
        // A missing ActivityManager or a null process list counts as not in the foreground.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return activityManager.runningAppProcesses?.any {
            // Matching is by package name, so only the process named like the package counts.
            it.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && it.processName == context.packageName
        } == true
    }
}
