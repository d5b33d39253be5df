/*
 * Builds a shortcut through ShortcutBuilder once a Coil icon load finishes, as the load's Target.
 * On success it uses the plain f-prefixed values captured at construction plus the loaded image.
 * On error it writes a bitmap of the default drawable into the icon Ref and builds from the Ref
 * holders' current contents, so whatever the caller stored there by then is used.
 */
package com.Renrivo.android.slitte.web.call

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri

import androidx.core.graphics.drawable.toBitmap

import coil.target.Target

import com.Renrivo.android.helpers.ShortcutBuilder
import com.renrivo.javaLogger.Log

import kotlin.jvm.internal.Ref

class ChaynsUIActionFactoryCreateShortcutTarget(
    private val fIconUrl: String,
    private val icon: Ref.ObjectRef<Bitmap?>,
    private val dIcon: Drawable,
    private val siteId: Ref.ObjectRef<String?>,
    private val tappId: Int?,
    private val uri: Ref.ObjectRef<Uri?>,
    private val name: Ref.ObjectRef<String?>,
    private val fSiteId: String?,
    private val fTappId: Int?,
    private val fUri: Uri?,
    private val fName: String?
) : Target {
    override fun onError(error: Drawable?) {
        Log.w(ChaynsUIActionFactory.TAG, "Failed to download icon for Tapp-Shortcut, URL: $fIconUrl")
        // fall back to the default icon when the download fails
        icon.element = ChaynsUIActionFactory.drawableToBitmap(dIcon)
        // Ref elements are read at callback time, not at construction; tappId is a plain value
        // instead.
        ShortcutBuilder.createShortcut(
            siteId.element,
            tappId,
            uri.element,
            icon.element,
            name.element
        )
    }

    /**
     * No placeholder is shown while loading.
     */
    override fun onStart(placeholder: Drawable?) {}

    override fun onSuccess(result: Drawable) {
        // The icon Ref is left untouched here; the loaded drawable is converted directly.
        ShortcutBuilder.createShortcut(
            fSiteId,
            fTappId,
            fUri,
            result.toBitmap(),
            fName
        )
    }
}
