package com.renrivo.android.tobittextlib.extensions

import com.renrivo.android.tobittextlib.TobitTextLib
import java.util.Locale

/**
 * Transform a String.PlaceholderP Key with formatter replacements to a trimmed displayable String
 *
 * @return the trimmed text or the PlaceholderP Key if there is no appropriate translation
 */
fun String.getTextString(): String = TobitTextLib.getTextString(this)

/**
 * Transform a String.PlaceholderP Key with formatter replacements to a trimmed displayable String
 *
 * @param fallback value that's being returned if no translation has been found
 * @return the trimmed text or the PlaceholderP Key if there is no appropriate translation
 */
fun String.getTextString(fallback: String): String = TobitTextLib.getTextString(this, fallback)

/**
 * Transform a String.PlaceholderP Key with formatter replacements to a trimmed displayable String
 *
 * @param replacements arbitrary vararg list of replacement pairs
 * @return the trimmed text or the PlaceholderP Key if there is no appropriate translation
 */
fun String.getTextString(vararg replacements: kotlin.Pair<String, Any>): String =
        TobitTextLib.getTextString(this, *replacements)

/**
 * Transform a String.PlaceholderP Key with formatter replacements to a trimmed displayable String
 *
 * @param replacements arbitrary vararg list of replacement pairs
 * @param fallback value that's being returned if no translation has been found
 * @return the trimmed text or the PlaceholderP Key if there is no appropriate translation
 */
fun String.getTextString(replacements: Array<kotlin.Pair<String, Any>>, fallback: String): String =
        TobitTextLib.getTextString(this, *replacements, fallback = fallback)

/**
 * Transform a String.PlaceholderP Key with formatter replacements to a trimmed displayable String
 *
 * @param delegate the function, that is called with the translated value
 * @return the trimmed text or the PlaceholderP Key if there is no appropriate translation
 */
fun String.getTextString(delegate: (String) -> String): String = delegate(TobitTextLib.getTextString(this))

/**
 * Create a copy of the provided string with its first character capitalized.
 * The exception is if the string is completely empty or if the character is already captalized,
 * in which case just return the receiver string.
 */
fun String.capitalized(): String {
    // Empty strings come back unchanged, so this[0] is only read when a first character exists.
    if (this.isNotEmpty()) {
        val firstChar = this[0]
        // Only a lowercase first letter is changed; uppercase, titlecase, digits and symbols leave
        // the receiver as it is.
        if (firstChar.isLowerCase()) {
            return buildString {
                // Titlecase, not uppercase: 'ǆ' becomes 'ǅ'. The result is a String that can be
                // longer than one char ('ß' gives "Ss"), and it follows the device locale, so 'i'
                // becomes 'İ' under Turkish.
                append(firstChar.titlecase(Locale.getDefault()))
                append(substring(1))
            }
        }
    }
    return this
}
