/*
 * Shows a back-camera preview with a framing guide, saves a shot to a cache file and hands that
 * file to the caller. The screen checks camera permission on entry and again on each resume, and
 * requests it at most once per pending request. Once permission is granted, CameraPreviewEffect
 * binds preview, capture and frame analysis to the lifecycle. It feeds analyzer statuses into
 * status, which drives the animated scan line, the hint text and the auto-capture token.
 * takePicture refuses a second shot while one is saving; CaptureCallback clears that guard on
 * success or failure. The torch flag resets on stop, and camera goes back to null when the preview
 * effect is disposed.
 */
package com.gallabex.fuyin.scanner.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Size
import android.view.Surface
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.FlashOff
import androidx.compose.material.icons.outlined.FlashOn
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.gallabex.fuyin.scanner.ScannerViewModel.Companion.toMaterialKind
import com.gallabex.fuyin.scanner.model.DocumentSide
import com.gallabex.fuyin.scanner.model.ScanMode
import com.gallabex.fuyin.scanner.model.requiresTwoSides
import com.gallabex.fuyin.scanner.studio.CameraGuidanceAnalyzer
import com.gallabex.fuyin.scanner.studio.LiveCaptureStatus
import com.gallabex.fuyin.scanner.ui.theme.jade
import com.gallabex.fuyin.scanner.workspace.model.WorkspaceDefaults
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The camera screen for one page or card side. The shutter saves a JPEG in cacheDir/captures and
 * hands it to onCapture; without the camera permission, or when the camera fails to start, the
 * screen stays open for album import.
 */
