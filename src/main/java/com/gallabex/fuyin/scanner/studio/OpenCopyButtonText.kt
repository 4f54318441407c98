package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import com.gallabex.fuyin.scanner.workspace.model.ExportRecord

internal class OpenCopyButtonText(
    private val viewModel: MaterialToolsViewModel,
    private val record: ExportRecord
) : Function3<RowScope, Composer?, Int, Unit> {
    override fun invoke(
        rowScope: RowScope,
        composer: Composer?,
        changed: Int
    ) {
        // The local file is checked every time this runs, so the text changes to the missing-file
        // message once recordFile returns null.
        Text(text = if (viewModel.recordFile(record) == null) "本地文件已不存在" else "查看副本与再次保存")
    }
}
