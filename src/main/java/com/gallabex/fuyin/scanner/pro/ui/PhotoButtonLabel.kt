/*
 * Picks the photo button's label, switching from a choose-photo prompt to a change-photo prompt
 * once a source bitmap is set.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.graphics.Bitmap
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.PhotoButtonLabel(source: MutableState<Bitmap?>) {
    Text(if (source.value == null) "选择正面半身照" else "更换照片")
}
