/*
 * Private composable that shows a watermark's fields as one text joined by the default separator,
 * padded 12 dp horizontally and 10 dp vertically, in the ink colour with labelMedium style.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gallabex.fuyin.scanner.ui.theme.ink

@Composable
private fun WatermarkDisplayLine(watermark: PrivacyWatermark) {
    Text(
        watermark.displayText(),
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        color = ink,
        style = MaterialTheme.typography.labelMedium,
    )
}
