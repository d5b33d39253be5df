/*
 * Supplies video entries for MediaHelper by wrapping the URL and placeholder view id in a
 * DefaultVideoLoader inside a MediaInfo; subclasses supply whatever else MediaHelper needs.
 */
package com.Renrivo.android.slitte.components.scrollgalleryview.builder

import com.Renrivo.android.slitte.components.scrollgalleryview.MediaInfo
import com.Renrivo.android.slitte.components.scrollgalleryview.loader.DefaultVideoLoader

abstract class BasicMediaHelper : MediaHelper {

    override fun video(url: String, placeholderViewId: Int): MediaInfo {
        return MediaInfo.mediaLoader(DefaultVideoLoader(url, placeholderViewId))
    }

}
