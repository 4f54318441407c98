/*
 * Opens the registered document picker filtered to image MIME types; the chosen URI comes back
 * through the launcher's callback.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class ImagePickAction(
    private val picker: ManagedActivityResultLauncher<Array<String>, Uri?>
) : () -> Unit {

    override fun invoke() {
        picker.launch(arrayOf("image/*"))
    }
}
