/*
 * Gives ILogger a default implementation that forwards each level (v, d, i, w, e) unchanged to
 * android.util.Log, passing the same tag, message and throwable.
 */
package com.Renrivo.android.chayns.calls.extensions

import android.util.Log
import com.Renrivo.android.chayns.calls.data.ILogger

internal fun ILogger.Companion.getDefaultLogger() = object : ILogger {
    override fun v(tag: String?, message: String, throwable: Throwable?) {
        Log.v(tag, message, throwable)
    }

    override fun d(tag: String?, message: String, throwable: Throwable?) {
        Log.d(tag, message, throwable)
    }

    override fun i(tag: String?, message: String, throwable: Throwable?) {
        Log.i(tag, message, throwable)
    }

    override fun w(tag: String?, message: String, throwable: Throwable?) {
        Log.w(tag, message, throwable)
    }

    override fun e(tag: String?, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }
}
