/*
 * Creates fresh mutable state for the previewed sheet index; each call starts over at sheet 0.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** 当前预览第几张纸的初始化 lambda。 */
internal class MixedPreviewSheetInit : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(0)
}
