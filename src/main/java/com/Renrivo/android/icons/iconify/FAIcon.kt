/*
 * Serializable icon glyph; only unicode and styles are serialised, not name or the selected style.
 */
package com.Renrivo.android.icons.iconify

import com.Renrivo.android.icons.iconify.Iconify.FAIconStyle
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class FAIcon(var unicode: Char, var styles: ArrayList<FAIconStyle>) {
    @Transient
    var name: String? = null

    @Transient
    var style: FAIconStyle = styles.firstOrNull() ?: FAIconStyle.REGULAR
        set(value) {
            // Unavailable styles fall back to the first listed one, or to REGULAR if styles is
            // empty.
            field = styles.firstOrNull { it == value } ?: styles.firstOrNull() ?: FAIconStyle.REGULAR
        }
}
