package com.gallabex.fuyin.scanner.pro.ui

import android.graphics.Bitmap
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Label of the pick button; it changes once images have been loaded.
internal class OcrPickLabel(private val bitmaps: MutableState<List<Bitmap>>) {
    @Composable
    fun RowScope.Content() {
        // An empty list shows the first-pick label; once any page is loaded, it switches to
        // reselect.
        Text(if (bitmaps.value.isEmpty()) "选择图片" else "重新选择")
    }
}
