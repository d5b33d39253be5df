/*
 * Helpers shared by the loggers: JSON string escaping, stack trace capture, log level clamping, a
 * hand-built JSON writer for data maps and lenient UUID parsing. toJson writes numbers, booleans,
 * strings and UUIDs itself and passes every other value to tryConvert. tryConvert uses Jackson and
 * turns failures into a quoted error text, so the output stays valid JSON.
 */
package com.renrivo.javaLogger

import com.fasterxml.jackson.databind.ObjectMapper
import java.io.PrintWriter
import java.io.StringWriter
import java.util.UUID

fun String.safeJson(): String {
    if (this.isEmpty())
        return ""
    else
        return replace("\\", "\\\\").replace("\"", "\\\"")
            .replace("\b", "\\b")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "    ")
            .replace(Regex("[\\u0000-\\u001F]")) { String.format("\\u%04x", it.value.codePointAt(0)) }
}

fun Throwable.getStackTraceString() : String {
    val WRITER_PRODUCED_STRING_IS_SMALL = 256
    val result = StringWriter(WRITER_PRODUCED_STRING_IS_SMALL)
    val printWriter = PrintWriter(result, false)
    this.printStackTrace(printWriter)
    // Flushing makes sure all of the trace text has reached the StringWriter before it is read.
    printWriter.flush()
    return result.toString()
}

fun Int.rangeLogLevel(): Int {
    // Clamps to the 2..7 level range, so 9 becomes 7 and 0 becomes 2.
    return(range(2, 7))
}

fun Map<String, Any?>.toJson(pretty: Boolean = false): String {
    val StringBuilder_LOG_STRING_IS_SMALL = 1024 * 100
    val sb =
        StringBuilder(StringBuilder_LOG_STRING_IS_SMALL)
    sb.append("{")
    if (pretty) {
        sb.append("\n  ")
    }
    var first = true
    for ((key, value) in entries) {
        if (first) {
            first = false
        } else {
            sb.append(",")
            if (pretty) {
                sb.append("\n  ")
            }
        }

        // Key
        sb.append("\"$key\":")

        // Value
        if (value is Number || value is Boolean) {
            if (pretty) sb.append(" ")
            sb.append(value.toString())
        } else if (value is String || value is UUID) {
            if (pretty) sb.append(" ")
            sb.append("\"${value.toString().safeJson()}\"")
        } else {
            val valueString = tryConvert(value, pretty)
            if (pretty) {
                sb.append(" ")

                // Each newline in a nested value gets two spaces after it, so its inner lines stay
                // indented under the entry's two-space indent.
                val prittyValueString = valueString.replace("\n", "  \n  ")
                sb.append(prittyValueString)
            } else {
                sb.append(valueString)
            }
        }
    }
    if (pretty) sb.append("\n")
    sb.append("}")
    return sb.toString()
}

fun tryConvert(value: Any?, pretty: Boolean): String {
    val objectMapper = ObjectMapper()

    if (value == null) {
        return "null"
    }

    // Types that Jackson reports it cannot serialize come back as a quoted message instead of an
    // exception.
    if (!objectMapper.canSerialize(value.javaClass)) {
        return "\"Cannot serialize object: " + value.javaClass.name + "\""
    }

    return try {
        if (pretty) {
            objectMapper.writerWithDefaultPrettyPrinter()
                .writeValueAsString(value)
        } else {
            objectMapper.writeValueAsString(value)
        }
    } catch (ex: Exception) {
        System.err.println(ex.message)
        "\"Cannot serialize object: " + (ex.message ?: "ERROR") + "\""
    }
}

fun UUID.isEmpty(): Boolean {
    return this.mostSignificantBits == 0L && this.leastSignificantBits == 0L
}

fun UUID.isNotEmpty(): Boolean {
    return !this.isEmpty()
}

fun String?.toUUIDSafe(): UUID {
    return try {
        UUID.fromString(this)
    } catch (ex: Exception) {
        UUID(0L, 0L)
    }
}

fun Int.range(min: Int, max: Int): Int {
    return if (this < min) {
        min
    } else if (this > max) {
        max
    } else {
        this
    }
}
