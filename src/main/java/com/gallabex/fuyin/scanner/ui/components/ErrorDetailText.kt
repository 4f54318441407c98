/*
 * Shows an error detail string as medium body text in the ink color, inset by 14 dp on every side;
 * the text is shown exactly as given.
 */
package com.gallabex.fuyin.scanner.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.ink

@Composable
internal fun ErrorDetailText(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(14.dp),
        style = MaterialTheme.typography.bodyMedium,
        color = ink,
    )
}
