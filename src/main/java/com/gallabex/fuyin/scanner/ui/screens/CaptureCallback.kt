package com.gallabex.fuyin.scanner.ui.screens

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.compose.runtime.MutableState
import java.io.File

private class CaptureCallback(
    private val onPhotoCaptured: (File) -> Unit,
    private val file: File,
    private val capturing: MutableState<Boolean>,
    private val onError: (String) -> Unit,
) : ImageCapture.OnImageSavedCallback {
    /**
     * capturing is cleared only after onPhotoCaptured returns, so the shutter stays busy during
     * the hand-off.
     */
    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        onPhotoCaptured(file)
        capturing.value = false
    }

    /**
     * Failure deletes the output file before reporting.
     */
    override fun onError(exception: ImageCaptureException) {
        capturing.value = false
        file.delete()
        onError("拍摄失败，请保持相机稳定后重试")
    }
}
