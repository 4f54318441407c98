/*
 * Launches the real ScannerActivity under Robolectric and drives it through taps on the screen and
 * direct ScannerViewModel calls, checking the screen it reaches and what is stored. Three rules
 * run in order: the ComponentActivity registration, then a fresh workspace repository, then the
 * activity launch, so each test starts with empty workspace data. Most tests first pass the
 * consent panel with agree(), then wait for state changes with await, which pumps the main looper
 * and Compose until a condition holds. capture() and writePhoto() stand in for the camera by
 * writing a synthetic JPEG and handing it to the same callback a real shutter would trigger.
 */
package com.gallabex.fuyin.scanner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.gallabex.fuyin.scanner.model.ScanScreen
import com.gallabex.fuyin.scanner.model.WorkspaceTab
import com.gallabex.fuyin.scanner.pro.security.LocalAppLock
import com.gallabex.fuyin.scanner.studio.MaterialTool
import com.gallabex.fuyin.scanner.ui.screens.CaptureCallback
import com.gallabex.fuyin.scanner.workspace.WorkspaceRepositoryProvider
import com.gallabex.fuyin.scanner.workspace.model.MaterialKind
import com.gallabex.fuyin.scanner.workspace.model.ProjectStatus
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The app as it starts: ScannerActivity, its consent gate and ScannerApp's routes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowPdfDocument::class])
class ScannerActivityTest {
    /**
     * Lowest order, so this rule wraps the others and registers its activity before the reset and
     * the launch.
     */
    @get:Rule(order = 0) val register = RegisterComponentActivity()
    // The activity's view models open the workspace as it starts, before any @Before runs.
    @get:Rule(order = 1) val freshWorkspace = TestRule { base, _ ->
        object : Statement() {
            // The reset happens before base.evaluate, which is inside the order-2 rule, so it
            // comes before ScannerActivity is created.
            override fun evaluate() {
                resetWorkspaceRepository()
                base.evaluate()
            }
        }
    }
    /**
     * Highest order, so this rule is innermost and launches ScannerActivity only after the
     * repository reset.
     */
    @get:Rule(order = 2) val rule = createAndroidComposeRule<ScannerActivity>()

    /**
     * These are getters, not stored values, so after scenario.recreate() they resolve against the
     * current activity rather than the one first launched.
     */
    private val app get() = rule.activity.application
    private val viewModel get() = ViewModelProvider(rule.activity)[ScannerViewModel::class.java]
    /**
     * Reads the consent preferences file directly, so the tests can check what was saved and clear
     * it.
     */
    private val privacy get() = app.getSharedPreferences("privacy_preferences", Context.MODE_PRIVATE)

    @Before
    fun grantCamera() {
        // @Before runs inside the rules, so the activity is already running when the camera
        // permission is granted. Only permission checks made later see the grant.
        shadowOf(rule.activity.application).grantPermissions(android.Manifest.permission.CAMERA)
    }

    /**
     * useUnmergedTree finds text inside buttons and other merged nodes, whose merged semantics
     * would otherwise hide the separate Text node.
     */
    private fun text(value: String) = rule.onNodeWithText(value, useUnmergedTree = true)

    /**
     * Each round drains the main looper, waits for Compose to be idle, then checks the condition.
     * After 1000 failed rounds with a 10 ms sleep each, so at least 10 s of sleep, it fails and
     * reports the current screen and message.
     */
    private fun await(condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            rule.waitForIdle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("never held; screen ${viewModel.state.value.screen}, message ${viewModel.state.value.message}")
    }

    /** Agrees through the consent panel the first launch shows. */
    private fun agree() {
        text("同意").performClick()
        rule.waitForIdle()
    }

    private fun back() {
        // Back goes through the activity's dispatcher, so it reaches the same callbacks the app
        // registers for system back.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.waitForIdle()
    }

    @Test
    fun firstLaunchAsksForConsentAndKeepsTheAnswer() {
        // Fresh preferences mean the consent panel shows. After agreeing, the test expects version
        // 5 to be stored and the home screen to appear again after recreate without asking.
        text("隐私政策与用户协议").assertExists()
        agree()
        text("新建材料").assertExists()
        assertEquals(5, privacy.getInt("accepted_policy_version", 0))
        rule.activityRule.scenario.recreate()
        text("新建材料").assertExists()

        // commit() clears the preferences synchronously, so the recreated activity asks again.
        // Declining finishes the activity and leaves no accepted version stored.
        privacy.edit().clear().commit()
        rule.activityRule.scenario.recreate()
        text("不同意").performClick()
        assertTrue(rule.activity.isFinishing)
        assertEquals(0, privacy.getInt("accepted_policy_version", 0))
    }

