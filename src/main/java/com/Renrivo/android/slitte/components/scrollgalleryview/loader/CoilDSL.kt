/*
 * Gives a singleton entry point for building gallery MediaInfo entries. Every call forwards to one
 * shared CoilMediaHelper created when the object is first used.
 */
package com.Renrivo.android.slitte.components.scrollgalleryview.loader

import com.Renrivo.android.slitte.components.scrollgalleryview.MediaInfo

object CoilDSL {
    private val mediaHelper = CoilMediaHelper()

    fun image(url: String): MediaInfo = mediaHelper.image(url)

    fun images(urls: List<String>): List<MediaInfo> = mediaHelper.images(urls)

    fun images(vararg urls: String): List<MediaInfo> = mediaHelper.images(*urls)

    /**
     * CoilMediaHelper does not override video, so this uses the BasicMediaHelper version.
     */
    fun video(url: String, placeholderViewId: Int): MediaInfo = mediaHelper.video(url, placeholderViewId)

}
