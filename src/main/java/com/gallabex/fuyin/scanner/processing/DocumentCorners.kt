/*
 * Holds a document's four corner points, clockwise from top-left, with helpers for copying them
 * and transforming each point.
 */
package com.gallabex.fuyin.scanner.processing

import android.graphics.PointF

data class DocumentCorners(
    val topLeft: PointF,
    val topRight: PointF,
    val bottomRight: PointF,
    val bottomLeft: PointF,
) {
    /**
     * Builds new PointF copies in that fixed order, so callers can change them without touching
     * these corners.
     */
    fun asList(): List<PointF> = listOf(
        PointF(topLeft.x, topLeft.y),
        PointF(topRight.x, topRight.y),
        PointF(bottomRight.x, bottomRight.y),
        PointF(bottomLeft.x, bottomLeft.y),
    )

    /**
     * Applies transform to each corner and keeps each result in its own slot.
     */
    internal fun map(transform: (PointF) -> PointF): DocumentCorners = DocumentCorners(
        topLeft = transform(topLeft),
        topRight = transform(topRight),
        bottomRight = transform(bottomRight),
        bottomLeft = transform(bottomLeft),
    )
}
