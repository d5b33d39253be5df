/*
 * Turns URLs into MediaInfo entries whose loader is a CoilMediaLoader, replacing the image methods
 * of BasicMediaHelper. Single and listed URLs all go through the private mediaInfo factory.
 */
package com.Renrivo.android.slitte.components.scrollgalleryview.loader

import com.Renrivo.android.slitte.components.scrollgalleryview.MediaInfo
import com.Renrivo.android.slitte.components.scrollgalleryview.builder.BasicMediaHelper

class CoilMediaHelper : BasicMediaHelper() {

    override fun image(url: String): MediaInfo = mediaInfo(url)

    override fun images(urls: List<String>) = urls.map { mediaInfo(it) }

    /**
     * The vararg form copies into a list so both list paths share one mapping. No URLs gives an
     * empty list.
     */
    override fun images(vararg urls: String) = images(urls.toList())

    private fun mediaInfo(url: String) = MediaInfo.mediaLoader(CoilMediaLoader(url))

}
