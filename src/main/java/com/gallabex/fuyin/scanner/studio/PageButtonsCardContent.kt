/*
 * Renders the body of the page-organizing card: a horizontally scrolling row of three naming
 * buttons, a hint on reordering pages and a full-width button that generates the page-number file.
 * Each naming button gets its own PageSelectClick built from its label, the selected page and the
 * view model. The naming buttons stay disabled while no page is selected. The bottom button hands
 * the view model to PagesButtonClick and is disabled while the state's page list is empty.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.pro.ui.ProSecondaryButton
import com.gallabex.fuyin.scanner.ui.theme.inkMuted

internal class PageButtonsCardContent(
    private val viewModel: MaterialToolsViewModel,
    private val selectedPage: MaterialSourcePage?,
    private val state: State<MaterialToolsState>,
) {
    @Composable
    fun ColumnScope.Render() {
        // Horizontal scrolling keeps all three buttons reachable when their combined width, plus
        // the 8 dp gaps, exceeds the card.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The label string is the only thing that differs between the three handlers; each
            // receives the same selectedPage and viewModel.
            listOf("首页", "本人页", "补充页").forEach { label ->
                ProSecondaryButton(
                    onClick = PageSelectClick(selectedPage, viewModel, label),
                    enabled = selectedPage != null,
                ) {
                    Text(label)
                }
            }
        }
        Text("使用页面列表中的上下移动按钮或长按拖动手柄排序。", color = inkMuted, style = MaterialTheme.typography.bodySmall)
        // Reading state.value here means the button's enabled state follows the page list as pages
        // are added or removed.
        ProSecondaryButton(
            onClick = PagesButtonClick(viewModel),
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.value.pages.isEmpty(),
        ) {
            Text("生成页码文件")
        }
    }
}
