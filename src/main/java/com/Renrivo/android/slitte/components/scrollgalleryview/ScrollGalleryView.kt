package com.Renrivo.android.slitte.components.scrollgalleryview

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.components.scrollgalleryview.builder.GallerySettings

/**
 * Pages through images and videos, with a row of thumbnails below that selects a page.
 * Images are pages of [ImageFragment], videos pages of [VideoFragment].
 */
class ScrollGalleryView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnVideoClickListener {
        fun onControlsVisible()
        fun onControlsHidden()
    }

    class Builder(private val view: ScrollGalleryView) {
        private lateinit var settings: GallerySettings
        private val media = ArrayList<MediaInfo>()

        fun settings(settings: GallerySettings) = apply { this.settings = settings }

        fun add(mediaInfos: List<MediaInfo>) = apply { media.addAll(mediaInfos) }

        fun build() = view.also { it.setup(settings, media) }
    }

    companion object {
        private const val POSITION = "position"

        fun from(view: ScrollGalleryView) = Builder(view)
    }

    private val mediaInfos = ArrayList<MediaInfo>()
    private lateinit var settings: GallerySettings
    private val viewPager: ViewPager
    private val thumbnailsScrollView: View
    private val thumbnailsContainer: LinearLayout

    // the video controls would cover the thumbnails, so the row hides while they show
    private val videoClickListener = object : OnVideoClickListener {
        override fun onControlsVisible() {
            thumbnailsScrollView.visibility = View.GONE
        }

        override fun onControlsHidden() {
            thumbnailsScrollView.visibility = View.VISIBLE
        }
    }

    init {
        orientation = VERTICAL
        inflate(context, R.layout.scroll_gallery_view, this)
        viewPager = findViewById(R.id.viewPager)
        thumbnailsScrollView = findViewById(R.id.thumbnails_scroll_view)
        thumbnailsContainer = findViewById(R.id.thumbnails_container)
    }

    val currentItem: Int
        get() = viewPager.currentItem

    private fun setup(settings: GallerySettings, media: List<MediaInfo>) {
        this.settings = settings
        mediaInfos.addAll(media)
        mediaInfos.forEach { addThumbnail(it) }
        // pages that the fragment manager restores after a recreation are not made by getItem
        settings.fragmentManager!!.fragments.forEach { page ->
            page.arguments?.let { mediaInfos.getOrNull(it.getInt(POSITION)) }?.let { bind(page, it) }
        }
        viewPager.adapter = MediaPagerAdapter(settings.fragmentManager!!)
    }

    /** Hands a page its media and what the settings give it. */
    private fun bind(page: Fragment, mediaInfo: MediaInfo) {
        if (page is ImageFragment) {
            page.mediaInfo = mediaInfo
            page.isZoomEnabled = settings.isZoomEnabled
        }
        if (page is VideoFragment) {
            page.setMediaInfo(mediaInfo)
            page.setVideoClickListener(videoClickListener)
        }
    }

    fun removeMedia(position: Int) {
        mediaInfos.removeAt(position)
        thumbnailsContainer.removeViewAt(position)
        viewPager.adapter?.notifyDataSetChanged()
    }

    private fun addThumbnail(mediaInfo: MediaInfo) {
        val thumbnail = ImageView(context).apply {
            layoutParams = LayoutParams(settings.thumbnailSize, settings.thumbnailSize)
            scaleType = ImageView.ScaleType.CENTER_CROP
            setOnClickListener { viewPager.currentItem = thumbnailsContainer.indexOfChild(it) }
        }
        thumbnailsContainer.addView(thumbnail)
        mediaInfo.loader?.loadThumbnail(context, thumbnail) {}
    }

    @Suppress("DEPRECATION")
    private inner class MediaPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount() = mediaInfos.size

        override fun getItem(position: Int): Fragment {
            val mediaInfo = mediaInfos[position]
            val page = if (mediaInfo.loader?.isImage == true) ImageFragment() else VideoFragment()
            page.arguments = bundleOf(POSITION to position)
            bind(page, mediaInfo)
            return page
        }

        // pages are made anew after a removal, so no page keeps a removed entry
        override fun getItemPosition(`object`: Any) = POSITION_NONE
    }
}

/**
 * One image page; pinching zooms it when the settings enable zoom.
 */
internal class ImageFragment : Fragment() {
    var mediaInfo: MediaInfo? = null
    var isZoomEnabled = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.scrollgalleryview_image_fragment, container, false)
        val imageView = view.findViewById<ImageView>(R.id.photoView)
        mediaInfo?.loader?.loadMedia(requireContext(), imageView) {}
        if (isZoomEnabled) {
            val detector = ScaleGestureDetector(requireContext(), object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    val scale = (imageView.scaleX * detector.scaleFactor).coerceIn(1f, 4f)
                    imageView.scaleX = scale
                    imageView.scaleY = scale
                    return true
                }
            })
            imageView.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
        }
        return view
    }
}
