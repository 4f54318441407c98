/*
 * Supplies the row content of a 进入排版 (enter layout) button: bold text, an 8 dp gap, then a forward
 * arrow after the label.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The RowScope receiver lets this lambda be passed straight into a Material3 button's content
 * slot.
 */
internal val EnterLayoutButtonContent: @Composable RowScope.() -> Unit = {
    Text("进入排版", fontWeight = FontWeight.Bold)
    Spacer(Modifier.width(8.dp))
    Icon(Icons.Rounded.ArrowForward, null)
}
