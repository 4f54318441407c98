/*
 * Starts batch import as a no-argument function by launching the shared launcher with an
 * image-only MIME filter.
 */
package com.gallabex.fuyin.scanner.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class BatchImportFirstAction(
    private val batchImportLauncher: ManagedActivityResultLauncher<Array<String>, List<Uri>>
) : () -> Unit {
    override fun invoke() {
        // The picked URI list is delivered to the callback the launcher was registered with, not
        // here.
        batchImportLauncher.launch(arrayOf("image/*"))
    }
}
