package com.Renrivo.android.icons.iconify

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.Renrivo.android.slitte.typeface.CustomTypefaceSpan
import java.util.EnumMap

/**
 * Icon fonts: one font file in assets/fonts per style, glyphs as FAIconManager's icons name them.
 */
object Iconify {
    enum class FAIconStyle(val fontFile: String) {
        REGULAR("fa-regular-400.ttf"),
        DUOTONE("fa-duotone-900.ttf"),
        SOLID("fa-solid-900.ttf"),
        THIN("fa-thin-100.ttf"),
        LIGHT("fa-light-300.ttf"),
        BRANDS("fa-brands-400.ttf"),
        FONT_TS("ts-font.ttf"),
        SHARP("fa-sharp-solid-900.ttf");

        companion object {
            // Numbers as the site data (IconStyle) and SetBottomTappsCall.IconStyle give them.
            @JvmStatic
            fun fromInt(value: Int): FAIconStyle = when (value) {
                1 -> REGULAR
                2 -> LIGHT
                3 -> DUOTONE
                4 -> BRANDS
                5 -> FONT_TS
                6 -> THIN
                else -> SOLID
            }
        }
    }

    private val typefaces = EnumMap<FAIconStyle, Typeface>(FAIconStyle::class.java)
    private val iconToken = Regex("\\{((fa[bdlrst]?\\s)?fa-[\\w-]+|ts-[\\w-]+)\\}")

    @JvmStatic
    @Synchronized
    fun getTypeface(context: Context, style: FAIconStyle): Typeface =
        typefaces.getOrPut(style) { Typeface.createFromAsset(context.assets, "fonts/" + style.fontFile) }

    /**
     * Replaces each "{fa-name}" / "{fas fa-name}" / "{ts-name}" in text by the icon's glyph drawn in
     * its font; other text stays as it is.
     */
    @JvmStatic
    fun compute(context: Context, text: CharSequence): CharSequence {
        if (!iconToken.containsMatchIn(text)) return text
        val builder = SpannableStringBuilder(text)
        iconToken.findAll(text).toList().asReversed().forEach { match ->
            val icon = FAIconManager.getInstance(context).getIcon(match.groupValues[1])
            val start = match.range.first
            builder.replace(start, match.range.last + 1, icon.unicode.toString())
            builder.setSpan(
                CustomTypefaceSpan("", getTypeface(context, icon.style)),
                start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return builder
    }
}
