package com.renrivo.documentscanner.data

import android.graphics.Matrix
import org.opencv.core.Point
import org.opencv.core.Size
import kotlin.math.abs

/**
 * The four corners of a paper sheet in a picture of [size], given in the order top-left,
 * top-right, bottom-right, bottom-left.
 */
class Corners(points: List<Point>, val size: Size) {
    val tl: Point = points[0]
    val tr: Point = points[1]
    val br: Point = points[2]
    val bl: Point = points[3]

    /** The area of the quadrilateral (shoelace formula). */
    val area: Double
        get() {
            val p = listOf(tl, tr, br, bl)
            return abs(p.indices.sumOf { p[it].x * p[(it + 1) % 4].y - p[(it + 1) % 4].x * p[it].y }) / 2
        }

    /** The same corners mapped by [matrix] into a picture of [newSize]. */
    fun transform(matrix: Matrix, newSize: Size): Corners {
        val xy = listOf(tl, tr, br, bl).flatMap { listOf(it.x.toFloat(), it.y.toFloat()) }.toFloatArray()
        matrix.mapPoints(xy)
        return Corners((0 until 4).map { Point(xy[2 * it].toDouble(), xy[2 * it + 1].toDouble()) }, newSize)
    }
}
