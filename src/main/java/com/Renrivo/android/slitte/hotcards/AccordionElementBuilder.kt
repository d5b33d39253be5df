/*
 * Collects the settings of one hot card entry through chained setters and creates an
 * AccordionElement from them in build. Unset values keep their defaults: empty strings, white for
 * the clickable view, colorMode -1 and not the last card.
 */
package com.Renrivo.android.slitte.hotcards

import android.content.Context
import android.graphics.Color

/**
 * Builds the AccordionElement of one hot card.
 */
class AccordionElementBuilder(private val context: Context) {
    private var title = ""
    private var imageUrl = ""
    private var url = ""
    private var clickableViewColor = Color.WHITE
    private var reservationId = ""
    private var colorMode = -1
    private var isLastCard = false

    fun setTitle(title: String) = apply { this.title = title }

    /**
     * A null image URL is stored as an empty string.
     */
    fun setImageUrl(imageUrl: String?) = apply { this.imageUrl = imageUrl ?: "" }

    fun setUrl(url: String) = apply { this.url = url }

    fun setClickableViewColor(color: Int) = apply { this.clickableViewColor = color }

    fun setReservationId(reservationId: String) = apply { this.reservationId = reservationId }

    fun setColorMode(colorMode: Int) = apply { this.colorMode = colorMode }

    fun setIsLastCard(isLastCard: Boolean) = apply { this.isLastCard = isLastCard }

    fun build(): ExpandableView = AccordionElement(context, title, url, imageUrl, reservationId, colorMode, isLastCard).also {
        // The color is not a constructor argument, so it is set on the new element after
        // construction.
        it.clickableViewColor = clickableViewColor
    }
}
