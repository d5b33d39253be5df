/*
 * Loads gallery images and thumbnails into ImageViews through Coil's shared image loader. It
 * parses the source string into a Uri once and calls the success callback only after a load
 * succeeds.
 */
package com.Renrivo.android.slitte.components.scrollgalleryview.loader

import android.content.Context
import android.net.Uri
import android.widget.ImageView

import coil.imageLoader
import coil.request.ImageRequest

import com.Renrivo.android.slitte.R

/**
 * media loader for Coil library
 */
class CoilMediaLoader(val src: String, private var thumbnailWidth: Int? = null, private var thumbnailHeight: Int? = null) : MediaLoader {

    /**
     * Fixed to true, so every entry built on this loader counts as an image.
     */
    override val isImage: Boolean = true

    /**
     * Parsed once at construction and reused by both load methods.
     */
    override val uri: Uri = Uri.parse(src)

    override fun loadMedia(context: Context, imageView: ImageView, callback: MediaLoader.SuccessCallback) {
        val req = ImageRequest.Builder(imageView.context).data(uri).target(imageView).apply {
            placeholder(R.drawable.placeholder_image)
            // Only a successful load triggers the callback; the error and cancel handlers do
            // nothing, so the callback is not called in those cases.
            listener(
                onStart = {},
                onSuccess = { request, _ -> callback.onSuccess() },
                onError = { _, _ -> },
                onCancel = {})
        }

        // Enqueueing is asynchronous, so this returns before the image is shown.
        imageView.context.imageLoader.enqueue(req.build())
    }

    override fun loadThumbnail(context: Context, thumbnailView: ImageView, callback: MediaLoader.SuccessCallback) {
        val req = ImageRequest.Builder(thumbnailView.context).data(uri).target(thumbnailView).apply {
            // A missing dimension falls back to 100 pixels. For example, a width of 200 with no
            // height requests 200x100.
            size(thumbnailWidth ?: 100, thumbnailHeight ?: 100)
            placeholder(R.drawable.placeholder_image)
            listener(
                onStart = {},
                onSuccess = { request, _ -> callback.onSuccess() },
                onError = { _, _ -> },
                onCancel = {})
        }

        thumbnailView.context.imageLoader.enqueue(req.build())
    }
}
