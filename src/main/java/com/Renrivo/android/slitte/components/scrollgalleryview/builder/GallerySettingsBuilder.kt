package com.Renrivo.android.slitte.components.scrollgalleryview.builder

import androidx.fragment.app.FragmentManager

interface GallerySettingsBuilder {
    fun withFragmentManager(fragmentManager: FragmentManager): GallerySettingsBuilder

    fun thumbnailSize(size: Int): GallerySettingsBuilder

    fun enableZoom(isZoomEnabled: Boolean): GallerySettingsBuilder

    fun build(): GallerySettings
}
