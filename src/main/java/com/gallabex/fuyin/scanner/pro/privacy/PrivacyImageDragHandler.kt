/*
 * Handles each drag movement of a redaction gesture. While a start corner exists, it converts the
 * pointer position into coordinates relative to the image rectangle fitted into the canvas. It
 * stores the result in the plain gesture reference, which the end callback reads, and in draft
 * state for the preview.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.IntSize
import kotlin.jvm.internal.Ref

/**
 * 拖动回调：更新归一化终点（允许超出图片区域）。
 */
internal class PrivacyImageDragHandler(
    private val bitmap: Bitmap,
    private val gestureStart: Ref.ObjectRef<Offset?>,
    private val gestureEnd: Ref.ObjectRef<Offset?>,
    private val canvasSize: MutableState<IntSize>,
    private val draftEnd: MutableState<Offset?>,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        dragAmount: Offset,
    ) {
        val imageRect = fitImageRect(canvasSize.value, bitmap)
        // A null start means the press began outside the image, so the whole drag is ignored; an
        // empty fitted rectangle is skipped as well.
        if (gestureStart.element != null && imageRect.width > 0f && imageRect.height > 0f) {
            change.consume()
            // Without clipping the end corner may leave the image while dragging; the start corner
            // never can.
            gestureEnd.element = change.position.toNormalized(imageRect, clip = false)
            draftEnd.value = gestureEnd.element
        }
    }
}
