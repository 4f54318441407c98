/*
 * Callback that opens the single-import picker, limited to image MIME types.
 */
package com.gallabex.fuyin.scanner.ui

import androidx.activity.compose.ManagedActivityResultLauncher

internal class SingleImportLauncherAction(private val singleImportLauncher: ManagedActivityResultLauncher<Array<String>, android.net.Uri?>) : () -> Unit {
    override fun invoke() = singleImportLauncher.launch(arrayOf("image/*"))
}
