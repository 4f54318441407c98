/*
 * Builds the check button's label content, showing the first label while reviews is empty and the
 * second once any review exists.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal fun ReviewButtonLabel(
    state: State<MaterialToolsState>
): @Composable RowScope.() -> Unit = {
    Text(if (state.value.reviews.isEmpty()) "开始检查" else "重新检查")
}
