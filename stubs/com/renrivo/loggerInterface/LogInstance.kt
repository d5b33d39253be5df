// Stand-in for the maker's separate logger interface library (com.renrivo.loggerInterface), written from its
// callers: the calls every logger offers (levels v=2, d=3, i=4, w=5, e=6, wtf=7); com.renrivo.javaLogger.Log
// implements them.
package com.renrivo.loggerInterface

abstract class LogInstance {
    abstract fun v(tag: String, message: String?)
    abstract fun v(tag: String, message: String?, data: LogData?)
    abstract fun v(tag: String, t: Throwable?, message: String?)
    abstract fun v(tag: String, t: Throwable?, message: String?, data: LogData?)
    abstract fun v(tag: String, t: Throwable)
    abstract fun vF(tag: String, message: String?, vararg args: Any?)
    abstract fun vF(tag: String, t: Throwable?, message: String?, vararg args: Any?)

    abstract fun d(tag: String, message: String?)
    abstract fun d(tag: String, message: String?, data: LogData?)
    abstract fun d(tag: String, t: Throwable?, message: String?)
    abstract fun d(tag: String, t: Throwable?, message: String?, data: LogData?)
    abstract fun d(tag: String, t: Throwable)
    abstract fun dF(tag: String, message: String?, vararg args: Any?)
    abstract fun dF(tag: String, t: Throwable?, message: String?, vararg args: Any?)

    abstract fun i(tag: String, message: String?)
    abstract fun i(tag: String, message: String?, data: LogData?)
    abstract fun i(tag: String, t: Throwable?, message: String?)
    abstract fun i(tag: String, t: Throwable?, message: String?, data: LogData?)
    abstract fun i(tag: String, t: Throwable)
    abstract fun iF(tag: String, message: String?, vararg args: Any?)
    abstract fun iF(tag: String, t: Throwable?, message: String?, vararg args: Any?)

    abstract fun w(tag: String, message: String?)
    abstract fun w(tag: String, message: String?, data: LogData?)
    abstract fun w(tag: String, t: Throwable?, message: String?)
    abstract fun w(tag: String, t: Throwable?, message: String?, data: LogData?)
    abstract fun w(tag: String, t: Throwable)
    abstract fun wF(tag: String, message: String?, vararg args: Any?)
    abstract fun wF(tag: String, t: Throwable?, message: String?, vararg args: Any?)

    abstract fun e(tag: String, message: String?)
    abstract fun e(tag: String, message: String?, data: LogData?)
    abstract fun e(tag: String, t: Throwable?, message: String?)
    abstract fun e(tag: String, t: Throwable?, message: String?, data: LogData?)
    abstract fun e(tag: String, t: Throwable)
    abstract fun eF(tag: String, message: String?, vararg args: Any?)
    abstract fun eF(tag: String, t: Throwable?, message: String?, vararg args: Any?)

    abstract fun wtf(tag: String, message: String?)
    abstract fun wtf(tag: String, message: String?, data: LogData?)
    abstract fun wtf(tag: String, t: Throwable?, message: String?)
    abstract fun wtf(tag: String, t: Throwable?, message: String?, data: LogData?)
    abstract fun wtf(tag: String, t: Throwable)
    abstract fun wtfF(tag: String, message: String?, vararg args: Any?)
    abstract fun wtfF(tag: String, t: Throwable?, message: String?, vararg args: Any?)

    abstract fun log(level: Int, tag: String, message: String?)
    abstract fun log(level: Int, tag: String, message: String?, data: LogData?)
    abstract fun log(level: Int, tag: String, t: Throwable)
    abstract fun log(level: Int, tag: String, t: Throwable?, message: String?)
    abstract fun log(level: Int, tag: String, t: Throwable?, message: String?, data: LogData?)
    abstract fun logF(level: Int, tag: String, message: String?, vararg args: Any?)
    abstract fun logF(level: Int, tag: String, t: Throwable?, message: String?, vararg args: Any?)

    abstract fun isLoggable(level: Int): Boolean
    abstract fun isLoggable(tag: String?, priority: Int): Boolean
    abstract fun flush()
}
