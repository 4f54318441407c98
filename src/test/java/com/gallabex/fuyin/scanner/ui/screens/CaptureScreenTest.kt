/*
 * Robolectric tests for the capture and crop screens, hosted by a composable that wires them to
 * ScannerViewModel through the same action classes the app uses. open creates an ID card project
 * and waits for the capture screen. Tests then feed JPEG files in through the capture callback,
 * the album picker or onCapturedFile, and wait for the crop draft. await polls vm.state while
 * idling the main looper, and dragCorner turns normalized corner positions into touch coordinates
 * on the crop canvas, so the tests can move handles and check the confirm, error, retake and back
 * paths.
 */
package com.gallabex.fuyin.scanner.ui.screens

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.ImageCapture
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ApplicationProvider
import com.gallabex.fuyin.scanner.RegisterComponentActivity
import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.model.DocumentSide
import com.gallabex.fuyin.scanner.model.ScanScreen
import com.gallabex.fuyin.scanner.model.ScanUiState
import com.gallabex.fuyin.scanner.model.defaultCorners
import com.gallabex.fuyin.scanner.resetWorkspaceRepository
import com.gallabex.fuyin.scanner.ui.ConfirmCropRef
import com.gallabex.fuyin.scanner.ui.NavigateBackFromCapture
import com.gallabex.fuyin.scanner.ui.NavigateBackFromCrop
import com.gallabex.fuyin.scanner.ui.OnCapturedFileRef
import com.gallabex.fuyin.scanner.ui.RetakeActiveSideRef
import com.gallabex.fuyin.scanner.ui.SingleImportLauncherAction
import com.gallabex.fuyin.scanner.ui.UpdateDraftCornersRef
import com.gallabex.fuyin.scanner.workspace.model.MaterialKind
import java.io.File
import kotlin.math.min
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureScreenTest {
    @get:Rule(order = 0) val register = RegisterComponentActivity()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var vm: ScannerViewModel

    @Before
    fun setUp() {
        resetWorkspaceRepository()
        vm = ScannerViewModel(app)
    }

    /** The capture and crop screens, wired to the view model as the app wires them. */
    @Composable
    private fun Host() {
        // Collected as state so the host recomposes, and switches screens, whenever the view model
        // emits.
        val state by vm.state.collectAsState()
        // A single-document picker; a cancelled pick yields null, and the let skips the import in
        // that case.
        val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            uri?.let(vm::onImportedUri)
        }
        val draft = state.activeDraft
        // The crop screen needs both the CROP screen and a draft; any other screen falls through
        // to a plain Text of its name, which keeps the host valid after navigation.
        when {
            state.screen == ScanScreen.CROP && draft != null -> CropScreen(
                draft.original, draft.corners, state.analyzing, draft.warnings,
                UpdateDraftCornersRef(vm), NavigateBackFromCrop(vm), RetakeActiveSideRef(vm), ConfirmCropRef(vm),
            )
            state.screen == ScanScreen.CAPTURE -> CaptureScreen(
                state.activeSide, state.mode, OnCapturedFileRef(vm), SingleImportLauncherAction(importLauncher),
                vm::setSide, state.importing, NavigateBackFromCapture(vm),
            )
            else -> Text(state.screen.name)
        }
    }

    /** A dark card on a white sheet, saved as a JPEG the way the camera saves one. */
    private fun jpeg(): File {
        val bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            // The dark card covers 180..1020 by 180..720 of a 1200x900 image, i.e. x 0.15..0.85
            // and y 0.2..0.8 in normalized terms.
            drawRect(180f, 180f, 1020f, 720f, Paint().apply { color = Color.DKGRAY })
        }
        // nanoTime in the name gives each call its own file, so repeated captures in one test do
        // not overwrite each other.
        return File(app.cacheDir, "captures/photo_${System.nanoTime()}.jpg").apply {
            parentFile!!.mkdirs()
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
    }

    private fun open() {
        vm.createProject(MaterialKind.ID_CARD_COPY)
        compose.setContent { Host() }
        // The project must finish loading and show the capture screen before any test interacts
        // with it.
        await { it.screen == ScanScreen.CAPTURE && !it.workspaceLoading }
    }

    private fun await(condition: (ScanUiState) -> Boolean): ScanUiState {
        // Up to 2000 rounds of idling the main looper and sleeping 10 ms, so about 20 seconds of
        // sleep before the AssertionError reports the last state.
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            // waitForIdle lets composition catch up with the matching state before the caller
            // queries nodes.
            if (condition(vm.state.value)) return vm.state.value.also { compose.waitForIdle() }
            Thread.sleep(10)
        }
        throw AssertionError("timed out in ${vm.state.value}")
    }

    private fun awaitDraft() = await { it.screen == ScanScreen.CROP && it.activeDraft != null && !it.analyzing }

    /** Drags corner [index] of the crop draft to [target] (normalized) on the crop canvas. */
    private fun dragCorner(index: Int, target: Offset) {
        val draft = vm.state.value.activeDraft!!
        compose.onNodeWithContentDescription("裁剪区域").performTouchInput {
            // The image is assumed to be fit-centred in the canvas. For a 600x600 canvas and a
            // 1200x900 image, scale = min(0.5, 0.667) = 0.5, so w = 600 and h = 450 with 75 px
            // above and below; the corner (0.15, 0.2) lands at (90, 165).
            val scale = min(width.toFloat() / draft.original.width, height.toFloat() / draft.original.height)
            val w = draft.original.width * scale
            val h = draft.original.height * scale
            fun at(p: Offset) = Offset((width - w) / 2f + p.x * w, (height - h) / 2f + p.y * h)
            swipe(at(draft.corners[index]), at(target), 400)
        }
        compose.waitForIdle()
    }

    @Test
    fun cameraThatCannotStartShowsItsStateAndTheCaptureCallbackOpensTheCrop() {
        // Permission is granted, but the camera cannot start under Robolectric, so the failure
        // text appears while the shutter button stays shown.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        open()
        await { compose.onAllNodesWithText("相机启动失败").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("拍摄").assertIsDisplayed()

        val capturing = mutableStateOf(true)
        val file = jpeg()
        compose.runOnIdle {
            // The saved-image callback is called by hand with a real file: it must pass the file
            // to the view model and reset the capturing flag.
            CaptureCallback(OnCapturedFileRef(vm), file, capturing) {}
                .onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(file)))
        }
        val draft = awaitDraft().activeDraft!!
        assertFalse(capturing.value)
        // Corners that differ from defaultCorners() show that the draft carries corners from
        // analysis of the file.
        assertNotEquals(defaultCorners(), draft.corners)
        compose.onNodeWithText("调整边界").assertIsDisplayed()
        compose.onNodeWithContentDescription("裁剪区域").assertIsDisplayed()
    }

    @Test
    fun deniedCameraLeavesAlbumImportUsable() {
        open()
        compose.onNodeWithText("需要相机权限才能拍摄，也可以从相册导入").assertIsDisplayed()
        compose.onNodeWithContentDescription("从相册导入").performClick()
        val activity = shadowOf(compose.activity)
        // Pulls started activities until an OPEN_DOCUMENT request appears, skipping any other
        // request started first; if none is found, first() throws.
        val picker = generateSequence { activity.nextStartedActivityForResult }
            .first { it.intent.action == Intent.ACTION_OPEN_DOCUMENT }
        activity.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpeg())))
        awaitDraft()
        compose.onNodeWithText("确认裁剪").assertIsDisplayed()
    }

    @Test
    fun cropDragConfirmCrossedHandlesRetakeAndBack() {
        open()
        vm.onCapturedFile(jpeg())
        val before = awaitDraft().activeDraft!!.corners
        dragCorner(0, Offset(0.05f, 0.05f))
        val dragged = vm.state.value.activeDraft!!.corners
        // Dragging corner 0 toward (0.05, 0.05) must move it both left and up, and the confirmed
        // front side keeps exactly those corners.
        assertTrue(dragged[0].x < before[0].x && dragged[0].y < before[0].y)
        compose.onNodeWithText("确认裁剪").performClick()
        val front = await { it.activeDraft == null && !it.analyzing }
        assertEquals(dragged, front.front!!.corners)
        assertEquals(ScanScreen.CAPTURE, front.screen)
        assertEquals(DocumentSide.BACK, front.activeSide)

        vm.onCapturedFile(jpeg())
        awaitDraft()
        // Pulling the first corner to (0.98, 0.98) pushes it past the other corners, so confirming
        // fails with the crossed-boundary message and no side is stored.
        dragCorner(0, Offset(0.98f, 0.98f))
        compose.onNodeWithText("确认裁剪").performClick()
        assertEquals("文档四角顺序错误或边界发生交叉", await { it.message != null && !it.analyzing }.message)

        // Retake and back both leave the crop screen for capture and drop the draft; the second
        // capture is taken only to test back.
        compose.onNodeWithText("重拍").performClick()
        assertEquals(null, await { it.screen == ScanScreen.CAPTURE }.activeDraft)
        vm.onCapturedFile(jpeg())
        awaitDraft()
        compose.onNodeWithContentDescription("返回").performClick()
        assertEquals(null, await { it.screen == ScanScreen.CAPTURE }.activeDraft)
    }
}
