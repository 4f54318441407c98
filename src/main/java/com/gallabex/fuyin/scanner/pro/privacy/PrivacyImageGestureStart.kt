/*
 * Begins a redaction drag by storing the press point, normalized to the fitted image rectangle, as
 * both the start and end corner. It also mirrors both corners into draft state.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import kotlin.jvm.internal.Ref

/**
 * 手势开始回调：仅当起点落在图片区域内时记录归一化起点。
 */
internal class PrivacyImageGestureStart(
    private val bitmap: Bitmap,
    private val gestureStart: Ref.ObjectRef<Offset?>,
    private val gestureEnd: Ref.ObjectRef<Offset?>,
    private val canvasSize: MutableState<IntSize>,
    private val draftStart: MutableState<Offset?>,
    private val draftEnd: MutableState<Offset?>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        val imageRect = fitImageRect(canvasSize.value, bitmap)
        // A press outside the image yields null, which clears any earlier start and makes the
        // later drag and end callbacks skip this gesture.
        val startOffset: Offset? = offset.takeIf { imageRect.contains(it) }
        gestureStart.element = startOffset?.let { it.toNormalized(imageRect) }
        // Setting the end equal to the start gives the end callback both corners even when the
        // pointer never moves.
        gestureEnd.element = gestureStart.element
        draftStart.value = gestureStart.element
        draftEnd.value = gestureEnd.element
    }
}