    @Test
    fun legalPagesOpenFromTheConsentPanelAndFromSettings() {
        // Each legal link replaces the consent panel, and back brings the panel back, so consent
        // is still pending until agree().
        text("用户协议").performClick()
        rule.waitForIdle()
        text("隐私政策与用户协议").assertDoesNotExist()
        back()
        text("隐私政策").performClick()
        rule.waitForIdle()
        text("隐私政策与用户协议").assertDoesNotExist()
        back()
        text("隐私政策与用户协议").assertExists()
        agree()

        viewModel.openSettings()
        rule.waitForIdle()
        text("隐私政策").performClick()
        // Opening the privacy policy from settings goes to the LEGAL route with the asset path
        // json/yinsi.html, and back returns to SETTINGS.
        await { viewModel.state.value.screen == ScanScreen.LEGAL }
        assertEquals("json/yinsi.html", viewModel.state.value.legalAsset)
        back()
        assertEquals(ScanScreen.SETTINGS, viewModel.state.value.screen)
    }

    @Test
    fun everyRoutedScreenOpensAndBackReturns() {
        agree()
        val vm = viewModel
        // Opens a screen, waits for it, presses back, then waits for the expected origin. This
        // checks both the route and where back leads.
        fun opensAndReturns(open: () -> Unit, screen: ScanScreen, from: ScanScreen) {
            open()
            await { vm.state.value.screen == screen }
            back()
            await { vm.state.value.screen == from }
        }
        opensAndReturns({ vm.selectWorkspaceTab(WorkspaceTab.PROJECTS) }, ScanScreen.PROJECTS, ScanScreen.HOME)
        opensAndReturns({ vm.selectWorkspaceTab(WorkspaceTab.TEMPLATES) }, ScanScreen.TEMPLATES, ScanScreen.HOME)
        opensAndReturns(vm::openProTools, ScanScreen.PRO_TOOLS, ScanScreen.HOME)
        vm.openSettings()
        await { vm.state.value.screen == ScanScreen.SETTINGS }
        // Every settings subpage, including a legal page opened directly by file name, must return
        // to SETTINGS. Then back from settings goes HOME.
        listOf(
            vm::openExportHistory to ScanScreen.EXPORT_HISTORY,
            vm::openSecurityCenter to ScanScreen.SECURITY_CENTER,
            vm::openHelpCenter to ScanScreen.HELP_CENTER,
            vm::openFeedback to ScanScreen.FEEDBACK,
            { vm.openLegal("用户协议", "xieyi.html") } to ScanScreen.LEGAL,
        ).forEach { (open, screen) -> opensAndReturns(open, screen, ScanScreen.SETTINGS) }
        back()
        await { vm.state.value.screen == ScanScreen.HOME }

        // Walks the multi-page flow: capture, crop, back to capture, import a second page, confirm
        // the crop, reach the organizer, then retake and return.
        vm.createProject(MaterialKind.MULTI_PAGE)
        await { vm.state.value.screen == ScanScreen.CAPTURE }
        val projectId = vm.state.value.activeProjectId!!
        capture(vm, "page")
        await { vm.state.value.screen == ScanScreen.CROP && !vm.state.value.analyzing }
        back()
        await { vm.state.value.screen == ScanScreen.CAPTURE }
        // apply writes the JPEG before Uri.fromFile is used, so the import reads a real file.
        vm.onImportedUri(Uri.fromFile(File(app.cacheDir, "captures/page2.jpg").apply { writePhoto() }))
        await { vm.state.value.screen == ScanScreen.CROP && !vm.state.value.analyzing }
        vm.confirmCrop()
        await { vm.state.value.screen == ScanScreen.PAGE_ORGANIZER }
        text("补拍").performClick()
        await { vm.state.value.screen == ScanScreen.CAPTURE }
        back()
        await { vm.state.value.screen == ScanScreen.PAGE_ORGANIZER }
        vm.continueToLayout()
        await { vm.state.value.screen == ScanScreen.LAYOUT }
        back()
        // Back from layout asks for confirmation first, and cancelling keeps LAYOUT so the next
        // helper call starts from there.
        text("放弃本次排版？").assertExists()
        text("取消").performClick()
        opensAndReturns({ vm.openMaterialTool(MaterialTool.MIXED_COPY) }, ScanScreen.MATERIAL_TOOLS, ScanScreen.LAYOUT)
        ViewModelProvider(rule.activity)[com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel::class.java].selectProject(projectId)
        opensAndReturns({ vm.openProjectDetail(projectId) }, ScanScreen.PROJECT_DETAIL, ScanScreen.LAYOUT)
        // The completion button sits further down the success screen, so it is scrolled into view
        // before the click.
        vm.exportPdf()
        await { vm.state.value.screen == ScanScreen.EXPORT_SUCCESS }
        text("完成并返回首页").performScrollTo().performClick()
        await { vm.state.value.screen == ScanScreen.HOME }

        // One confirmation deletes the project from its detail, and home follows.
        vm.openProjectDetail(projectId)
        rule.mainClock.advanceTimeBy(10_000) // past the export's snackbar
        rule.onNodeWithContentDescription("项目菜单").performClick()
        text("删除项目").performClick()
        text("确认删除").performClick()
        // Waits for both the HOME screen and the project's removal from the repository, since the
        // two may not happen in the same frame.
        await { vm.state.value.screen == ScanScreen.HOME && WorkspaceRepositoryProvider.get(app).get(projectId) == null }
    }

