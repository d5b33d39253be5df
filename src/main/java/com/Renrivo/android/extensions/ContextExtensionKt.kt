/*
 * Starts a service and logs how it went without ever rethrowing. The foreground state is read once
 * before the start, and that value goes into every log entry. A start while the app is in the
 * background is logged as a warning. A failed start is logged as a warning or an error.
 */
package com.Renrivo.android.extensions

import android.content.Context
import android.content.Intent
import com.Renrivo.android.slitte.SlitteApp
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

fun Context.startServiceIntent(intent: Intent) {
    val isForeground = SlitteApp.isAppForeground()
    val log = LogData().apply {
        add("isAppInForeground", isForeground)
    }

    try {
        startService(intent)
        // A new IllegalArgumentException is only used to carry a stack trace into the log; it is
        // never thrown.
        if (!isForeground) {
            Log.w(
                "ContextExtension",
                IllegalArgumentException("isForeground should not be false"),
                "startServiceIntent IllegalArgumentException", log
            )
        }
    } catch (e: java.lang.IllegalStateException) {
        // Android can throw IllegalStateException when a background app starts a service. That
        // case counts as a warning.
        e.printStackTrace()
        Log.w(
            "ContextExtension",
            e,
            "startServiceIntent IllegalStateException", log
        )
    } catch (e: Exception) {
        // Any other failure is logged as an error and swallowed.
        e.printStackTrace()
        Log.e(
            "ContextExtension",
            e,
            "startServiceIntent Exception", log
        )
    }
}
