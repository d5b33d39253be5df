/*
 * Finds the four corners of a paper sheet in a bitmap and returns that bitmap paired with the
 * corners, or with null when no sheet is found. run draws the input into a shared 480x960 scratch
 * bitmap. It then runs grayscale conversion, open/close morphology, Canny and adaptive
 * thresholding through OpenCV, extracts contours sorted by area, and asks getCorners for the first
 * convex quadrilateral among the five largest. fallback repeats the same pipeline on a
 * brightness/contrast-adjusted copy, with stricter Canny thresholds and a larger threshold block.
 * getTransformationMatrix supplies the downscale matrix used for drawing and the upscale matrix
 * that maps found corners back to the input's resolution, and run keeps whichever candidate has
 * the larger area.
 */
package com.renrivo.documentscanner.domain

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import com.renrivo.documentscanner.data.Corners
import com.renrivo.documentscanner.extensions.setBrightnessContrast
import com.renrivo.documentscanner.support.Either
import com.renrivo.documentscanner.support.Left
import com.renrivo.documentscanner.support.Right

import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

class FindPaperSheetContours : UseCase<Pair<Bitmap, Corners?>, FindPaperSheetContours.Params>() {

    companion object {
        /**
         * Fixed detection resolution: because scaling ignores aspect ratio, every input is
         * stretched to exactly this size, so detected coordinates live in this space until they
         * are upscaled.
         */
        private const val DETECTION_WIDTH = 480
        private const val DETECTION_HEIGHT = 960
    }

    /**
     * 5x5 structuring element of all 255s shared by both passes; opening with it removes bright
     * specks smaller than the kernel, and closing fills dark gaps of similar size.
     */
    private val kernel: Mat by lazy {
        Mat(5, 5, CvType.CV_8UC1, Scalar(255.0))
    }

    /**
     * Scratch bitmap reused by run and fallback; each pass overwrites it completely, because the
     * non-aspect-preserving downscale covers all 480x960 pixels, so it is never cleared between
     * uses.
     */
    private val analyzeBitmap: Bitmap by lazy {
        Bitmap.createBitmap(DETECTION_WIDTH, DETECTION_HEIGHT, Bitmap.Config.ARGB_8888)
    }

    override suspend fun run(params: Params): Either<Failure, Pair<Bitmap, Corners?>> {
        return try {
            val actualWidth = params.bitmap.width
            val actualHeight = params.bitmap.height

            val sourceMat = Mat()
            val histogramProcessingMat = Mat()

            // downscale the image for faster recognition, normalize it to match our expected size
            // and attach it to our container bitmap
            val transformDownscale = getTransformationMatrix(
                actualWidth,
                actualHeight,
                DETECTION_WIDTH,
                DETECTION_HEIGHT,
                0,
                false
            )
            // Inverse of the downscale: a 1080x1920 input is drawn at factors 0.444 and 0.5, and
            // this matrix scales detected points by 2.25 and 2.0 back onto the input's pixel grid.
            val transformUpscale = getTransformationMatrix(
                DETECTION_WIDTH,
                DETECTION_HEIGHT,
                actualWidth,
                actualHeight,
                0,
                false
            )
            val analyzeBitmap = analyzeBitmap
            val analyzeCanvas = Canvas(analyzeBitmap)
            analyzeCanvas.drawBitmap(params.bitmap, transformDownscale, null)

            // bitmapToMat yields a four-channel RGBA Mat sized like the scratch bitmap, so
            // sourceMat.size() later reports 480x960.
            Utils.bitmapToMat(analyzeBitmap, sourceMat)

            Imgproc.cvtColor(sourceMat, histogramProcessingMat, Imgproc.COLOR_BGR2GRAY)

            Imgproc.morphologyEx(histogramProcessingMat, histogramProcessingMat, Imgproc.MORPH_OPEN, kernel)
            Imgproc.morphologyEx(histogramProcessingMat, histogramProcessingMat, Imgproc.MORPH_CLOSE, kernel)

            // Low hysteresis thresholds keep weaker gradients as edges than the 100/230 pair used
            // in fallback.
            val treshold1 = 20.0
            val treshold2 = 130.0
            Imgproc.Canny(histogramProcessingMat, histogramProcessingMat, treshold1, treshold2)

            // Binarizes the edge map with inverted output over 5x5 neighbourhoods with offset 2,
            // giving the image findContours traces; fallback uses an 11-pixel block instead.
            @Suppress("MagicNumber")
            Imgproc.adaptiveThreshold(
                histogramProcessingMat,
                histogramProcessingMat,
                255.0,
                Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,
                Imgproc.THRESH_BINARY_INV,
                5,
                2.0
            )

            val contours: MutableList<MatOfPoint> = mutableListOf()
            val hierarchy = Mat()
            // RETR_LIST returns every contour flat without nesting, so the hierarchy is released
            // at once; CHAIN_APPROX_SIMPLE keeps only segment endpoints.
            Imgproc.findContours(
                histogramProcessingMat,
                contours,
                hierarchy,
                Imgproc.RETR_LIST,
                Imgproc.CHAIN_APPROX_SIMPLE
            )
            hierarchy.release()
            histogramProcessingMat.release()

            // Largest area first, so getCorners tries the most prominent shapes before small ones;
            // a list of zero or one needs no sorting.
            if (contours.size > 1) {
                contours.sortByDescending { Imgproc.contourArea(it) }
            }

            val scaledSize = sourceMat.size()
            // Null when no acceptable quadrilateral exists; otherwise the corners, built in
            // 480x960 space, are mapped through transformUpscale into the original bitmap size.
            val cornersChain1 = getCorners(contours, scaledSize)?.transform(
                transformUpscale,
                Size(actualWidth.toDouble(), actualHeight.toDouble())
            )

            sourceMat.release()
            // Each MatOfPoint holds native memory; getCorners has already copied points into Java
            // arrays, so all contours can be released here.
            contours.forEach { it.release() }

            // fallback detection
            val cornersChain2 = fallback(params)
            // Unless returnOriginalMat is set, the input is recycled here, after both detection
            // passes have read it.
            if (!params.returnOriginalMat) {
                params.bitmap.recycle()
            }

            // Keeps the candidate with the larger area, treating a missing one as 0.0; on a tie,
            // including both being null, the fallback result wins.
            Right(params.bitmap to if ((cornersChain1?.area ?: 0.0) > (cornersChain2?.area ?: 0.0)) cornersChain1 else cornersChain2)
        } catch (e: Throwable) {
            // Any throwable, including exceptions from OpenCV calls, becomes a Failure instead of
            // escaping the coroutine.
            Left(Failure(e))
        }
    }

