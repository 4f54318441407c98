package com.gallabex.fuyin.scanner.pro.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

// Opens the picker for any image type.
internal class OcrPickImagesAction(private val picker: ManagedActivityResultLauncher<Array<String>, List<Uri>>) : () -> Unit {
    override fun invoke() {
        // The wildcard MIME type lets the picker offer every image format.
        picker.launch(arrayOf("image/*"))
    }
}
