/*
 * Sets the shared full-preview flag to true, the same as ResultCardFullPreviewOn; calling it again
 * while open changes nothing.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState

/** 大图查看 onClick lambda：点击预览图打开大图预览。 */
internal class ResultCardFullPreviewOpen(private val fullPreview: MutableState<Boolean>) :
    Function0<Unit> {
    override fun invoke() {
        fullPreview.value = true
    }
}
