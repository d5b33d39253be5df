/*
 * Writes each log bundle to Android Logcat. The message, a JSON rendering of any attached data and
 * any throwable's stack trace are joined with newlines and logged under the bundle's tag, or under
 * defaultTag when that tag is null. Text over 4000 characters becomes several Logcat entries,
 * split at newlines and cut into pieces of at most 4000 characters. withoutLevelCheck wraps this
 * instance so that isLoggable is true for every level, while log, close and flush are passed back
 * here.
 */
package com.renrivo.utilities.logger

import com.renrivo.javaLogger.Log.LogInstance
import com.renrivo.javaLogger.Log.LogInstance.LogBundle
import com.renrivo.javaLogger.getStackTraceString

/**
 * Log instance for logging to the Android LogCat.
 */
class LogcatLog(
    private val pretty: Boolean = true,
    private val defaultTag: String = "App"
) : LogInstance() {
    override fun log(bundle: LogBundle) {
        val safeTag = asSafeTag(bundle.tag)
        var message = bundle.message ?: ""

        if (bundle.data != null) {
            message += "\n${bundle.dataAsJson(pretty)}"
        }

        if (bundle.throwable != null) {
            message += "\n${bundle.throwable?.getStackTraceString()}"
        }

        // A null message with no data and no throwable leaves an empty string, so nothing is
        // written.
        if (message.isEmpty()) return

        if (message.length > 4000) {
            // If the log message is too long, split it into multiple lines
            val numLines = message.length
            var pos = 0
            // Example: 9000 characters with no newline give i = 9000, then pieces 0–4000,
            // 4000–8000 and 8000–9000; pos becomes 9001 after the skip, and the loop ends.
            while (pos < numLines) {
                var i = message.indexOf('\n', pos)
                if (i == -1) i = numLines
                // The body runs before the check, so an empty line between two newlines is still
                // logged once as an empty entry.
                do {
                    var newline = Math.min(i, pos + 4000)
                    val line: String = message.substring(pos, newline)
                    // Priority 7 goes through wtf, and every other level goes through println with
                    // the bundle's level.
                    if (bundle.level == 7) android.util.Log.wtf(safeTag, line) else android.util.Log.println(bundle.level, safeTag, line)
                    pos = newline
                } while (pos < i)
                pos++ // skip the newline character the message was split at
            }
        } else {
            if (bundle.level == 7) android.util.Log.wtf(safeTag, message)
            else android.util.Log.println(bundle.level, safeTag, message)
        }
    }

    /**
     * Only null falls back to defaultTag; an empty tag is passed through unchanged.
     */
    private fun asSafeTag(tag: String?) = tag ?: defaultTag

    fun withoutLevelCheck(): LogInstance {
        return object : LogInstance() {

            override fun log(bundle: LogBundle) {
                this@LogcatLog.log(bundle)
            }

            override fun isLoggable(level: Int): Boolean {
                return true
            }

            override fun close() {
                this@LogcatLog.close()
            }

            override fun flush() {
                this@LogcatLog.flush()
            }
        }
    }

    override fun close() {}

    override fun flush() {}
}
