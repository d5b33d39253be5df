/*
 * Shows the media whose Uri strings arrive in the launching intent in a scrolling gallery. It lets
 * the user delete or share the item currently shown. mediaList, mediaInfoList and the gallery view
 * are kept index-aligned, so one position means the same item in all three. Each menu action reads
 * galleryView.currentItem to find the entry to act on.
 */
package com.Renrivo.android.slitte.ar

import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toFile
import androidx.core.net.toUri
import com.Renrivo.android.helpers.FileViewHelper
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.icons.iconify.IconDrawable
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.components.scrollgalleryview.MediaInfo
import com.Renrivo.android.slitte.components.scrollgalleryview.ScrollGalleryView
import com.Renrivo.android.slitte.components.scrollgalleryview.builder.GallerySettings
import com.Renrivo.android.slitte.components.scrollgalleryview.loader.CoilDSL
import com.Renrivo.android.slitte.util.TextStrings
import com.renrivo.javaLogger.Log
import java.io.File

class GalleryActivity : AppCompatActivity() {

    /**
     * Raw Uri strings from the intent, kept in the same order as mediaInfoList. Delete removes
     * from both at the same index.
     */
    private var mediaList: ArrayList<String>? = null
    private lateinit var fileViewHelper: FileViewHelper
    private lateinit var mediaInfoList: ArrayList<MediaInfo>
    private lateinit var galleryView: ScrollGalleryView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ar_gallery)

        supportActionBar?.run {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
        }

        fileViewHelper = FileViewHelper(this)
        // This is null when the extra is missing. The loop below is then skipped, and the
        // empty-list return ends setup.
        mediaList = intent.getStringArrayListExtra(INTENT_MEDIA_KEY)

        mediaInfoList = arrayListOf()
        mediaList?.forEach { url ->
            if (url.endsWith(".jpeg", true)) {
                mediaInfoList.add(CoilDSL.image(url))
            } else {
                // Video entries pass through getExportedFile and show a placeholder drawable.
                mediaInfoList.add(CoilDSL.video(getExportedFile(url), R.drawable.placeholder_video))
            }
        }

        // On an empty list this returns before galleryView is assigned. Anything that reads it
        // later, such as the delete or share menu actions, must first check that it is
        // initialized.
        if (mediaInfoList.size == 0) {
            return
        }

        val galleryBuilder = ScrollGalleryView.from(findViewById(R.id.scroll_gallery_view))
        val settings = GallerySettings
            .from(supportFragmentManager)
            .thumbnailSize(200)
            .enableZoom(true)
            .build()

        galleryView = galleryBuilder
            .settings(settings)
            .add(mediaInfoList)
            .build()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_ar_gallery, menu)
        menu.findItem(R.id.deleteMedia).also { item ->
            item.icon = IconDrawable(this, FAIconManager.getInstance(this).getFAIcon("fa-trash"))
                .colorRes(R.color.white)
                .actionBarSize()
            item.title = TextStrings.ArViewer.Gallery.deleteMenuItem
        }
        menu.findItem(R.id.shareMedia).also { item ->
            item.icon = IconDrawable(this, FAIconManager.getInstance(this).getFAIcon("fa-share-alt"))
                .colorRes(R.color.white)
                .actionBarSize()
            item.title = TextStrings.ArViewer.Gallery.shareMenuItem
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returning true marks the item as handled. Unknown ids fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        R.id.deleteMedia -> {
            deleteCurrentMediaFile()
            true
        }
        R.id.shareMedia -> {
            shareCurrentMediaFile()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * A "file" string is rebuilt through Uri.fromFile from its path, or from the whole string when
     * the path is null. Any other scheme is returned unchanged.
     */
    private fun getExportedFile(uriString: String):String {
        return if (uriString.startsWith("file")) {
            val file = File(uriString.toUri().path ?: uriString)
            val fileUri = Uri.fromFile(file)
            fileUri.toString()
        }
        else uriString
    }

    /**
     * toFile accepts only file-scheme Uris and throws on other schemes. The gallery's current
     * position indexes into mediaList.
     */
    private fun getCurrentFile(): File? = mediaList?.get(galleryView.currentItem)?.toUri()?.toFile()

    private fun deleteCurrentMediaFile() {
        if (!::galleryView.isInitialized) return
        val currentFile = getCurrentFile()
        if (currentFile != null) {
            val stateExists = currentFile.exists()
            if (stateExists) {
                // A failed delete is only logged. The entry is still removed below, so the view
                // and lists stay aligned.
                try {
                    currentFile.delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.w(TAG, e, "Unable to delete media file!")
                }
            }
        }
        // currentItem is read before removeMedia changes the view, so all three removals use the
        // same index.
        mediaList?.removeAt(galleryView.currentItem)
        mediaInfoList.removeAt(galleryView.currentItem)
        // Removing the last item closes the activity instead of leaving an empty gallery.
        if (mediaInfoList.size == 0) {
            finish()
        } else {
            galleryView.removeMedia(galleryView.currentItem)
        }
    }

    private fun shareCurrentMediaFile() {
        if (!::galleryView.isInitialized) return
        // MIME type to find a share intent for any compatible app out there
        val file = getCurrentFile() ?: return
        val loader = mediaInfoList[galleryView.currentItem].loader
        // A null loader or a non-image loader is shared as "video/mp4".
        val type = if (loader?.isImage == true) "image/jpeg" else "video/mp4"
        fileViewHelper.shareFile(file, type)
    }

    companion object {
        private val TAG = GalleryActivity::class.java.name
        /**
         * Key under which callers pass the string array list of media Uris.
         */
        const val INTENT_MEDIA_KEY = "media"
    }
}
