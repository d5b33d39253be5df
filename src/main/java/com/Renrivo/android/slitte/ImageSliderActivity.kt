/*
 * Builds the slider from the intent's image list and keeps the title and description texts in step
 * with the page on screen. onCreate reads the extras and wires the pager. Every page change and
 * every toggleToolbar call then runs showTexts. showTexts reads the toolbar's current visibility,
 * so the toolbar must already have its new state when showTexts runs.
 */
package com.Renrivo.android.slitte

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.viewpager.widget.ViewPager
import com.Renrivo.android.slitte.data.model.SliderImage
import com.Renrivo.android.slitte.data.model.ViewPagerAdapter

/**
 * Full-screen image viewer: pages through the "images" extra (SliderImage list), starting at
 * "startIndex". A bar on top shows the title and a close button, the description shows below;
 * a tap on an image shows or hides both.
 */
class ImageSliderActivity : AppCompatActivity() {

    private lateinit var images: ArrayList<SliderImage>
    private lateinit var toolbar: View
    private lateinit var tvTitle: TextView
    private lateinit var tvDescription: TextView
    private lateinit var imageSlider: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_slider)

        // A missing extra gives an empty list: the pager shows no page, and showTexts blanks both
        // texts because getOrNull returns null.
        images = IntentCompat.getParcelableArrayListExtra(intent, INTENT_IMAGES, SliderImage::class.java) ?: arrayListOf()
        toolbar = findViewById(R.id.tbMain)
        tvTitle = findViewById(R.id.tvTitle)
        tvDescription = findViewById(R.id.imageDescription)
        findViewById<View>(R.id.btnClose).setOnClickListener { finish() }

        imageSlider = findViewById(R.id.imageSlider)
        imageSlider.adapter = ViewPagerAdapter(this, images)
        imageSlider.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showTexts(position)
        })
        imageSlider.currentItem = intent.getIntExtra(INTENT_START_INDEX, 0)
        // Reads currentItem back instead of the extra because the pager clamps the index to its
        // page range. For example, startIndex 7 with three images gives page 2.
        showTexts(imageSlider.currentItem)
    }

    private fun showTexts(position: Int) {
        val image = images.getOrNull(position)
        tvTitle.text = image?.title.orEmpty()
        tvDescription.text = image?.description.orEmpty()
        // The description shows only while the toolbar is visible and the image has a non-empty
        // description. With the toolbar hidden, or a blank description, it is GONE.
        val show = toolbar.visibility == View.VISIBLE && !image?.description.isNullOrEmpty()
        tvDescription.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun toggleToolbar() {
        // Flips the toolbar first, so the following showTexts derives the description's visibility
        // from the new toolbar state.
        toolbar.visibility = if (toolbar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        showTexts(imageSlider.currentItem)
    }

    companion object {
        const val INTENT_IMAGES = "images"
        const val INTENT_START_INDEX = "startIndex"
    }
}
