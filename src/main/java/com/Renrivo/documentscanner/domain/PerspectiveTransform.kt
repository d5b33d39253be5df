/*
 * Warps the quadrilateral described by a Corners value out of a bitmap into an upright rectangular
 * bitmap. run orders the corners with sortPoints and measures opposite edges to size the output.
 * It then builds an OpenCV perspective matrix from the corners to that rectangle, renders the warp
 * into a new ARGB_8888 bitmap and releases each native Mat. Any error is returned as a Failure.
 */
package com.renrivo.documentscanner.domain

import android.graphics.Bitmap

import com.renrivo.documentscanner.data.Corners
import com.renrivo.documentscanner.support.Either
import com.renrivo.documentscanner.support.Left
import com.renrivo.documentscanner.support.Right

import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

import kotlin.math.pow
import kotlin.math.sqrt

class PerspectiveTransform : UseCase<Bitmap, PerspectiveTransform.Params>() {

    override suspend fun run(params: Params): Either<Failure, Bitmap> {
        return try {
            val bitmap = Mat()
            Utils.bitmapToMat(params.bitmap, bitmap)

            // transform perspective
            val sortedPoints = sortPoints(
                arrayOf(
                    params.corners.tl,
                    params.corners.tr,
                    params.corners.br,
                    params.corners.bl
                )
            )
            val topLeft = sortedPoints[0]
            val topRight = sortedPoints[1]
            val bottomRight = sortedPoints[2]
            val bottomLeft = sortedPoints[3]

            val bottomWidth = sqrt(
                (bottomRight.x - bottomLeft.x).pow(2.0) + (bottomRight.y - bottomLeft.y).pow(2.0)
            )
            val topWidth =
                sqrt((topLeft.x - topRight.x).pow(2.0) + (topLeft.y - topRight.y).pow(2.0))
            val rightHeight =
                sqrt((topRight.x - bottomRight.x).pow(2.0) + (topRight.y - bottomRight.y).pow(2.0))
            val leftHeight = sqrt(
                (topLeft.x - bottomLeft.x).pow(2.0) + (topLeft.y - bottomLeft.y).pow(2.0)
            )

            // The shorter edge of each pair sets the output size: a top edge of 400 and a bottom
            // edge of 380 give a width of 380, truncated to an integer for the Mat.
            val maxWidth = if (bottomWidth < topWidth) bottomWidth else topWidth
            val maxHeight = if (rightHeight < leftHeight) rightHeight else leftHeight

            val result = Mat.zeros(maxHeight.toInt(), maxWidth.toInt(), CvType.CV_8UC4)
            val source = Mat(4, 1, CvType.CV_32FC2)
            val destination = Mat(4, 1, CvType.CV_32FC2)
            // Rows of these 4x1 two-channel float Mats are (x, y) pairs in TL, TR, BR, BL order,
            // so pair i of the rectangle matches pair i of the corners.
            source.put(
                0,
                0,
                0.0,
                0.0,
                maxWidth - 1.0,
                0.0,
                maxWidth - 1.0,
                maxHeight - 1.0,
                0.0,
                maxHeight - 1.0
            )
            destination.put(
                0,
                0,
                topLeft.x,
                topLeft.y,
                topRight.x,
                topRight.y,
                bottomRight.x,
                bottomRight.y,
                bottomLeft.x,
                bottomLeft.y
            )

            // The argument order maps the photographed corners onto the rectangle, so
            // warpPerspective pulls the sheet into result's frame.
            val transform = Imgproc.getPerspectiveTransform(destination, source)

            Imgproc.warpPerspective(bitmap, result, transform, result.size())

            // Sized from result so that matToBitmap sees matching dimensions; result is CV_8UC4,
            // like the RGBA Mat from bitmapToMat.
            val transformedBitmap =
                Bitmap.createBitmap(result.cols(), result.rows(), Bitmap.Config.ARGB_8888)
            Utils.matToBitmap(result, transformedBitmap)

            destination.release()
            source.release()
            transform.release()
            result.release()
            bitmap.release()

            Right(transformedBitmap)
        } catch (e: Throwable) {
            Left(Failure(e))
        }
    }

    class Params(val bitmap: Bitmap, val corners: Corners)
}
