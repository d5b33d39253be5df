package com.Renrivo.android.slitte.components.scrollgalleryview.loader

import android.content.Context
import android.net.Uri
import android.widget.ImageView

/**
 * A video entry: the page plays [uri] (VideoFragment), page and thumbnail show the placeholder
 * drawable.
 */
class DefaultVideoLoader(url: String, private val placeholderViewId: Int) : MediaLoader {

    override val isImage = false

    override val uri: Uri = Uri.parse(url)

    override fun loadMedia(context: Context, imageView: ImageView, callback: MediaLoader.SuccessCallback) {
        imageView.setImageResource(placeholderViewId)
        callback.onSuccess()
    }

    override fun loadThumbnail(context: Context, thumbnailView: ImageView, callback: MediaLoader.SuccessCallback) {
        thumbnailView.setImageResource(placeholderViewId)
        callback.onSuccess()
    }
}
