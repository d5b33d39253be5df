package com.Renrivo.android.slitte.components.scrollgalleryview.builder

import androidx.fragment.app.FragmentManager

class GallerySettingsBuilderImpl : GallerySettingsBuilder {
    private val settings = GallerySettings()

    override fun withFragmentManager(fragmentManager: FragmentManager) = apply { settings.fragmentManager = fragmentManager }

    override fun thumbnailSize(size: Int) = apply { settings.thumbnailSize = size }

    override fun enableZoom(isZoomEnabled: Boolean) = apply { settings.isZoomEnabled = isZoomEnabled }

    override fun build() = settings
}
