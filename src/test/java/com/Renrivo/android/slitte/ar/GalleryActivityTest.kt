/*
 * Checks that GalleryActivity's image pages keep their media when the activity is recreated, as
 * after a rotation. The two media URLs go in through the intent extra. After recreate, the
 * fragments restored by the fragment manager are checked for their media info and their zoom flag.
 */
package com.Renrivo.android.slitte.ar

import android.content.Intent
import com.Renrivo.android.slitte.StartupTestRunner
import com.Renrivo.android.slitte.components.scrollgalleryview.ImageFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(StartupTestRunner::class)
class GalleryActivityTest {

    @Test
    fun imagePagesKeepTheirMediaWhenTheScreenIsRecreated() {
        val media = arrayListOf("https://example.org/a.jpeg", "https://example.org/b.jpeg")
        val intent = Intent(RuntimeEnvironment.getApplication(), GalleryActivity::class.java).putStringArrayListExtra(GalleryActivity.INTENT_MEDIA_KEY, media)
        val controller = Robolectric.buildActivity(GalleryActivity::class.java, intent).setup()
        // Idling after setup and again after recreate lets pending fragment work finish before the
        // fragments are read.
        shadowOf(Looper.getMainLooper()).idle()
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val pages = controller.get().supportFragmentManager.fragments.filterIsInstance<ImageFragment>()
        // Needed because all on an empty list is true, so the check below would pass with no pages
        // at all.
        assertTrue(pages.isNotEmpty())
        assertTrue(pages.all { it.mediaInfo != null && it.isZoomEnabled })
    }
}
