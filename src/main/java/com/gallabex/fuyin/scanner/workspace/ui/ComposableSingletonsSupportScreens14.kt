package com.gallabex.fuyin.scanner.workspace.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * RowScope receiver matches the content slot of Material 3 buttons.
 */
internal object ComposableSingletonsSupportScreens14 {
    // Label of the cancel outlined button
    val lambda21: @Composable RowScope.() -> Unit = {
        Text("\u53d6\u6d88")
    }
}
