package com.renrivo.utilities.helper.extensions

import java.util.UUID

/**
 * "*" also matches empty. With matches(), the whole string must be hex.
 */
val hexPattern = Regex("[0-9a-fA-F]*")

val legacyPidPattern = Regex("^[0-9]{3}-[0-9]{5}$")

/**
 * Regex pattern for Person ids
 * Accepts [0-9A-Z] except for O
 */
val pidPattern = Regex("^[A-NP-Z0-9]{3}-[A-NP-Z0-9]{5}$")

/**
 * Regex pattern for IMEI
 */
val imeiPattern = Regex("^[0-9]{15}$")

/**
 * Regex pattern for MAC addresses
 *
 * 6 pairs of hex digits with optional separator (‘-’ or ‘:’).
 */
val macPattern = Regex("^([0-9a-fA-F]{2}[-:]?){6}\$")

/**
 * Any Exception, including one for null, yields UUID(0, 0).
 */
fun String?.toUUIDSafe(): UUID =
        try {
            UUID.fromString(this)
        } catch (ex: Exception) {
            UUID(0, 0)
        }

/**
 * Converts the hexadecimal string to a ByteArray.
 */
fun String?.hexToByteArray(): ByteArray {
    // Null throws but empty returns an empty array.
    if (this == null) {
        throw IllegalArgumentException("The string cannot be null or empty.")
    } else if (this.isEmpty()) {
        return ByteArray(0)
    } else if (this.length % 2 != 0) {
        throw IllegalArgumentException("The string length has to be an even number.")
    } else if (!this.matches(hexPattern)) {
        throw NumberFormatException("The string must only contain hexadecimal digits [0-9a-fA-F].")
    }

    val output = ByteArray(this.length / 2)
    // Each pair becomes one byte, high nibble first, in either case. "0aFF" gives [10, -1].
    for (i in 0..this.length-1 step 2) {
        output[i/2] = ((Character.digit(this[i], 16) shl 4) + Character.digit(this[i+1], 16)).toByte()
    }

    return output
}

/**
 * Converts the hexadecimal string to a ByteArray by removing a char sequence like " " or ":".
 */
fun String?.hexToByteArray(remove: String): ByteArray {
    // Empty input throws here, unlike the single-argument overload. Removal ignores case. If
    // nothing remains after removal, the result is an empty array.
    if (this == null || this.isEmpty()) {
        throw IllegalArgumentException("The string cannot be null or empty.")
    } else {
        return this.replace(remove, "", true).hexToByteArray()
    }
}

/**
 * Converts the hexadecimal string to a Byte.
 */
fun String?.hexToByte(): Byte {
    if (this == null || this.isEmpty()) {
        throw IllegalArgumentException("The string cannot be null or empty.")
    } else if (this.length != 2) {
        throw IllegalArgumentException("The string length has to be 2.")
    } else if (!this.matches(hexPattern)) {
        throw NumberFormatException("The string must only contain hexadecimal digits [0-9a-fA-F].")
    }

    return ((Character.digit(this[0], 16) shl 4) + Character.digit(this[1], 16)).toByte()
}

/**
 * Null or empty yields false. This also applies to the checks below.
 */
fun String?.isLegacyPersonId(): Boolean =
        if (this == null || this.isEmpty()) false else this.matches(legacyPidPattern)

fun String?.isPersonId(): Boolean =
        if (this == null || this.isEmpty()) false else this.matches(pidPattern)

fun String?.isImei(): Boolean =
        if (this == null || this.isEmpty()) false else this.matches(imeiPattern)

/**
 * A separator is optional after each pair, so "AABBCCDDEEFF" matches, and so does a string ending
 * in ":".
 */
fun String?.isMac(): Boolean =
        if (this == null || this.isEmpty()) false else this.matches(macPattern)

/**
 * Returns a new string with all characters escaped for stringifying JSON code.
 */
fun String.escapeJson(): String =
    if (this.isEmpty()) ""
    else this
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\b", "\\b")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
            .replace(Regex("[\\u0000-\\u001F]")) { String.format("\\u%04x", it.value.codePointAt(0)) }
