/*
 * Builds the recognize button's row content: a 20dp scan icon, an 8dp gap, then a text label.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DocumentScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The lambda reads state.value, so the label recomposes when ocrComplete changes and switches to
 * the re-recognize wording after a recognition pass. The icon has no content description because
 * the text beside it already names the action.
 */
internal fun RecognizeSensitiveLabel(
    state: State<MaterialToolsState>,
): @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.DocumentScanner, null, Modifier.size(20.dp))
    Spacer(Modifier.width(8.dp))
    Text(if (state.value.ocrComplete) "重新识别字段" else "识别敏感字段")
}
