/*
 * Holds gallery options: no fragment manager, zoom off and thumbnail size 0 by default. The from
 * method returns a builder that already has the fragment manager set.
 */
package com.Renrivo.android.slitte.components.scrollgalleryview.builder

import androidx.fragment.app.FragmentManager

class GallerySettings {

    var fragmentManager: FragmentManager? = null
    var isZoomEnabled = false
    var thumbnailSize = 0

    companion object {
        fun from(fm: FragmentManager): GallerySettingsBuilder {
            val builder: GallerySettingsBuilder = GallerySettingsBuilderImpl()
            builder.withFragmentManager(fm)
            return builder
        }
    }
}
