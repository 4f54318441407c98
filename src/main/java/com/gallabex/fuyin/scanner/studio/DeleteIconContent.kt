/*
 * Builds a delete icon for an export record, labelled for accessibility with the recipient, or the
 * purpose when the recipient is blank.
 */
package com.gallabex.fuyin.scanner.studio

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.gallabex.fuyin.scanner.workspace.model.ExportRecord

internal fun DeleteIconContent(
    record: ExportRecord
): @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.DeleteOutline, contentDescription = "删除" + record.recipient.ifBlank { record.purpose } + "副本")
}
