/*
 * Compose icon button that clears the project search; a tap sends an empty query through
 * ProjectListActions.onSearchQueryChange.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Composable
private fun ClearSearchButton(actions: ProjectListActions) {
    IconButton(
        modifier = Modifier.semantics {
            // The spoken label sits on the button's semantics, which is why the Icon inside passes
            // a null contentDescription and is not announced separately.
            contentDescription = "清空搜索"
        },
        onClick = {
            actions.onSearchQueryChange("")
        },
        content = {
            Icon(imageVector = Icons.Default.Close, contentDescription = null)
        },
    )
}
