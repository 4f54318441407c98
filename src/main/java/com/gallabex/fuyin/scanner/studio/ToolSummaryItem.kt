/*
 * Builds the body of a lazy-list item that summarises the current tool in a rounded, soft-jade
 * card. The card holds the tool's icon, its description, and a line with the project title and
 * page count. Every value is read through screenState.value inside the lambda, so the item follows
 * the latest MaterialToolsState when it recomposes.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeDark
import com.gallabex.fuyin.scanner.ui.theme.jadeSoft

/**
 * Takes the State holder rather than its value, so reads happen during composition; the lambda is
 * meant to be passed as a LazyItemScope item body.
 */
internal fun ToolSummaryItem(
    screenState: State<MaterialToolsState>,
): @Composable LazyItemScope.() -> Unit = {
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = jadeSoft,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = icon(screenState.value.tool),
                    contentDescription = null,
                    tint = jade,
                    modifier = Modifier.size(27.dp),
                )
                // weight(1f) gives the text column all width left after the 27dp icon, and the
                // start padding keeps it off the icon.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 13.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        text = screenState.value.tool.description,
                        style = MaterialTheme.typography.titleMedium,
                        color = jadeDark,
                    )
                    Text(
                        text = "${screenState.value.projectTitle.ifBlank { "当前材料" }} · ${screenState.value.pages.size} 页",
                        style = MaterialTheme.typography.bodyMedium,
                        color = jadeDark,
                    )
                }
            }
        }
}
