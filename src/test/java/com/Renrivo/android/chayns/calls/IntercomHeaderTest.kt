/*
 * Checks that a header built from title, subtitle and image URL returns them from title.text,
 * title.subText and image.url.
 */
package com.Renrivo.android.chayns.calls

import com.Renrivo.android.chayns.calls.data.Intercom.IntercomHeader
import org.junit.Assert.assertEquals
import org.junit.Test

class IntercomHeaderTest {

    @Test
    fun headerMadeFromTitleSubtitleAndImageHoldsThem() {
        val header = IntercomHeader("Chat", "Support", "https://example.org/a.png", arrayListOf(), true)
        assertEquals(listOf("Chat", "Support", "https://example.org/a.png"), listOf(header.title!!.text, header.title!!.subText, header.image!!.url))
    }
}
