package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.ink
import com.gallabex.fuyin.scanner.ui.theme.inkMuted

/** The material tools, one row each (title and description); a tap hands the tool on. */
@Composable
fun MaterialToolActions(
    onOpenMaterialTool: (MaterialTool) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Column(modifier.fillMaxWidth()) {
        MaterialTool.values().forEach { tool ->
            Column(Modifier.fillMaxWidth().clickable(enabled = enabled) { onOpenMaterialTool(tool) }.padding(vertical = 10.dp)) {
                Text(tool.title, style = MaterialTheme.typography.titleMedium, color = ink)
                Text(tool.description, style = MaterialTheme.typography.bodyMedium, color = inkMuted)
            }
        }
    }
}
