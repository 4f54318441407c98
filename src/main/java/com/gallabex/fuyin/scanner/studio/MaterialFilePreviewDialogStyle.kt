/*
 * Restyles the window behind a Compose dialog by removing the background dim and putting theme
 * colours on the status and navigation bars. Nothing happens if the view's parent is not a dialog
 * window.
 */
package com.gallabex.fuyin.scanner.studio

import android.view.View
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import com.gallabex.fuyin.scanner.ui.theme.canvasGray
import com.gallabex.fuyin.scanner.ui.theme.paper

internal class MaterialFilePreviewDialogStyle(
    private val view: View,
) : () -> Unit {

    override fun invoke() {
        val dialogWindow = (view.parent as? DialogWindowProvider)?.window ?: return
        dialogWindow.setDimAmount(0f)
        dialogWindow.statusBarColor = canvasGray.toArgb()
        dialogWindow.navigationBarColor = paper.toArgb()
        WindowCompat.getInsetsController(dialogWindow, view).apply {
            // True requests dark bar icons, for use over light bar colours.
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }
    }
}
