/*
 * Tests two steps of the document scanner on their own, under a plain Application. In the first,
 * FindPaperSheetContours.run catches an exception from OpenCV and returns a Left holding it; the
 * test is skipped wherever OpenCV does load. In the second, corners found at the 480×960 detection
 * size are mapped through the transformation matrix onto the 1080×1920 picture, checked by point
 * positions and areas.
 */
package com.renrivo.documentscanner

import com.Renrivo.android.slitte.StartupTestRunner
import android.graphics.Bitmap
import com.renrivo.documentscanner.data.Corners
import com.renrivo.documentscanner.domain.FindPaperSheetContours
import com.renrivo.documentscanner.support.Left
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.OpenCVLoader
import org.opencv.core.Point
import org.opencv.core.Size
import org.robolectric.annotation.Config

/** The scan's steps on their own, without the app. */
@RunWith(StartupTestRunner::class)
@Config(application = android.app.Application::class)
class ScanStepsTest {

    @Test
    fun aScanStepThatThrowsReportsAFailureInsteadOfThrowing() = runBlocking {
        // on this host OpenCV's native library (built for Android) cannot load, so OpenCV throws
        assumeFalse(OpenCVLoader.initLocal())
        // The bitmap's content does not matter, since OpenCV fails before reading it.
        val frame = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888)
        val result = FindPaperSheetContours().run(FindPaperSheetContours.Params(frame, true))
        assertTrue((result as Left).a.throwable is UnsatisfiedLinkError)
    }

    @Test
    fun cornersFoundAtDetectionSizeMapBackToThePicture() {
        val found = Corners(listOf(Point(48.0, 96.0), Point(432.0, 96.0), Point(432.0, 864.0), Point(48.0, 864.0)), Size(480.0, 960.0))
        // Scale factors are 1080/480 = 2.25 and 1920/960 = 2, with rotation 0.
        val upscale = FindPaperSheetContours().getTransformationMatrix(480, 960, 1080, 1920, 0, false)
        val corners = found.transform(upscale, Size(1080.0, 1920.0))
        // 48 × 2.25 = 108.
        assertEquals(108.0, corners.tl.x, 0.01)
        // 864 × 2 = 1728.
        assertEquals(1728.0, corners.br.y, 0.01)
        // a sheet over 80 % of each side covers 64 % of the picture
        assertEquals(0.64 * 1080 * 1920, corners.area, 1.0)
        assertEquals(0.64 * 480 * 960, found.area, 1.0)
    }
}
