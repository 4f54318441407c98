/*
 * Row content for the expand toggle: a text and an arrow icon, both driven by the shared expanded
 * flag.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class SourceCollectionToggleContent(
    private val expanded: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Reading expanded.value here makes this content recompose whenever the flag flips.
        Text(if (expanded.value) "收起材料列表" else "选择、排序与命名")
        // The icon's description is null because the text beside it already names the action.
        Icon(
            if (expanded.value) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
            contentDescription = null,
        )
    }
}
