package com.Renrivo.android.slitte.components.scrollgalleryview

import com.Renrivo.android.slitte.components.scrollgalleryview.loader.MediaLoader

/**
 * One entry of the gallery: the loader that shows it as page and as thumbnail.
 */
class MediaInfo private constructor(val loader: MediaLoader?) {
    companion object {
        fun mediaLoader(loader: MediaLoader?) = MediaInfo(loader)
    }
}