@Composable
fun CaptureScreen(
    side: DocumentSide,
    mode: ScanMode,
    onCapture: (File) -> Unit,
    onImport: () -> Unit,
    onSideChange: (DocumentSide) -> Unit,
    isAnalyzing: Boolean,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Used for the provider listener and the capture callbacks, so their state writes happen on
    // the main thread.
    val mainExecutor = remember(context) { ContextCompat.getMainExecutor(context) }
    // A lambda rather than a value, so each call re-queries the system and sees changes made in
    // settings.
    val granted = { ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED }
    // Plain remember, so a recreated screen re-reads the real permission instead of restoring a
    // stale answer.
    var hasPermission by remember { mutableStateOf(granted()) }
    // Saveable so a request still on screen survives recreation, for example a rotation while the
    // system dialog is open; otherwise the LaunchedEffect below would launch a second request.
    var permissionRequestInFlight by rememberSaveable(init = PermissionRequestInFlightInitializer)
    // The result clears the in-flight flag and adopts the answer; a denial leaves the album-import
    // fallback on screen.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        permissionRequestInFlight = false
        hasPermission = it
    }
    // A permission granted in the system settings counts once the screen resumes.
    DisposableEffect(lifecycleOwner) {
        // Re-reads the permission on every ON_RESUME, including the resume that follows the system
        // dialog.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) hasPermission = granted()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removes the observer when lifecycleOwner changes or the screen leaves composition.
        CaptureScreenDisposableEffect(lifecycleOwner, observer)
    }
    // Runs once per entry into composition and asks only when permission is missing and no request
    // is already pending.
    LaunchedEffect(Unit) {
        if (!hasPermission && !permissionRequestInFlight) {
            permissionRequestInFlight = true
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    // One ImageCapture instance is both bound by the preview effect and used by takePicture, so
    // the two must stay the same object.
    val imageCapture = remember { ImageCapture.Builder().build() }
    // The view is a key of the camera effect below, so a new view (new context) rebinds the camera
    // to it.
    val previewView = remember(context) { PreviewView(context) }
    var camera by remember { mutableStateOf<Camera?>(null) }
    var cameraError by remember { mutableStateOf<String?>(null) }
    var captureError by remember { mutableStateOf<String?>(null) }
    // Kept as a MutableState object rather than a delegated var so CaptureCallback can reset it
    // after the save.
    val capturing = remember { mutableStateOf(false) }
    var torchEnabled by remember { mutableStateOf(false) }
    // The camera closes when the screen stops, which turns the torch off.
    DisposableEffect(lifecycleOwner) {
        // Only the flag changes here; after a restart the icon shows off, matching a newly opened
        // camera.
        val torchObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) torchEnabled = false
        }
        lifecycleOwner.lifecycle.addObserver(torchObserver)
        CaptureScreenDisposableEffect(lifecycleOwner, torchObserver)
    }
    // Not saved, so auto capture is off each time the screen enters composition.
    var autoCapture by remember { mutableStateOf(false) }
    var status by remember { mutableStateOf(LiveCaptureStatus()) }
    // The analyzer calls through this State, so it always reaches the current lambda without the
    // camera effect restarting.
    val latestGuidance = rememberUpdatedState<(LiveCaptureStatus) -> Unit> { status = it }
    if (hasPermission) {
        // Keyed on lifecycleOwner and previewView only; if hasPermission turns false the effect
        // leaves composition and its dispose unbinds the camera.
        DisposableEffect(lifecycleOwner, previewView) {
            CameraPreviewEffect(
                context, mainExecutor, latestGuidance, imageCapture, previewView, lifecycleOwner,
                onCameraReady = { camera = it },
                onError = { cameraError = it },
            ).invoke(this)
        }
    }
    val cameraReady = camera != null
    // A null camera gives false, so the torch button stays disabled until binding succeeds.
    val torchAvailable = camera?.cameraInfo?.hasFlashUnit() == true
    // The State is read inside CaptureGuideDrawer during drawing, so progress changes redraw the
    // canvas rather than recomposing this screen.
    val scanProgress = animateFloatAsState(status.stableProgress, label = "stableProgress")

    // Repeats the shutter's enabled condition because auto capture calls this lambda directly,
    // bypassing the button.
    val takePicture = {
        if (cameraReady && !capturing.value && !isAnalyzing) {
            // The millisecond timestamp in the name keeps successive shots from overwriting each
            // other in cacheDir/captures.
            val file = File(context.cacheDir, "captures/capture_${System.currentTimeMillis()}.jpg")
            // Creates the captures folder on the first shot; the result is not checked, so a
            // failure surfaces through the capture error callback.
            file.parentFile?.mkdirs()
            // Set before takePicture so a second trigger during the save is refused.
            capturing.value = true
            // Clearing the old error lets the hint text fall back to the live guidance message.
            captureError = null
            imageCapture.takePicture(
                ImageCapture.OutputFileOptions.Builder(file).build(),
                mainExecutor,
                CaptureCallback(onCapture, file, capturing) { captureError = it },
            )
        }
    }
    // The gate raises captureToken once per steady stretch; it takes a photo only while the
    // auto-capture toggle is on.
    LaunchedEffect(status.captureToken) {
        // The effect restarts only when the token changes, and a token of zero or less is ignored.
        // A change that arrives while autoCapture is off is dropped, and switching autoCapture on
        // later does not replay it.
        if (autoCapture && status.captureToken > 0L) takePicture()
    }

    // The template for this mode supplies the title text and the labels on the side chips.
    val template = WorkspaceDefaults.scanTemplate(mode.toMaterialKind())
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, modifier = Modifier.semantics(properties = CaptureGuideBackLabel)) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = null, tint = Color.White)
            }
            Text(
                text = template.name,
                modifier = Modifier.weight(1f),
                color = Color.White,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium,
            )
            // Enabled only when torchAvailable, which implies a bound camera; the flag flips first
            // and the new value is sent to the camera.
            IconButton(
                onClick = {
                    torchEnabled = !torchEnabled
                    camera?.cameraControl?.enableTorch(torchEnabled)
                },
                enabled = torchAvailable,
                modifier = Modifier.semantics(properties = TorchDescription(torchAvailable, torchEnabled)),
            ) {
                TorchIcon(torchEnabled, torchAvailable)
            }
        }
        // Side chips appear only for modes that need two sides.
        if (mode.requiresTwoSides()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
            ) {
                // Each chip is labeled by its ordinal index into pageLabels and falls back to the
                // enum name. With one label, for example, the second side shows its enum name.
                DocumentSide.entries.forEach { option ->
                    FilterChip(
                        selected = side == option,
                        onClick = { onSideChange(option) },
                        label = { Text(template.pageLabels.getOrElse(option.ordinal) { option.name }) },
                    )
                }
            }
        }

        Box(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // A missing permission takes precedence over a camera error, so the permission message
            // and button win when both apply.
            val problem = when {
                !hasPermission -> "需要相机权限才能拍摄，也可以从相册导入"
                cameraError != null -> "相机启动失败"
                else -> null
            }
            // The preview and guide appear only when there is no problem; otherwise the
            // explanatory column replaces them.
            if (problem == null) {
                AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())
                // Two-sided modes get a wide frame and others a tall one. On a 360dp-wide box the
                // guide is 309.6dp wide, and with 1.585 it is about 195dp tall.
                Canvas(
                    modifier = Modifier
                        .fillMaxWidth(0.86f)
                        .aspectRatio(if (mode.requiresTwoSides()) 1.585f else 0.707f),
                    onDraw = CaptureGuideDrawer(scanProgress),
                )
                // A capture error hides the guidance message until the next shot clears it.
                Text(
                    text = captureError ?: status.message,
                    modifier = Modifier.align(Alignment.TopCenter).padding(16.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(problem, color = Color.White, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
                    // The raw camera message is shown under the headline only when permission is
                    // granted and the text differs from the headline. An error that fell back to
                    // 相机启动失败 is therefore not shown twice.
                    cameraError?.takeIf { hasPermission && it != problem }?.let {
                        Text(it, color = Color.White.copy(alpha = 0.7f), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
                    }
                    // Lets the user ask again after a denial; the in-flight flag stops the entry
                    // effect from racing this request.
                    if (!hasPermission) {
                        Button(onClick = {
                            permissionRequestInFlight = true
                            permissionLauncher.launch(Manifest.permission.CAMERA)
                        }, colors = ButtonDefaults.buttonColors(containerColor = jade)) {
                            Text("允许使用相机")
                        }
                    }
                }
            }
        }

        // Enabled only once the camera is bound, since auto capture relies on analysis statuses.
        TextButton(
            onClick = { autoCapture = !autoCapture },
            modifier = Modifier.align(Alignment.CenterHorizontally),
            enabled = cameraReady,
        ) {
            CaptureGuideOverlayLabel(autoCapture)
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 18.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.width(72.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                IconButton(onClick = onImport, modifier = Modifier.semantics(properties = ImportFromAlbumDescription)) {
                    Icon(Icons.Rounded.PhotoLibrary, contentDescription = null, tint = Color.White)
                }
                Text("相册", color = Color.White, style = MaterialTheme.typography.labelMedium)
            }
            // The enabled condition matches the guard inside takePicture.
            Button(
                onClick = takePicture,
                modifier = Modifier
                    .size(76.dp)
                    .semantics(properties = ShutterDescription(capturing.value, cameraReady)),
                enabled = cameraReady && !capturing.value && !isAnalyzing,
                shape = CircleShape,
                colors = ButtonDefaults.buttonColors(containerColor = Color.White, disabledContainerColor = Color.White.copy(alpha = 0.6f)),
            ) {
                ShutterIndicator(capturing.value, cameraReady)
            }
            // Matches the 72dp album column so SpaceBetween keeps the shutter centered.
            Spacer(Modifier.width(72.dp))
        }
    }
}

