/*
 * Declares one method per log level, from verbose to error; each takes a tag, which may be null,
 * the message, and an optional throwable.
 */
package com.Renrivo.android.chayns.calls.data

/**
 * Logger of the bridge; ILogger.getDefaultLogger() (extensions) writes to android.util.Log.
 */
interface ILogger {
    fun v(tag: String?, message: String, throwable: Throwable? = null)
    fun d(tag: String?, message: String, throwable: Throwable? = null)
    fun i(tag: String?, message: String, throwable: Throwable? = null)
    fun w(tag: String?, message: String, throwable: Throwable? = null)
    fun e(tag: String?, message: String, throwable: Throwable? = null)

    /**
     * Left empty so that extension functions can be declared on ILogger.Companion and called as
     * ILogger.name().
     */
    companion object
}