    /**
     * Second detection pass; it returns null rather than a Failure when anything throws, so an
     * error here only drops this candidate.
     */
    private fun fallback(params: Params): Corners? {
        return try {
            val actualWidth = params.bitmap.width
            val actualHeight = params.bitmap.height

            val sourceMat = Mat()
            val histogramProcessingMat = Mat()

            val transformDownscale = getTransformationMatrix(
                actualWidth,
                actualHeight,
                DETECTION_WIDTH,
                DETECTION_HEIGHT,
                0,
                false
            )
            val transformUpscale = getTransformationMatrix(
                DETECTION_WIDTH,
                DETECTION_HEIGHT,
                actualWidth,
                actualHeight,
                0,
                false
            )
            // Redraws the original input into the shared scratch bitmap, overwriting what run left
            // there.
            val analyzeCanvas = Canvas(analyzeBitmap)
            analyzeCanvas.drawBitmap(params.bitmap, transformDownscale, null)

            // Detection here runs on the bitmap returned by setBrightnessContrast with these
            // settings, rather than on the plain downscaled image used in run.
            val brightnessContrastBitmap = analyzeBitmap.setBrightnessContrast(-2400f, 15f)
            Utils.bitmapToMat(brightnessContrastBitmap, sourceMat)

            Imgproc.cvtColor(sourceMat, histogramProcessingMat, Imgproc.COLOR_BGR2GRAY)

            Imgproc.morphologyEx(histogramProcessingMat, histogramProcessingMat, Imgproc.MORPH_OPEN, kernel)
            Imgproc.morphologyEx(histogramProcessingMat, histogramProcessingMat, Imgproc.MORPH_CLOSE, kernel)

            // Stricter hysteresis thresholds than run's 20/130, so only stronger gradients survive
            // as edges.
            val treshold1 = 100.0
            val treshold2 = 230.0
            Imgproc.Canny(histogramProcessingMat, histogramProcessingMat, treshold1, treshold2)

            // An 11x11 neighbourhood instead of run's 5x5, averaging over a wider area when
            // binarizing.
            @Suppress("MagicNumber")
            Imgproc.adaptiveThreshold(
                histogramProcessingMat,
                histogramProcessingMat,
                255.0,
                Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,
                Imgproc.THRESH_BINARY_INV,
                11,
                2.0
            )

            val contours: MutableList<MatOfPoint> = mutableListOf()
            val hierarchy = Mat()
            Imgproc.findContours(
                histogramProcessingMat,
                contours,
                hierarchy,
                Imgproc.RETR_LIST,
                Imgproc.CHAIN_APPROX_SIMPLE
            )
            hierarchy.release()
            histogramProcessingMat.release()
            // Recycling happens before the corners are computed here; afterwards only actualWidth
            // and actualHeight, read earlier, are used.
            if (!params.returnOriginalMat) {
                params.bitmap.recycle()
            }

            if (contours.size > 1) {
                contours.sortByDescending { Imgproc.contourArea(it) }
            }

            val scaledSize = sourceMat.size()
            val corners = getCorners(contours, scaledSize)?.transform(
                transformUpscale,
                Size(actualWidth.toDouble(), actualHeight.toDouble())
            )

            sourceMat.release()
            contours.forEach { it.release() }

            corners
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Walks the contours in their given descending-area order and approximates each with a
     * polygon. It stops at the first convex quadrilateral, returning its corners if they are four
     * distinct points covering more than 5% of the frame, otherwise null. An empty list makes
     * indexTo -1, so the loop body never runs.
     */
    private fun getCorners(contours: MutableList<MatOfPoint>, size: Size): Corners? {
        // only the five biggest contours are examined
        val indexTo = if (contours.size in 0..5) contours.size - 1 else 4
        for (index in 0..indexTo) {
            val c = contours[index]
            val c2f = MatOfPoint2f(*c.toArray())
            val peri = Imgproc.arcLength(c2f, true)
            val approx = MatOfPoint2f()

            @Suppress("MagicNumber")
            Imgproc.approxPolyDP(c2f, approx, 0.10 * peri, true)
            val points = approx.toArray().asList()

            val convex = MatOfPoint()
            // The Java isContourConvex takes a MatOfPoint, so the float approximation is first
            // converted to 32-bit integer points.
            approx.convertTo(convex, CvType.CV_32S)
            val isConvexQuad = points.size == 4 && Imgproc.isContourConvex(convex)
            c2f.release()
            approx.release()
            convex.release()

            // select biggest 4 angles polygon
            if (isConvexQuad) {
                // Orders the corners top-left, top-right, bottom-right, bottom-left; if one vertex
                // wins two of those slots, the set drops the duplicate and fewer than four remain.
                val result = points.sortPoints().toSet().toList()
                if (result.size != 4) {
                    return null
                }

                val results = Corners(result, size)

                // the contour must cover at least 5% of the area
                return if (results.area > size.width * size.height / 20) {
                    results
                } else {
                    null
                }
            } else {
                // Reaching the last examined index without a quad ends the search; the return
                // after the loop yields the same null.
                if (index == indexTo) {
                    return null
                }
            }
        }
        return null
    }

    /**
     * For (10,10), (300,20), (310,400), (5,390): x+y picks (10,10) as min and (310,400) as max,
     * and y-x picks (300,20) as min and (5,390) as max. Point() is used only for an empty list.
     */
    private fun List<Point>.sortPoints(): List<Point> {
        return listOf(
            minByOrNull { it.x + it.y } ?: Point(),
            minByOrNull { it.y - it.x } ?: Point(),
            maxByOrNull { it.x + it.y } ?: Point(),
            maxByOrNull { it.y - it.x } ?: Point()
        ) // top left, top right, bottom right, bottom left
    }

    /**
     * Generates a [Matrix] that converts a source frame to a target detection size
     * (and the other way around to upscale it).
     * @param srcWidth The width of the source frame
     * @param srcHeight The height of the source frame
     * @param dstWidth The size of the target frame
     * @param dstHeight The size of the target frame
     * @param applyRotation The rotation of the frame
     * @param maintainAspectRatio Should we maintain aspect ratio on scaling.
     * @return [Matrix] with the desired transformation
     */
    fun getTransformationMatrix(
        srcWidth: Int,
        srcHeight: Int,
        dstWidth: Int,
        dstHeight: Int,
        applyRotation: Int,
        maintainAspectRatio: Boolean
    ): Matrix {
        val matrix = Matrix()

        // rotate the frame if needed
        if (applyRotation != 0) {
            // rotate around center
            matrix.postTranslate(-srcWidth / 2.0f, -srcHeight / 2.0f)

            // apply rotation
            matrix.postRotate(applyRotation.toFloat())
        }

        // if the frame was rotated, the width/height are
        // now the opposite orientation to the target frame
        val rotated = (Math.abs(applyRotation) + 90) % 180 == 0
        // rotated is true only for quarter turns such as 90, -90 or 270, since (90+90)%180 == 0;
        // it is false for 0 or 180. Only quarter turns swap width and height before the factors
        // are computed.
        val inWidth = if (rotated) srcHeight else srcWidth
        val inHeight = if (rotated) srcWidth else srcHeight

        // apply scaling if specified
        if (inWidth != dstWidth || inHeight != dstHeight) {
            // Factors are destination over input size, so upscaling gives values above 1 and
            // downscaling values below 1.
            val scaleFactorX = dstWidth / inWidth.toFloat()
            val scaleFactorY = dstHeight / inHeight.toFloat()
            // The larger factor makes the scaled image cover the target on both axes and overflow
            // on one; every call in this class passes false.
            if (maintainAspectRatio) {
                // same factor on both axes, the larger one
                val scaleFactor = scaleFactorX.coerceAtLeast(scaleFactorY)
                matrix.postScale(scaleFactor, scaleFactor)
            } else {
                // scale by axis
                matrix.postScale(scaleFactorX, scaleFactorY)
            }
        }

        // translate back if frame was rotated
        if (applyRotation != 0) {
            // Centres the rotated image in the destination; without rotation the matrix has no
            // translation, so the origin maps to the origin.
            matrix.postTranslate(dstWidth / 2.0f, dstHeight / 2.0f)
        }

        return matrix
    }

    /**
     * returnOriginalMat only controls whether the input bitmap is recycled after detection; the
     * same bitmap instance is returned on success.
     */
    class Params(val bitmap: Bitmap, val returnOriginalMat: Boolean = false)
}