/**
 * Supplies the initial false state to rememberSaveable; a MutableState<Boolean> can be saved and
 * restored with the default saver.
 */
private object PermissionRequestInFlightInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}

/**
 * Shared by both lifecycle effects to remove their observer on dispose.
 */
private class CaptureScreenDisposableEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

/**
 * Builds the analysis use case and binds the back camera once the provider future completes. It
 * returns a dispose handler that stops analysis and unbinds everything.
 */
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
        // Captured by both the listener and the dispose handler, so a provider that completes
        // after disposal does not bind the camera.
        var disposed = false
        var provider: ProcessCameraProvider? = null
        // One analysis thread per effect, shut down on dispose.
        val analysisExecutor = Executors.newSingleThreadExecutor()
        // The analyzer receives the main executor; each status goes through latestGuidance at the
        // time of the call.
        val guidanceAnalyzer = CameraGuidanceAnalyzer(mainExecutor) { status ->
            latestGuidance.value.invoke(status)
        }
        // KEEP_ONLY_LATEST makes a slow analyzer drop stale frames instead of queueing them.
        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(Size(640, 480))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        imageAnalysis.setAnalyzer(analysisExecutor, guidanceAnalyzer)
        providerFuture.addListener(object : Runnable {
            override fun run() {
                if (disposed) return
                try {
                    // The listener runs after the future completes, so get() returns at once or
                    // throws the failure into the catch below.
                    val bound = providerFuture.get()
                    provider = bound
                    val preview = Preview.Builder().build()
                    preview.setSurfaceProvider(previewView.surfaceProvider)
                    // Falls back to ROTATION_0 when the view is not yet attached and has no
                    // display.
                    imageCapture.targetRotation = previewView.display?.rotation ?: Surface.ROTATION_0
                    // The provider is process-wide, so earlier bindings are cleared before these
                    // use cases are bound.
                    bound.unbindAll()
                    // A binding that rejects the three-use-case combination with
                    // IllegalArgumentException retries without analysis.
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
                        // The user is told that live guidance is unavailable, and the shutter
                        // still works manually.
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
                    // A non-null camera enables the shutter, torch and auto-capture toggle.
                    onCameraReady(camera)
                } catch (cause: Throwable) {
                    onError(cause.localizedMessage ?: "相机启动失败")
                }
            }
        }, mainExecutor)
        // Marks the effect disposed first so a pending listener returns early, then stops analysis
        // before unbinding.
        return scope.onDispose {
            disposed = true
            guidanceAnalyzer.active = false
            imageAnalysis.clearAnalyzer()
            analysisExecutor.shutdown()
            // Resets camera so the controls disable while nothing is bound.
            onCameraReady(null)
            // Errors from unbinding are swallowed; provider stays null if the future never
            // completed.
            runCatching { provider?.unbindAll() }
        }
    }
}

