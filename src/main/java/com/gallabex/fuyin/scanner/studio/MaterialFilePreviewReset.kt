/*
 * Restores the unzoomed, unpanned state: scale 1 and zero offset, the only offset the pan limits
 * allow at scale 1.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class MaterialFilePreviewReset(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
) : () -> Unit {

    override fun invoke() {
        scale.value = 1f
        offset.value = Offset.Zero
    }
}
