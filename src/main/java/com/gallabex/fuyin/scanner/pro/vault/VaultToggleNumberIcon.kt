/*
 * Draws the number toggle's eye icon in jade and shows the crossed-out eye while the number is
 * visible, so the icon matches what a tap does.
 */
package com.gallabex.fuyin.scanner.pro.vault

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.gallabex.fuyin.scanner.ui.theme.jade

private class VaultToggleNumberIcon(private val numberVisible: Boolean) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (numberVisible) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
            contentDescription = null,
            tint = jade,
        )
    }
}
