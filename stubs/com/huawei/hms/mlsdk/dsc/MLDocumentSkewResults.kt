// Stand-in for HMS ML Kit (not served by any registry here): the document skew analyzer's input
// and results. A result code of 0 means success.
package com.huawei.hms.mlsdk.dsc

import android.graphics.Bitmap
import android.graphics.Point

/** The four corners, clockwise from top-left, in frame pixels. */
class MLDocumentSkewCorrectionCoordinateInput(val points: List<Point>)

/** Code 1: no document region found; the positions are then (0, 0). */
class MLDocumentSkewDetectResult(
    val resultCode: Int,
    val leftTopPosition: Point = Point(),
    val rightTopPosition: Point = Point(),
    val rightBottomPosition: Point = Point(),
    val leftBottomPosition: Point = Point(),
)

/** Code 1: the corners do not map onto a rectangle; corrected is then null. */
class MLDocumentSkewCorrectionResult(val resultCode: Int, val corrected: Bitmap?)
