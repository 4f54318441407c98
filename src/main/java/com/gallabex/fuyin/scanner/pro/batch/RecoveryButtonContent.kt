/*
 * Lays out a recovery button's content as a refresh icon, a 6dp gap and a label chosen by
 * applying.
 */
package com.gallabex.fuyin.scanner.pro.batch

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.RecoveryButtonContent(applying: Boolean) {
    Icon(Icons.Outlined.Refresh, contentDescription = null)
    Spacer(Modifier.width(6.dp))
    // The label reads "Preparing" while applying is true and "Continue processing" otherwise.
    Text(if (applying) "正在准备" else "继续处理")
}
