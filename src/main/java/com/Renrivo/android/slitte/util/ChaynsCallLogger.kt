/*
 * Adapts the ILogger interface to the shared Log class, forwarding each level to the matching Log
 * call. It substitutes a fixed tag when the caller passes none.
 */
package com.Renrivo.android.slitte.util

import com.Renrivo.android.chayns.calls.data.ILogger
import com.renrivo.javaLogger.Log

class ChaynsCallLogger: ILogger {

    companion object {
        private const val TAG = "ChaynsCallLogger"
    }

    override fun d(tag: String?, message: String, throwable: Throwable?) {
        // A null tag falls back to TAG, and every method passes the throwable before the message,
        // which is the argument order Log takes.
        Log.d(tag ?: TAG, throwable, message)
    }

    override fun e(tag: String?, message: String, throwable: Throwable?) {
        Log.e(tag ?: TAG, throwable, message)
    }

    override fun i(tag: String?, message: String, throwable: Throwable?) {
        Log.i(tag ?: TAG, throwable, message)
    }

    override fun v(tag: String?, message: String, throwable: Throwable?) {
        Log.v(tag ?: TAG, throwable, message)
    }

    override fun w(tag: String?, message: String, throwable: Throwable?) {
        Log.w(tag ?: TAG, throwable, message)
    }
}