    @Test
    fun aSetPinLocksAfterTheBackgroundTimeoutAndARotationKeepsTheAppOpen() {
        agree()
        // recreate() stands in for a rotation. With a PIN set, the app must still show home
        // afterwards, not the lock screen.
        LocalAppLock(app).setPin("246810")
        rule.activityRule.scenario.recreate()
        text("新建材料").assertExists()
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        // The activity is held in CREATED while 30 s of looper time passes. The test expects this
        // to exceed the lock's background timeout, so resuming shows the unlock screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        text("验证应用锁").assertExists()
        // hasSetTextAction matches the PIN field, which the test assumes is the only editable node
        // on the lock screen.
        rule.onNode(hasSetTextAction()).performTextInput("246810")
        text("解锁").performClick()
        rule.waitForIdle()
        text("新建材料").assertExists()
    }

    @Test
    fun aWholeIdCardCopyIsSavedWhereTheUserChose() {
        agree()
        val vm = viewModel
        text("新建材料").performClick()
        text("身份证正反面").performClick()
        await { vm.state.value.screen == ScanScreen.CAPTURE }
        // side takes the values 0 and 1, giving the files side0.jpg and side1.jpg. Each pass waits
        // for a draft, confirms the crop, and waits for the draft to clear.
        repeat(2) { side ->
            capture(vm, "side$side")
            await { vm.state.value.activeDraft != null && !vm.state.value.analyzing }
            text("确认裁剪").performClick()
            await { vm.state.value.activeDraft == null && !vm.state.value.analyzing }
        }
        await { vm.state.value.screen == ScanScreen.LAYOUT }
        text("保存 PDF").performClick()
        await { vm.state.value.screen == ScanScreen.EXPORT_SUCCESS }

        // The "导出成功" snackbar covers the buttons until it goes.
        rule.mainClock.advanceTimeBy(10_000)
        await { vm.state.value.message == null }
        val target = File(app.cacheDir, "chosen.pdf")
        // Robolectric's shadow records the ACTION_CREATE_DOCUMENT request. receiveResult then
        // returns RESULT_OK with the target Uri, as a document picker would.
        shadowOf(rule.activity).apply {
            rule.onNodeWithText("保存到设备").performScrollTo().performClick()
            val request = nextStartedActivityForResult
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
            receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        }
        await { vm.state.value.exportedSavedUri != null }
        // The saved copy must match the exported file byte for byte.
        assertArrayEquals(File(vm.state.value.exportedPath!!).readBytes(), target.readBytes())
        val repository = WorkspaceRepositoryProvider.get(app)
        // Recording the saved Uri may finish later, so the test polls until the single export
        // record holds the target's Uri string.
        await { repository.requireProject(vm.state.value.activeProjectId!!).exports.singleOrNull()?.savedUri == Uri.fromFile(target).toString() }
        assertEquals(ProjectStatus.EXPORTED, repository.requireProject(vm.state.value.activeProjectId!!).status)
    }

    /** What the camera's saved-file callback hands on, as the shutter would. */
    private fun capture(vm: ScannerViewModel, name: String) {
        val photo = File(app.cacheDir, "captures/$name.jpg").apply { writePhoto() }
        // Runs on the UI thread and calls onImageSaved directly, so no camera is used. The file is
        // handed on as if it had just been captured.
        rule.runOnUiThread {
            CaptureCallback(vm::onCapturedFile, photo, androidx.compose.runtime.mutableStateOf(true)) { vm.notify(it) }
                .onImageSaved(androidx.camera.core.ImageCapture.OutputFileResults(Uri.fromFile(photo)))
        }
    }

    /**
     * mkdirs creates the captures folder. The 1200×900 image is white with a dark gray rectangle
     * from (180, 180) to (1020, 720), which leaves a 180 px white margin on every side. It is
     * saved as a JPEG at quality 90.
     */
    private fun File.writePhoto() {
        parentFile!!.mkdirs()
        val bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawRect(180f, 180f, 1020f, 720f, Paint().apply { color = Color.DKGRAY })
        }
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
}
