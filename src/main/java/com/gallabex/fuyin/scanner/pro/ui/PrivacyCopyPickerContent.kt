/*
 * Fills the image picker row: a small spinner while reading, then a label prompting to pick an
 * image, or to change one already loaded.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.graphics.Bitmap
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun RowScope.PrivacyCopyPickerContent(
    loading: Boolean,
    source: Bitmap?,
) {
    if (loading) {
        CircularProgressIndicator(modifier = Modifier.height(20.dp), strokeWidth = 2.dp)
        Spacer(modifier = Modifier.padding(horizontal = 4.dp))
    }
    Text(
        when {
            // Loading is checked first, so the reading text shows even while an earlier image is
            // still loaded.
            loading -> "正在读取原图…"
            source == null -> "选择一张图片"
            else -> "更换图片"
        },
    )
}
