/*
 * Builds the single-line JSON text for one log bundle by joining strings. Fixed fields from the
 * settings and the bundle's time and level come first, then the optional message, exception block
 * and data. Entries of the bundle's data map are sorted by LogstashLog.isSpecialKey into top-level
 * fields or a remaining map. That remaining map is written with toJson and then escaped, so "data"
 * holds one JSON string rather than a nested object. The finished StringBuilder itself is returned
 * to the caller.
 */
package com.renrivo.javaLogger

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class LogStringCreater(
    private val settings: LogstashSettingsBase,
    private val logTimeFormat: SimpleDateFormat
) {

    internal fun createLogString(bundle: Log.LogInstance.LogBundle) : StringBuilder  {
        // This is only a capacity guess: a bundle with a throwable and no data starts at 2048 +
        // 512 = 2560 chars, and the builder still grows if needed.
        val definedStringBuilderSize = (bundle.throwable?.let { 2048 } ?: 0) + (bundle.data?.let { 1024 } ?: 0) + 512
        val sb = StringBuilder(definedStringBuilderSize)

        sb.append("{") // Start of JSON.

        sb.append("\"@logtime\":\"" + getLogTime(bundle.timeStamp) + "\"")

        // Both fields come from the same number; for example, level 5 gives log_type "error" and
        // level "warning".
        sb.append(",\"log_type\":\"" + getLogType(bundle.level) + "\",\"level\":\"" + getLogLevel(bundle.level) + "\"")
        sb.append(",\"section\":" + "\"" + (bundle.tag ?: settings.defaultTag) + "\"")
        sb.append(",\"app_name\":" + "\"" + settings.appName + "\",\"app_version\":" + "\"" + (settings.appVersion
            ?: "unknown") + "\"")
        sb.append(",\"team\":" + "\"" + settings.teamName + "\",\"machine_name\":" + "\"" + (settings.machineName
            ?: "unknown") + "\"")

        if (settings.ctxGuid != null) {
            sb.append(", \"ctx_guid\": \"" + settings.ctxGuid + "\"")
        }

        sb.append(",\"operating_system\":\"" + settings.sysVersion + "\"")

        if(bundle.message != null && bundle.message.isNotEmpty()) {
            sb.append(",\"message\":\"" + bundle.message.safeJson() + "\"")
        }

        if (settings.setUserAgentField) sb.append(",\"user_agent\":\"" + settings.userAgent + "\"")

        if (bundle.throwable != null) {
            sb.append(",\"ex_data\":{")

            sb.append("\"message\": \"" + bundle.throwable.message?.safeJson() + "\",")
            sb.append("\"stack_trace\": \"" + bundle.throwable.getStackTraceString().safeJson()+ "\",")
            sb.append("\"type\": \"" + bundle.throwable.javaClass.simpleName + "\"")

            sb.append("}")
        }

        // Adding the common log data to the created data fields.
        if (bundle.data != null) {
            // If set, and there is no identifier in data
            if(!settings.identifier.isNullOrEmpty() && bundle.data["identifier"] == null) {
                bundle.data["identifier"] = settings.identifier
            }

            if (settings.locationId != null && bundle.data["location_id"] == null) {
                bundle.data["location_id"] = settings.locationId
            }

            // Special keys are written as top level fields, all other entries go into "data".
            val data = HashMap<String, Any?>(bundle.data.size)
            for ((key, value) in bundle.data) {
                // A result of -1 keeps the entry for the nested data string, 1 writes the value
                // text unquoted at top level, and 2 writes it as a quoted string; any other code
                // drops the entry.
                when (LogstashLog.isSpecialKey(key, value)) {
                    -1 -> data[key] = value
                    1 -> sb.append(",\"" + key.safeJson() + "\":" + value.toString().safeJson() + "")
                    2 -> sb.append(",\"" + key.safeJson() + "\":\"" + value.toString().safeJson() + "\"")
                }
            }

            if (data.isNotEmpty()) {
                sb.append(",\"data\":\"" + data.toJson(true).safeJson() + "\"")
            }
        } else {
            // Set identifier if is not empty
            if(!settings.identifier.isNullOrEmpty())
                // Without a data map, the same defaults go straight into top-level fields.
                sb.append(",\"identifier\":\"" + settings.identifier?.safeJson() + "\"")

            if (settings.locationId != null) sb.append(",\"location_id\":\"" + settings.locationId + "\"")
        }

        sb.append("}") // End of JSON.

        return sb
    }

    private fun getLogLevel(level: Int): String {
        // Level 3 and any unlisted number fall to "debug".
        return when (level) {
            2 -> "trace"
            4 -> "info"
            5 -> "warning"
            6 -> "error"
            7 -> "critical"
            else -> "debug"
        }
    }

    private fun getLogType(level: Int): String {
        // There are no other log types yet.
        return if (level in 5..7) "error" else "base"
    }

    private fun getLogTime(ts: Long) : String {
        return logTimeFormat.format(Date(ts))
    }
}
