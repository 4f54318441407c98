package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.ui.theme.inkMuted

@Composable
internal fun SubmissionSetupTopBar(onBack: () -> Unit, loading: Boolean) {
    // The third argument is false while loading is true.
    ProToolTopBar("办事材料包", onBack, !loading)
    Text(
        "按办事场景整理材料，检查图片规格与命名，再打包保存。",
        modifier = Modifier.padding(top = 8.dp),
        color = inkMuted,
    )
}
