/*
 * Begins a drag by setting both corners to the touch point, giving an empty rectangle until the
 * first move.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class SourcePreviewDragStart(
    private val start: MutableState<Offset?>,
    private val end: MutableState<Offset?>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        start.value = offset
        end.value = offset
    }
}
