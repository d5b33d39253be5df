package com.Renrivo.android.slitte.components.scrollgalleryview.loader

import android.content.Context
import android.net.Uri
import android.widget.ImageView

/**
 * Loads one gallery entry into the page's image view and into its thumbnail.
 */
interface MediaLoader {
    val isImage: Boolean
    val uri: Uri?

    fun loadMedia(context: Context, imageView: ImageView, callback: SuccessCallback)

    fun loadThumbnail(context: Context, thumbnailView: ImageView, callback: SuccessCallback)

    fun interface SuccessCallback {
        fun onSuccess()
    }
}
