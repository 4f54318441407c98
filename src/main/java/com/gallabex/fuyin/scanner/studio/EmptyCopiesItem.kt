package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.gallabex.fuyin.scanner.pro.ui.ProActionButton

internal class EmptyCopiesItem(
    private val viewModel: MaterialToolsViewModel
) : Function3<LazyItemScope, Composer?, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer?,
        changed: Int
    ) {
        StudioCard("还没有用途副本", "制作后会在这里保留接收方、用途和生成时间", {
            // The button only switches to the watermark-copies tool; it does not create a copy
            // itself.
            ProActionButton(onClick = {
                viewModel.switchTool(MaterialTool.WATERMARK_COPIES)
            }, modifier = Modifier.fillMaxWidth(), content = materialToolsLambda14)
        })
    }
}
