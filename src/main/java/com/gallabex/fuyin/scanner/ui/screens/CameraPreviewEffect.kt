package com.gallabex.fuyin.scanner.ui.screens

import android.content.Context
import android.util.Size
import android.view.Surface
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleOwner
import com.gallabex.fuyin.scanner.studio.CameraGuidanceAnalyzer
import com.gallabex.fuyin.scanner.studio.LiveCaptureStatus
import java.util.concurrent.Executor
import java.util.concurrent.Executors

private class CameraPreviewEffect(
    private val context: Context,
    private val mainExecutor: Executor,
    private val latestGuidance: State<(LiveCaptureStatus) -> Unit>,
    private val imageCapture: ImageCapture,
    private val previewView: PreviewView,
    private val lifecycleOwner: LifecycleOwner,
    private val onCameraReady: (Camera?) -> Unit,
    private val onError: (String) -> Unit
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val providerFuture = ProcessCameraProvider.getInstance(context)
        // The provider future can complete after the effect is disposed, so the listener checks
        // this flag before binding anything.
        var disposed = false
        var provider: ProcessCameraProvider? = null
        val analysisExecutor = Executors.newSingleThreadExecutor()
        // The callback is read from the State on every status, so a newer callback takes effect
        // without restarting the camera.
        val guidanceAnalyzer = CameraGuidanceAnalyzer(mainExecutor) { status ->
            latestGuidance.value.invoke(status)
        }
        // Only the newest frame is kept, so a slow analyzer skips frames instead of queueing them.
        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(Size(640, 480))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        imageAnalysis.setAnalyzer(analysisExecutor, guidanceAnalyzer)
        providerFuture.addListener(object : Runnable {
            override fun run() {
                if (disposed) return
                try {
                    val bound = providerFuture.get()
                    provider = bound
                    val preview = Preview.Builder().build()
                    preview.setSurfaceProvider(previewView.surfaceProvider)
                    // The display is null until the view is attached, so rotation falls back to
                    // ROTATION_0.
                    imageCapture.targetRotation = previewView.display?.rotation ?: Surface.ROTATION_0
                    // This clears use cases left bound from an earlier run before the new set is
                    // bound.
                    bound.unbindAll()
                    val camera = try {
                        bound.bindToLifecycle(
                            lifecycleOwner,
                            CameraSelector.DEFAULT_BACK_CAMERA,
                            preview,
                            imageCapture,
                            imageAnalysis
                        )
                    } catch (e: IllegalArgumentException) {
                        // The camera can't run analysis alongside preview and capture; bind without it.
                        bound.unbindAll()
                        // The user is told that live detection is off and manual capture still
                        // works.
                        latestGuidance.value.invoke(
                            LiveCaptureStatus("此相机暂不支持实时检测，可以手动拍摄")
                        )
                        bound.bindToLifecycle(
                            lifecycleOwner,
                            CameraSelector.DEFAULT_BACK_CAMERA,
                            preview,
                            imageCapture
                        )
                    }
                    onCameraReady(camera)
                } catch (cause: Throwable) {
                    // A cause with no localized message gets a generic startup-failure text
                    // instead.
                    onError(cause.localizedMessage ?: "相机启动失败")
                }
            }
        }, mainExecutor)
        return scope.onDispose {
            disposed = true
            guidanceAnalyzer.setActive(false)
            // The analyzer is stopped and cleared before its executor shuts down, so no frame goes
            // to a dead executor.
            imageAnalysis.clearAnalyzer()
            analysisExecutor.shutdown()
            // Listeners drop the old Camera reference; unbinding is wrapped because the provider
            // may never have arrived.
            onCameraReady(null)
            runCatching { provider?.unbindAll() }
        }
    }
}
