/*
 * Applies each pinch or drag update. The zoom factor multiplies the scale, which is held between 1
 * and 5, and the pan is added to the offset.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class MaterialFilePreviewTransformGesture(
    private val scope: PointerInputScope,
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
) : (Offset, Offset, Float, Float) -> Unit {

    override fun invoke(centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {
        scale.value = (scale.value * zoom).coerceIn(1f, 5f)
        // Pan is limited so the scaled content cannot be dragged past its edges.
        val maxX = scope.size.width * (scale.value - 1f) / 2f
        val maxY = scope.size.height * (scale.value - 1f) / 2f
        offset.value =
            Offset(
                x = (offset.value.x + pan.x).coerceIn(-maxX, maxX),
                y = (offset.value.y + pan.y).coerceIn(-maxY, maxY),
            )
    }
}
