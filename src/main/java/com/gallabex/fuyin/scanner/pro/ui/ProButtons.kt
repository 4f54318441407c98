package com.gallabex.fuyin.scanner.pro.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.ui.theme.jadeDark

/** The main action of a tool page: a filled jade button. */
@Composable
fun ProActionButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    Button(onClick, modifier, enabled, RoundedCornerShape(14.dp), ButtonDefaults.buttonColors(containerColor = jade), content = content)
}

/** A secondary action: an outlined button with jade text. */
@Composable
fun ProSecondaryButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    OutlinedButton(onClick, modifier, enabled, RoundedCornerShape(14.dp), ButtonDefaults.outlinedButtonColors(contentColor = jadeDark), content = content)
}
