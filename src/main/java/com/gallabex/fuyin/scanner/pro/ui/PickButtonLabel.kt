/*
 * Renders the pick button's label, with one text before a bitmap is loaded and another after;
 * reading the state during composition makes it recompose when that changes.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.graphics.Bitmap
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PickButtonLabel(
    private val bitmap: MutableState<Bitmap?>
) {

    @Composable
    fun invoke(scope: RowScope) {
        Text(if (bitmap.value == null) "选择证件图片" else "更换图片")
    }
}
