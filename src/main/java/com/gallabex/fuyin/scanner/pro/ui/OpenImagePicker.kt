/*
 * Wraps a document-open launcher as a no-argument callback that asks for any image MIME type.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

private class OpenImagePicker(
    private val picker: ManagedActivityResultLauncher<Array<String>, Uri?>,
) : () -> Unit {
    override fun invoke() {
        picker.launch(arrayOf("image/*"))
    }
}