/**
 * Draws the corner brackets, the scan line and a dashed outline of the guide.
 */
private class CaptureGuideDrawer(
    private val scanProgress: State<Float>
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // Each bracket arm is 28dp long, measured from the canvas corner inward.
        val corner = scope.run { 28.dp.toPx() }
        val stroke = scope.run { 3.dp.toPx() }
        val strokeColor = Color.White.copy(alpha = 0.9f)
        val width = scope.size.width
        val height = scope.size.height

        // Each pair of lines forms an L at one corner, starting at the corner point; this pair is
        // top-left, followed by top-right, bottom-left and bottom-right.
        scope.drawLine(strokeColor, Offset(0f, 0f), Offset(corner, 0f), stroke)
        scope.drawLine(strokeColor, Offset(0f, 0f), Offset(0f, corner), stroke)

        scope.drawLine(strokeColor, Offset(width, 0f), Offset(width - corner, 0f), stroke)
        scope.drawLine(strokeColor, Offset(width, 0f), Offset(width, corner), stroke)

        scope.drawLine(strokeColor, Offset(0f, height), Offset(corner, height), stroke)
        scope.drawLine(strokeColor, Offset(0f, height), Offset(0f, height - corner), stroke)

        scope.drawLine(strokeColor, Offset(width, height), Offset(width - corner, height), stroke)
        scope.drawLine(strokeColor, Offset(width, height), Offset(width, height - corner), stroke)

        // The line's height follows progress; with a 300px canvas and progress 0.4, it sits 120px
        // from the top.
        val scanY = height * scanProgress.value
        // The line is inset 12dp from each side so it stays inside the brackets.
        scope.drawLine(
            color = jade,
            start = Offset(scope.run { 12.dp.toPx() }, scanY),
            end = Offset(width - scope.run { 12.dp.toPx() }, scanY),
            strokeWidth = scope.run { 2.dp.toPx() }
        )

        // Without size or offset the rectangle covers the whole canvas, dashed as 8dp drawn and
        // 6dp gap.
        scope.drawRect(
            color = Color.White.copy(alpha = 0.32f),
            style = Stroke(
                width = scope.run { 1.dp.toPx() },
                pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(scope.run { 8.dp.toPx() }, scope.run { 6.dp.toPx() })
                )
            )
        )
    }
}

