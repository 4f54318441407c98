/*
 * Applies the zoom and pan state to a graphics layer, using one scale value for both axes so the
 * aspect ratio holds.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class MaterialFilePreviewGraphicsLayer(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
) : (GraphicsLayerScope) -> Unit {

    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Reading the state inside the layer block lets changes redraw the layer without
        // recomposing.
        graphicsLayer.scaleX = scale.value
        graphicsLayer.scaleY = scale.value
        graphicsLayer.translationX = offset.value.x
        graphicsLayer.translationY = offset.value.y
    }
}
