package com.Renrivo.android.sdk.login.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class Parser {

    /**
     * An HTTP date ("Tue, 15 Nov 1994 08:12:31 GMT") in milliseconds. Throws if it is no such date.
     */
    public static long parseHeaderTime(String headerTime) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.parse(headerTime).getTime();
    }

    /**
     * An ISO 8601 date ("2024-05-01T10:00:00Z", with optional fraction and offset; UTC without an
     * offset) in milliseconds, -1 if it is none.
     */
    public static long parseISO8601(String date) {
        if (date == null) return -1;
        String s = date.trim().replaceFirst("\\.\\d+", "");
        if (!s.matches(".*(Z|[+-]\\d\\d:?\\d\\d)$")) s += "Z";
        s = s.replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2");
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
            return format.parse(s).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
