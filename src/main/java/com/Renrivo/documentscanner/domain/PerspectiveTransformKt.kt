@file:JvmName("PerspectiveTransformKt")

package com.renrivo.documentscanner.domain

import org.opencv.core.Point

/**
 * Minimum sum: Top-Left.
 * Maximum sum: Bottom-Right.
 * Minimum difference (y - x): Top-Right.
 * Maximum difference (y - x): Bottom-Left.
 */
internal fun sortPoints(src: Array<Point>): Array<Point> {
    val srcPoints = src.toList()

    // For example, take (0,0), (10,0), (10,20), (0,20). The sums are 0, 10, 30, 20 and y−x is 0,
    // −10, 10, 20. This gives tl (0,0), tr (10,0), br (10,20), bl (0,20).
    val result = arrayOfNulls<Point>(4)

    val sumComparator = Comparator { lhs: Point, rhs: Point -> (lhs.y + lhs.x).compareTo(rhs.y + rhs.x) }
    val differenceComparator = Comparator { lhs: Point, rhs: Point -> (lhs.y - lhs.x).compareTo(rhs.y - rhs.x) }

    result[0] = srcPoints.minWith(sumComparator) // top left
    result[2] = srcPoints.maxWith(sumComparator) // bottom right
    result[1] = srcPoints.minWith(differenceComparator) // top right
    result[3] = srcPoints.maxWith(differenceComparator) // bottom left

    return result.filterNotNull().toTypedArray()
}
