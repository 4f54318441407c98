/*
 * Opens the full-size preview by setting the shared flag; calling it again while open leaves it
 * true.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState

/** 大图查看 lambda：打开大图预览。 */
internal class ResultCardFullPreviewOn(private val fullPreview: MutableState<Boolean>) :
    Function0<Unit> {
    override fun invoke() {
        fullPreview.value = true
    }
}