/**
 * The text depends only on autoCapture.
 */
@Composable
private fun CaptureGuideOverlayLabel(
    autoCapture: Boolean,
) {
    Text(
        text = if (autoCapture) "自动拍摄已开启 · 点此关闭" else "开启稳定后自动拍摄",
        color = Color.White,
        style = MaterialTheme.typography.labelLarge,
    )
}

@Composable
private fun ShutterIndicator(
    capturing: Boolean,
    cameraReady: Boolean,
) {
    // A spinner shows while a shot is saving or the camera is still binding; otherwise an empty
    // ring fills the button.
    if (capturing || !cameraReady) {
        CircularProgressIndicator(
            modifier = Modifier.size(34.dp),
            color = jade,
            strokeWidth = 3.dp,
        )
    } else {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(3.dp, Color(0xFF202422), CircleShape),
        )
    }
}

private class ShutterDescription(
    private val capturing: Boolean,
    private val cameraReady: Boolean,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "拍摄"
        // Capturing is checked first, so a shot in progress reports 正在拍摄 even though the camera is
        // ready.
        receiver.stateDescription = when {
            capturing -> "正在拍摄"
            !cameraReady -> "相机正在启动"
            else -> "已就绪"
        }
    }
}

@Composable
private fun TorchIcon(
    torchEnabled: Boolean,
    torchAvailable: Boolean,
) {
    // The icon follows torchEnabled and is dimmed when the device has no flash unit.
    Icon(
        imageVector = if (torchEnabled) Icons.Outlined.FlashOn else Icons.Outlined.FlashOff,
        contentDescription = null,
        tint = if (torchAvailable) Color.White else Color.White.copy(alpha = 0.38f),
    )
}

private class TorchDescription(
    private val torchAvailable: Boolean,
    private val torchEnabled: Boolean,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // Unavailability is checked first, so the on/off wording appears only when a flash unit
        // exists.
        receiver.contentDescription = when {
            !torchAvailable -> "此设备不支持补光灯"
            torchEnabled -> "关闭补光灯"
            else -> "打开补光灯"
        }
    }
}

private object ImportFromAlbumDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "从相册导入"
    }
}

private object CaptureGuideBackLabel : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(properties: SemanticsPropertyReceiver) {
        properties.contentDescription = "返回"
    }
}

/**
 * Bridges ImageCapture results back to the screen; both paths clear the capturing flag so the
 * shutter can be used again.
 */
internal class CaptureCallback(
    private val onPhotoCaptured: (File) -> Unit,
    private val file: File,
    private val capturing: MutableState<Boolean>,
    private val onError: (String) -> Unit,
) : ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        // The file is handed on before the flag clears, so the shutter stays disabled while
        // onPhotoCaptured runs.
        onPhotoCaptured(file)
        capturing.value = false
    }

    override fun onError(exception: ImageCaptureException) {
        capturing.value = false
        // Removes any partial output; the result of delete is not checked.
        file.delete()
        onError("拍摄失败，请保持相机稳定后重试")
    }
}
