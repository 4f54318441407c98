package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.State

private class MaterialToolsActionLabel(
    private val state: State<MaterialToolsState>
) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(
        rowScope: RowScope,
        composer: Composer,
        integer: Int
    ) {
        var integer = integer
        // The body is skipped only when bit 4 is set, bits 0 and 6 are clear, and the composer
        // allows skipping.
        if (integer and 0b01010001 xor 0b00010000 != 0 || !composer.skipping) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(400015925, integer, -1, "com.gallabex.fuyin.scanner.studio.MaterialToolsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MaterialToolsScreen.kt:300)")
            }
            // Once outputs exist the label offers going back to adjust; otherwise it names the
            // current tool's generate action.
            val item2 = if (state.value.outputs.isNotEmpty()) "返回调整" else when (state.value.tool) {
                MaterialTool.MIXED_COPY -> "生成复印 PDF"
                MaterialTool.UPLOAD_LIMIT -> "按要求生成文件"
                MaterialTool.WATERMARK_COPIES -> "生成独立用途副本"
                else -> "确认范围并生成副本"
            }
            TextKt.Text_fLXpl1I(item2, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null, composer, 0, 0, 65534)
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
