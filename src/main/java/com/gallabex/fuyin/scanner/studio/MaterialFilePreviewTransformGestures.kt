/*
 * Feeds every pinch and pan update from this pointer scope into the given zoom and pan state,
 * suspending until the pointer input is cancelled.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectPreviewTransformGestures(
    scale: MutableState<Float>,
    offset: MutableState<Offset>,
) {
    detectTransformGestures(onGesture = MaterialFilePreviewTransformGesture(this, scale, offset))
}
