package com.gallabex.fuyin.scanner.studio

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/** 混排预览：按当前纸张序号渲染选中页面。 */
internal suspend fun mixedPreviewRender(context: Context, state: MaterialToolsState, sheet: MutableState<Int>): ImageBitmap =
    MaterialProcessing(context).renderMixed(
        state.selectedPages,
        state.mixedSpec,
        sheet.value,
        1100,
        state.appliedWatermark,
    ).asImageBitmap()
