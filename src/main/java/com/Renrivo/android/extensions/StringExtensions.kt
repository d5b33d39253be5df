/*
 * String helpers for data URLs, ##NAME## placeholder substitution, merging extra query parameters
 * into a URL and format checks for site ids and two-letter language codes. Placeholder filling
 * applies each pair as a case-insensitive regex, and the URL variant then strips any placeholders
 * left unfilled. Errors are logged and the input is returned unchanged.
 */
package com.Renrivo.android.extensions

import android.net.Uri
import android.text.TextUtils
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.net.URI

fun String.isBase64Url(): Boolean {
    return !TextUtils.isEmpty(this) && startsWith("data:") && contains("base64")
}

fun String.fillPlaceholder(vararg replacements: Pair<String, String>): String {
    if (!hasPlaceholder()) {
        return this
    }
    var str = this
    try {
        for (replacement in replacements) {
            // first is a regex, so characters such as '.' or '(' act as pattern syntax; the lambda
            // form inserts second literally, so a '$' in it is not read as a group reference.
            str = str.replace(("(?i)" + replacement.first).toRegex()) { replacement.second }
        }
        return str
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("StringExtension", e, "fillPlaceholder", LogData().add("this", this))
    }
    return this
}

fun String.fillUrlPlaceholder(vararg replacements: Pair<String, String>): String {
    if (!hasPlaceholder()) {
        return this
    }
    var str = this
    try {
        // Example: "p?a=##A##&b=##B##" with "##A##" to "1" becomes "p?a=1&b=".
        str = str.fillPlaceholder(*replacements).replace(HASHTAGS_FILTER_PATTERN, "")
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("StringExtension", e, "fillUrlPlaceholder", LogData().add("this", this))
    }
    return str
}

fun String.hasPlaceholder(): Boolean {
    if (this.isNullOrEmpty()) {
        return false
    }
    return this.contains(HASHTAGS_FILTER_PATTERN)
}

fun String.addUrlParams(additionalParams: String?): String {
    var url = this
    if (additionalParams.isNullOrEmpty()) {
        return url
    }
    try {
        val uri = Uri.parse(url)
        var params = if (additionalParams.startsWith("?") || additionalParams.startsWith("&")) {
            additionalParams.drop(1)
        } else {
            additionalParams
        }.removeSuffix("&")
        params = "https://test.de?$params"
        val paramsUri = Uri.parse(params)
        val mergedUri = uri.mergeQueryParameter(paramsUri).toString()
        // URI.rawQuery keeps the merged query encoded, so it is set on the original Uri as is.
        val newQuery = URI(mergedUri).rawQuery
        val newUrl = uri.buildUpon().encodedQuery(newQuery).build().toString()

        url = newUrl
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e(
            "StringExtension", e, "addUrlParams",
            LogData()
                .add("additionalParams", additionalParams)
                .add("this", this)
        )
    }
    return url
}

fun String.isSiteId(): Boolean {
    return this.matches(SITE_ID_PATTERN)
}

fun String.extractQRCodeFromUrl(): String {
    // Without a slash lastIndexOf is -1, so the whole string is returned.
    return this.substring(this.lastIndexOf("/") + 1)
}

fun String.is_ISO_639_1_Foramt(): Boolean {
    if (this.length == 2) {
        for (i in 0 until this.length) {
            if (!Character.isLetter(this[i])) return false
        }
        return true
    }
    return false
}

/**
 * matches() needs the whole string, so only ids shaped like "12345-67890" pass.
 */
private val SITE_ID_PATTERN = "^\\d{5}-\\d{5}".toRegex()
private val HASHTAGS_FILTER_PATTERN = "##(.*?)##".toRegex()
