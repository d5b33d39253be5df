/*
 * Pairs a required background color string with an optional logo string.
 */
package com.Renrivo.android.slitte.hotcards

data class PkPassLogo(
    val backgroundColor: String,
    val logo: String?
)
