package com.Renrivo.android.slitte.components.scrollgalleryview.builder

import com.Renrivo.android.slitte.components.scrollgalleryview.MediaInfo

/**
 * Makes gallery entries from urls.
 */
interface MediaHelper {
    fun image(url: String): MediaInfo

    fun images(urls: List<String>): List<MediaInfo>

    fun images(vararg urls: String): List<MediaInfo>

    fun video(url: String, placeholderViewId: Int): MediaInfo
}
