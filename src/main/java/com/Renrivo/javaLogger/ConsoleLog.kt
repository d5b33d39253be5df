package com.renrivo.javaLogger

import java.text.SimpleDateFormat
import java.util.Date
import java.util.logging.ConsoleHandler
import java.util.logging.Formatter
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlin.math.min

// Maximum length of a single console log line.
private const val MAX_LOG_LENGTH = 4000

class ConsoleLog(
    // Log levels: 2 verbose, 3 debug, 4 info, 5 warn, 6 error, 7 assert
    private val minLogLevel: Int = 4,
    private val prettyData: Boolean = true
) : Log.LogInstance() {
    private val logger = Logger.getLogger(this::class.java.simpleName)

    // Disable existing handlers to align logging with our own format.
    init {
        // The parent of this logger is the root logger, whose handlers are shared by all loggers;
        // they are removed so records are not printed twice in another format.
        val logHandlers = logger.parent?.handlers ?: emptyArray()

        for (logHandler in logHandlers) {
            logger.parent?.removeHandler(logHandler)
        }

        val handler = ConsoleHandler()
        handler.formatter = ConsoleLogFormatter()
        // Both levels are ALL, so filtering happens only through isLoggable; log() itself prints
        // every bundle it receives.
        handler.level = Level.ALL
        logger.level = Level.ALL
        logger.addHandler(handler)
    }

    override fun log(bundle: LogBundle) {
        val tag = bundle.tag ?: "App"

        var message = bundle.message ?: ""

        if(bundle.data != null) {
            message += " - " + bundle.dataAsJson(prettyData)
        }

        if(bundle.throwable != null) {
            message += "\n" + bundle.throwable?.getStackTraceString()
        }

        // A bundle without message, data or throwable prints nothing.
        if (message.isEmpty()) return
        val length = message.length
        // If one line does not exceed the maximum log length, just print that line
        if (length <= MAX_LOG_LENGTH) {
            logInner(tag, message, bundle.level)
            return
        }

        // If the message is longer than a line, cut it up into chunks of origin
        // lines. When a line is longer than the maximum line length, cut it up
        // into chunks of the maximum line length
        var i = 0
        // Example: 9000 chars without a newline print as 4000, 4000 and 1000; a blank line between
        // two newlines prints one empty part.
        while (i < length) {
            var newline = message.indexOf('\n', i)
            newline = if (newline != -1) newline else length
            do {
                val end = min(newline, i + MAX_LOG_LENGTH)
                val part = message.substring(i, end)
                logInner(tag, part, bundle.level)
                i = end
            } while (i < newline)
            // Skips the newline itself so it does not start the next part.
            i++
        }
    }

    private fun logInner(tag: String, message: String, logLevel: Int) {
        logger.log(logLevel.toConsoleLogLevel(), "$tag - $message")
    }

    private class ConsoleLogFormatter() : Formatter() {
        private val dateFormat = SimpleDateFormat("HH:mm:ss.SSS")

        override fun format(r: LogRecord): String {
            // The time is taken when formatting, not from the record's own timestamp.
            return StringBuffer()
                .append(dateFormat.format(Date()))
                .append(" - ")
                .append(r.level.toJavaLogLevelString())
                .append(": ")
                .append(r.message)
                .append("\n")
                .toString()
        }

        /**
         * Levels not produced by toConsoleLogLevel, such as CONFIG, print an empty label.
         */
        private fun Level.toJavaLogLevelString(): String {
            return when (this) {
                Level.FINEST -> "VERBOSE"
                Level.FINE -> "DEBUG"
                Level.INFO -> "INFO"
                Level.WARNING -> "WARNING"
                Level.SEVERE -> "ERROR"
                else -> ""
            }
        }
    }

    private fun Int.toConsoleLogLevel() : Level {
        return when(this) {
            2 -> Level.FINEST
            3 -> Level.FINE
            4 -> Level.INFO
            5 -> Level.WARNING
            // Assert shares SEVERE with error, so both print as ERROR; values outside 2..7 log as
            // INFO.
            6, 7 -> Level.SEVERE
            else -> Level.INFO
        }
    }

    override fun close() {
        // Nothing to close
    }

    override fun flush() {
        // Nothing to flush
    }

    override fun isLoggable(logLevel: Int): Boolean {
        return logLevel >= minLogLevel
    }

    // Creates a new LogInstance which does not do any log level checking internally.
    fun withoutLevelCheck(): Log.LogInstance {
        // Forwards to this instance but accepts every level, so minLogLevel is bypassed.
        return object: Log.LogInstance() {
            override fun log(bundle: LogBundle) {
                this@ConsoleLog.log(bundle)
            }

            override fun flush() {
                this@ConsoleLog.flush()
            }

            override fun isLoggable(logLevel: Int): Boolean {
                return true
            }

            override fun close() {
                this@ConsoleLog.close()
            }
        }
    }
}
