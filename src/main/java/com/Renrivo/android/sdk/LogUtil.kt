/*
 * Forwards log calls to one shared LogInstance set through setLogInstance. Until an instance is
 * set, or after null is set, every call does nothing. Each method, the setter included, locks the
 * same object, so the instance is never swapped in the middle of a call and calls from different
 * threads reach the logger one at a time.
 */
package com.Renrivo.android.sdk

import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogInstance

class LogUtil {
    companion object {

        private var logInstance: LogInstance? = null
        private val syncLogInstance = Any()

        /**
         * Internal, so only this module can replace or clear the logger.
         */
        internal fun setLogInstance(logInstance: LogInstance?) {
            synchronized(syncLogInstance) {
                this.logInstance = logInstance
            }
        }

        /**
         * The lock is held while the logger runs, so a slow logger also delays logging on other
         * threads.
         */
        fun d(tag: String, message: String?) {
            synchronized(syncLogInstance) {
                logInstance?.d(tag, message)
            }
        }

        fun i(tag: String, message: String?, logData: LogData?) {
            synchronized(syncLogInstance) {
                logInstance?.i(tag, message, logData)
            }
        }

        fun w(
            tag: String,
            throwable: Throwable?,
            message: String?,
        ) {
            synchronized(syncLogInstance) {
                logInstance?.w(tag, throwable, message)
            }
        }

        fun w(
            tag: String,
            throwable: Throwable?,
            message: String?,
            logData: LogData?
        ) {
            synchronized(syncLogInstance) {
                logInstance?.w(tag, throwable, message, logData)
            }
        }

        fun e(tag: String, message: String?, logData: LogData?) {
            synchronized(syncLogInstance) {
                logInstance?.e(tag, message, logData)
            }
        }

        fun e(
            tag: String,
            throwable: Throwable?,
            message: String?,
            logData: LogData?
        ) {
            synchronized(syncLogInstance) {
                logInstance?.e(tag, throwable, message, logData)
            }
        }
    }
}
