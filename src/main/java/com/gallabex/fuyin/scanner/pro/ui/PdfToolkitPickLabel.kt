/*
 * Labels the PDF pick button "Choose PDF" while nothing is picked, and "Choose again" once any
 * file is picked.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.PdfToolkitPickLabel(uris: MutableState<List<Uri>>) {
    // Reading uris.value during composition makes the label recompose when the picked list
    // changes.
    Text(
        text =
            if (uris.value.isEmpty()) {
                "选择 PDF"
            } else {
                "重新选择"
            },
    )
}
