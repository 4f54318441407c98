package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FileDownload
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** The actions a pro tool offers on its result file. */
enum class ProToolKind { Export, Share }

/** Decorative icon of a result action; the button's text names the action. */
@Composable
fun ProToolIcon(kind: ProToolKind, tint: Color, modifier: Modifier = Modifier) {
    val icon = when (kind) {
        ProToolKind.Export -> Icons.Rounded.FileDownload
        ProToolKind.Share -> Icons.Rounded.Share
    }
    Icon(icon, contentDescription = null, modifier = modifier, tint = tint)
}
