package com.Renrivo.android.slitte.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object TimeUtil {

    /**
     * Turns an ISO date ("1990-05-31" or "1990-05-31T00:00:00") into "31.05.1990"; null when the
     * value is missing or not such a date.
     */
    @JvmStatic
    fun parseBirthday(birthday: String?): String? {
        if (birthday == null) return null
        val utc = TimeZone.getTimeZone("UTC")
        return try {
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = utc; isLenient = false }.parse(birthday)
            SimpleDateFormat("dd.MM.yyyy", Locale.US).apply { timeZone = utc }.format(date!!)
        } catch (e: ParseException) {
            null
        }
    }
}
