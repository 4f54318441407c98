/*
 * Clears both drag points so the in-progress rectangle disappears and no box is reported.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class SourcePreviewDragCancel(
    private val start: MutableState<Offset?>,
    private val end: MutableState<Offset?>
) : () -> Unit {
    override fun invoke() {
        start.value = null
        end.value = null
    }
}
