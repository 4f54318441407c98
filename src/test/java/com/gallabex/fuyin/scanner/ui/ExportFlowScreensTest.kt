/*
 * Robolectric UI tests that drive the export flow: organising imported pages, the layout panel,
 * PNG and PDF export, and the save, share, print, finish and cache-clearing actions on the success
 * screen. Each test builds a fresh ScannerViewModel and creates a project with newProject, which
 * runs generated photos through capture and crop. It then hosts the real screens with setContent,
 * wired to view-model methods and the UI action classes. Clicks go through the compose rule, and
 * asserts read vm.state directly, using await to poll state until a predicate holds for anything
 * asynchronous. Picker, save and share intents are answered through the shadow activity, and print
 * calls are captured by the PrintJobs shadow.
 */
package com.gallabex.fuyin.scanner.ui

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.gallabex.fuyin.scanner.RegisterComponentActivity
import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.awaitState
import com.gallabex.fuyin.scanner.ShadowPdfDocument
import com.gallabex.fuyin.scanner.model.ColorMode
import com.gallabex.fuyin.scanner.print.FilePrintDocumentAdapter
import com.gallabex.fuyin.scanner.model.ExportFormat
import com.gallabex.fuyin.scanner.model.ExportQuality
import com.gallabex.fuyin.scanner.model.LayoutDirection
import com.gallabex.fuyin.scanner.model.PaperSize
import com.gallabex.fuyin.scanner.model.ScanMode
import com.gallabex.fuyin.scanner.model.ScanScreen
import com.gallabex.fuyin.scanner.model.ScanUiState
import com.gallabex.fuyin.scanner.resetWorkspaceRepository
import com.gallabex.fuyin.scanner.studio.MaterialTool
import com.gallabex.fuyin.scanner.ui.components.AppModalHost
import com.gallabex.fuyin.scanner.ui.components.AppModalState
import com.gallabex.fuyin.scanner.ui.screens.ExportSuccessScreen
import com.gallabex.fuyin.scanner.ui.screens.LayoutScreen
import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel
import com.gallabex.fuyin.scanner.workspace.model.MaterialKind
import com.gallabex.fuyin.scanner.workspace.ui.OrganizerPageQuality
import com.gallabex.fuyin.scanner.workspace.ui.OrganizerScreenState
import com.gallabex.fuyin.scanner.workspace.ui.PageOrganizerItem
import com.gallabex.fuyin.scanner.workspace.ui.PageOrganizerScreen
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowPdfDocument::class, ExportFlowScreensTest.PrintJobs::class])
class ExportFlowScreensTest {
    /** Robolectric has no print service: this records the jobs handed to PrintManager. */
    @Implements(PrintManager::class)
    class PrintJobs {
        /**
         * Lives in the companion so the test can read what the shadow instance recorded;
         * savesSharesPrintsClearsAndGoesHome expects exactly one entry through single().
         */
        companion object { val jobs = mutableListOf<Triple<String, PrintDocumentAdapter, PrintAttributes?>>() }

        @Implementation
        fun print(name: String, adapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
            jobs += Triple(name, adapter, attributes)
            // No real PrintJob exists under the shadow, so callers of print always get null here.
            return null
        }
    }

    /**
     * Order 0 makes this the outer rule, so it is applied before the compose rule at order 1
     * launches its ComponentActivity.
     */
    @get:Rule(order = 0) val register = RegisterComponentActivity()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var vm: ScannerViewModel
    /**
     * Shared between the hosted AppModalHost and the asserts: dismiss and confirm reset it to
     * null, and the export test checks that back leaves it null.
     */
    private val modal = mutableStateOf<AppModalState?>(null)
    /**
     * Incremented on every photo() call so each capture gets its own file name under
     * cacheDir/captures.
     */
    private var imageCount = 0

    @Before
    fun setUp() {
        // Runs before the view model is built, so each test starts from the state the reset
        // leaves.
        resetWorkspaceRepository()
        vm = ScannerViewModel(app)
    }

    private fun await(condition: (ScanUiState) -> Boolean) = vm.awaitState(condition)

    /**
     * With the default 1200x900 size the dark rectangle spans x 180..1020 and y 180..720 on white,
     * which gives crop analysis a card-like shape to find.
     */
    private fun photo(width: Int = 1200, height: Int = 900): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawRect(width * 0.15f, height * 0.2f, width * 0.85f, height * 0.8f, Paint().apply { color = Color.DKGRAY })
        }
        return File(app.cacheDir, "captures/photo_${imageCount++}.jpg").apply {
            parentFile!!.mkdirs()
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
    }

    /**
     * Waits until the project id is set and loading has ended. Then, for each requested side, it
     * captures a photo, waits for the analysed draft, confirms the crop and waits for the draft to
     * clear. With sides = 0 no photo is captured, which the organiser test needs because it
     * imports pages instead.
     */
    private fun newProject(kind: MaterialKind, sides: Int = 0): String {
        vm.createProject(kind)
        // The !! holds because the predicate only passes once activeProjectId is non-null.
        val id = await { it.activeProjectId != null && !it.workspaceLoading }.activeProjectId!!
        repeat(sides) {
            vm.onCapturedFile(photo())
            await { it.activeDraft != null && !it.analyzing }
            vm.confirmCrop()
            await { it.activeDraft == null && !it.analyzing }
        }
        return id
    }

    /**
     * Renders the success screen once state reaches EXPORT_SUCCESS and the layout screen for every
     * other screen. The !! calls assume exportedPath and exportedFormat are set by then. Because
     * only EXPORT_SUCCESS is checked, the layout stays on screen after a material tool is opened,
     * which the back-press step in the layout test depends on.
     */
    private fun setLayoutContent() = rule.setContent {
        val state = vm.state.collectAsState()
        val s = state.value
        if (s.screen == ScanScreen.EXPORT_SUCCESS) {
            ExportSuccessScreen(File(s.exportedPath!!).name, {}, {}, {}, {}, {}, s.exportedFormat!!)
        } else LayoutScreen(
            s.front?.corrected, s.back?.corrected, s.mode, s.colorMode, s.layoutDirection, s.watermarkText, s.watermarkOpacity,
            s.repeatWatermark, s.recipient, s.purpose, s.outputFileName, s.paperSize, s.exportQuality, s.exporting,
            onBack = DiscardOrNotifyAction(vm, state, modal),
            onColorModeChange = vm::setColorMode,
            onLayoutDirectionChange = vm::setLayoutDirection,
            onWatermarkChange = vm::setWatermarkText,
            onWatermarkOpacityChange = vm::setWatermarkOpacity,
            onRepeatWatermarkChange = vm::setRepeatWatermark,
            onRecipientChange = vm::setRecipient,
            onPurposeChange = vm::setPurpose,
            onOutputFileNameChange = vm::setOutputFileName,
            onPaperSizeChange = vm::setPaperSize,
            onExportQualityChange = vm::setExportQuality,
            onReplace = vm::replaceSide,
            onExportPdf = vm::exportPdf,
            onExportImage = vm::exportImage,
            onOpenMaterialTool = { vm.openMaterialTool(it) },
        )
        // Any confirm closes the modal, but only the id "discard_project" also sends the view
        // model home.
        AppModalHost(modal.value, { modal.value = null }, { id -> if (id == "discard_project") vm.goHome(); modal.value = null })
    }

    /**
     * Every page card has its own action buttons sharing one content description, so the index
     * picks the card: pageAction(label, 2) acts on the third card.
     */
    private fun pageAction(label: String, card: Int) =
        rule.onAllNodesWithContentDescription(label)[card].performScrollTo().performClick()

    /** A chip in a sideways-scrolling row: the row is scrolled into view first. */
    private fun chip(label: String) {
        rule.onNode(hasAnyChild(hasText(label))).performScrollTo()
        rule.onNodeWithText(label).performClick()
    }

    /**
     * Matches the editable node that also carries the label text and scrolls it into view before
     * the caller types or clears.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo()

    @Test
    fun organisesImportedPagesAndContinuesToLayout() {
        newProject(MaterialKind.MULTI_PAGE)
        rule.setContent {
            val state = vm.state.collectAsState()
            val importer = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { vm.onImportedUris(it) }
            // Every page is reported with GOOD quality and a fixed status text, so the test
            // exercises only the organiser actions and not the quality display.
            PageOrganizerScreen(
                pages = state.value.pages.mapIndexed { i, page ->
                    PageOrganizerItem(page.id, i + 1, page.corrected, OrganizerPageQuality.GOOD, "清晰度检查完成", i == state.value.selectedPageIndex, page.rotationDegrees, page.label)
                },
                state = if (state.value.importing) OrganizerScreenState.Processing() else OrganizerScreenState.Ready,
                onBack = vm::navigateBack,
                onExpand = SelectPageAction(vm, state),
                onRotate = RotatePageRightAction(state, vm),
                onRotateLeft = RotatePageLeftAction(state, vm),
                onDuplicate = { id -> vm.duplicatePage(state.value.pages.indexOfFirst { it.id == id }) },
                onMoveUp = MovePageBackAction(state, vm),
                onMoveDown = MovePageForwardAction(state, vm),
                onDelete = DeletePageModal(modal),
                onContinue = vm::continueToLayout,
                onAddPage = vm::addPage,
                onRetry = vm::retryProcessing,
                onAddBatch = BatchImportFirstAction(importer),
            )
            // The confirmed modal id carries the page id after ':'; a page that is no longer found
            // gives -1, which takeIf turns into no deletion.
            AppModalHost(modal.value, { modal.value = null }, { id ->
                state.value.pages.indexOfFirst { it.id == id.substringAfter(':') }.takeIf { it >= 0 }?.let(vm::deletePage)
                modal.value = null
            })
        }
        // The import button starts the OpenMultipleDocuments contract, so the next started
        // activity is an ACTION_OPEN_DOCUMENT picker, checked below.
        rule.onNodeWithText("从相册导入").performClick()
        val picker = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val uris = List(3) { Uri.fromFile(photo(300, 200)) }
        // Several picked documents come back as ClipData items rather than a single data Uri: one
        // raw Uri item plus two added items gives three files.
        val picked = ClipData.newRawUri(null, uris[0]).apply { addItem(ClipData.Item(uris[1])); addItem(ClipData.Item(uris[2])) }
        shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply { clipData = picked })
        // Waiting for importing to clear as well as for three pages makes the a, b, c order the
        // final import order.
        val (a, b, c) = await { it.pages.size == 3 && !it.importing }.pages.map { it.id }

        pageAction("向左旋转", 0)
        // Rotating left from 0 is expected to give 270, and rotating right then returns it to 0.
        await { it.pages[0].rotationDegrees == 270 }
        pageAction("向右旋转", 0)
        await { it.pages[0].rotationDegrees == 0 }
        // Moving the first card down swaps it with the second: [a, b, c] becomes [b, a, c]. Moving
        // the third card (c) up then gives [b, c, a].
        pageAction("下移", 0)
        assertEquals(listOf(b, a, c), vm.state.value.pages.map { it.id })
        pageAction("上移", 2)
        assertEquals(listOf(b, c, a), vm.state.value.pages.map { it.id })
        // Tapping the card labelled page 2 selects index 1, since selectedPageIndex is zero-based.
        rule.onNodeWithText("第 2 页").performClick()
        assertEquals(1, vm.state.value.selectedPageIndex)
        pageAction("复制此页", 0)
        assertEquals(4, vm.state.value.pages.size)

        // The first delete is cancelled and must leave all 4 pages; the second is confirmed
        // through the same modal.
        pageAction("删除此页", 0)
        rule.onNodeWithText("删除这一页？", useUnmergedTree = true).assertExists()
        rule.onNodeWithText("取消", useUnmergedTree = true).performClick()
        assertEquals(4, vm.state.value.pages.size)
        pageAction("删除此页", 0)
        rule.onNodeWithText("删除页面", useUnmergedTree = true).performClick()
        // After the duplicate the list holds 4 pages ending in c, a; deleting the first card
        // leaves 3, and only the tail after the first page is compared.
        assertEquals(listOf(c, a), vm.state.value.pages.drop(1).map { it.id })
        // Labels are renumbered after the delete, so three pages read page 1 to page 3 whatever
        // their original labels were.
        assertEquals(listOf("第 1 页", "第 2 页", "第 3 页"), vm.state.value.pages.map { it.label })

        rule.onNodeWithText("进入排版").performClick()
        assertEquals(ScanScreen.LAYOUT, vm.state.value.screen)
    }

    @Test
    fun layoutSettingsFollowThePanelAndBackAsksBeforeLeaving() {
        // An ID card copy with both sides captured goes straight to the layout screen, which the
        // next assert checks.
        newProject(MaterialKind.ID_CARD_COPY, sides = 2)
        assertEquals(ScanScreen.LAYOUT, vm.state.value.screen)
        setLayoutContent()
        chip("灰度")
        rule.onNodeWithText("左右排列").performScrollTo().performClick()
        // With the watermark text empty the opacity slider is disabled; typing text enables it
        // again.
        field("水印文字").performTextClearance()
        rule.onNodeWithContentDescription("水印强度").assertIsNotEnabled()
        field("水印文字").performTextInput("仅供报名使用")
        rule.onNodeWithContentDescription("水印强度").assertIsEnabled()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.3f) }
        // The two cards of the preview carry the watermark six times each while it repeats.
        assertEquals(13, rule.onAllNodesWithText("仅供报名使用", useUnmergedTree = true).fetchSemanticsNodes().size)
        rule.onNodeWithText("重复平铺水印").performScrollTo().performClick()
        // Switching repeat off drops the count from 13 to 3, so ten tiles go: five per card.
        assertEquals(3, rule.onAllNodesWithText("仅供报名使用", useUnmergedTree = true).fetchSemanticsNodes().size)
        field("用于 / 接收单位").performTextInput("某公司")
        field("证明用途").performTextInput("报名")
        field("保存文件名").performTextInput("身份证")
        // This chip maps to ExportQuality.STANDARD, which the combined assert below checks
        // together with the colour mode and direction.
        chip("标准 · 200 dpi")
        val s = vm.state.value
        assertEquals(listOf(ColorMode.GRAYSCALE, LayoutDirection.HORIZONTAL, ExportQuality.STANDARD), listOf(s.colorMode, s.layoutDirection, s.exportQuality))
        assertEquals(listOf("仅供报名使用", "某公司", "报名", "身份证"), listOf(s.watermarkText, s.recipient, s.purpose, s.outputFileName))
        assertEquals(0.3f, s.watermarkOpacity, 0.001f)
        // Repeat was on before the toggle, as the count of 13 showed, so one click leaves it
        // false.
        assertFalse(s.repeatWatermark)

        // The mode is switched on the view model directly; the A5 paper chip and its adaptive-page
        // label are then checked in that mode.
        vm.setMode(ScanMode.MULTI_PAGE_DOCUMENT)
        chip("A5")
        assertEquals(PaperSize.A5, vm.state.value.paperSize)
        rule.onNodeWithText("A5 · 自适应页面").assertExists()

        // Opening the tool changes state.screen, but setLayoutContent still shows the layout, so
        // the back button below belongs to the layout screen.
        rule.onNodeWithText(MaterialTool.PAGE_CHECK.title).performScrollTo().performClick()
        assertEquals(ScanScreen.MATERIAL_TOOLS to MaterialTool.PAGE_CHECK, vm.state.value.let { it.screen to it.materialTool })
        rule.onNodeWithContentDescription("返回").performClick()
        rule.onNodeWithText("放弃并返回", useUnmergedTree = true).performClick()
        assertEquals(ScanScreen.HOME, vm.state.value.screen)
    }

    @Test
    fun exportsImageAndPdfFromTheLayout() {
        val projectId = newProject(MaterialKind.ID_CARD_COPY, sides = 2)
        setLayoutContent()
        rule.onNodeWithText("保存图片").performClick()
        // The image export produces PNG, and the success screen hides its print button for that
        // format.
        val png = await { it.screen == ScanScreen.EXPORT_SUCCESS }
        assertEquals(ExportFormat.PNG, png.exportedFormat)
        rule.onNodeWithText("文件已生成").assertExists()
        rule.onNodeWithText("打印").assertDoesNotExist()

        // Leaving and resuming the project returns to the layout with the same two sides, ready
        // for the PDF export.
        vm.goHome()
        vm.resumeProject(projectId)
        await { it.screen == ScanScreen.LAYOUT && !it.workspaceLoading }
        // Holding the archive lock keeps the export running while back is pressed.
        assertTrue(vm.pagePersistenceMutex.tryLock())
        rule.onNodeWithText("保存 PDF").performClick()
        rule.onNodeWithContentDescription("返回").performClick()
        // While an export is running, back only posts this message and opens no discard modal, so
        // modal.value stays null.
        assertEquals("正在生成文件，请稍候", vm.state.value.message)
        assertEquals(null, modal.value)
        // Releasing the lock lets the blocked PDF export finish and move to the success screen.
        vm.pagePersistenceMutex.unlock()
        val pdf = await { it.screen == ScanScreen.EXPORT_SUCCESS }
        assertEquals(ExportFormat.PDF, pdf.exportedFormat)
        // The first five bytes must be the PDF header, so the file is a PDF whatever its name
        // says.
        assertEquals("%PDF-", File(pdf.exportedPath!!).readBytes().decodeToString(0, 5))
        rule.onNodeWithText("打印").assertExists()
    }

    @Test
    fun savesSharesPrintsClearsAndGoesHome() {
        // A single-document project with one side is exported straight through the view model,
        // with no layout UI shown.
        newProject(MaterialKind.SINGLE_DOCUMENT, sides = 1)
        vm.exportPdf()
        val file = File(await { it.screen == ScanScreen.EXPORT_SUCCESS }.exportedPath!!)
        // Passed to handleSavedUri together with the view model and snackbar so the save result
        // can be handled once a Uri comes back.
        val workspace = WorkspaceViewModel(app)
        rule.setContent {
            val state = vm.state.collectAsState()
            val context = LocalContext.current
            val scope = rememberCoroutineScope()
            val snackbar = remember { SnackbarHostState() }
            // These states hold the file, id and mark chosen before the save launcher starts, so
            // the result callback still has them after the round trip through the document picker.
            val pendingFile = remember { mutableStateOf<File?>(null) }
            val pendingId = remember { mutableStateOf<String?>(null) }
            val pendingMark = remember { mutableStateOf(false) }
            val saver = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
                handleSavedUri(scope, pendingFile, pendingId, pendingMark, context, vm, snackbar, workspace, uri)
            }
            ExportSuccessScreen(
                file.name,
                SaveFileAction(file, vm, saver, saver, saver, saver, saver, pendingFile, pendingId, pendingMark),
                ShareExportAction(context, file, vm),
                PrintPdfAction(file, context, vm),
                { vm.clearTemporaryFiles(deletedFiles = false) },
                vm::goHome,
                state.value.exportedFormat ?: ExportFormat.PDF,
                !state.value.exportedSavedUri.isNullOrBlank(),
            )
        }
        rule.onNodeWithText("保存到设备").performClick()
        val create = shadowOf(rule.activity).nextStartedActivityForResult.intent
        // The create-document request must use the PDF MIME type and suggest the exported file's
        // name as its title.
        assertEquals(listOf(Intent.ACTION_CREATE_DOCUMENT, "application/pdf", file.name), listOf(create.action, create.type, create.getStringExtra(Intent.EXTRA_TITLE)))
        val target = File(app.filesDir, "chosen.pdf")
        shadowOf(rule.activity).receiveResult(create, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        // Waiting on exportedSavedUri makes sure the copy has finished before the bytes are
        // compared and before the screen is checked for its saved state.
        await { it.exportedSavedUri == Uri.fromFile(target).toString() }
        assertArrayEquals(file.readBytes(), target.readBytes())
        rule.onNodeWithText("已保存到设备").assertExists()
        rule.onNodeWithText("再保存一份").assertExists()

        rule.onNodeWithText("分享").performClick()
        val chooser = shadowOf(app).nextStartedActivity
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the file itself
        // travels as a content Uri in EXTRA_STREAM.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "application/pdf"), listOf(chooser.action, send.action, send.type))
        assertEquals("com.gallabex.fuyin.scanner.files", stream.authority)
        // Reading the shared Uri back through the content resolver must give the exported bytes,
        // so the Uri resolves to the same file.
        assertArrayEquals(file.readBytes(), app.contentResolver.openInputStream(stream)!!.use { it.readBytes() })

        rule.onNodeWithText("打印").performScrollTo().performClick()
        val job = PrintJobs.jobs.single()
        // The job name and A4 media size are checked on the recorded attributes; job.third is
        // non-null because the action passes attributes.
        assertEquals(listOf("材料复印件", PrintAttributes.MediaSize.ISO_A4), listOf(job.first, job.third!!.mediaSize))
        assertTrue(job.second is FilePrintDocumentAdapter)
        // An image is refused before it reaches the print service.
        PrintPdfAction(photo(), app, vm)()
        assertEquals("请导出 PDF 后再打印，才能保证实际尺寸", vm.state.value.message)

        // Finishing returns to HOME; the cache-clearing button and its confirmation are then
        // driven on whatever the host shows next.
        rule.onNodeWithText("完成并返回首页").performScrollTo().performClick()
        assertEquals(ScanScreen.HOME, vm.state.value.screen)
        rule.onNodeWithText("清理临时缓存").performScrollTo().performClick()
        rule.onNodeWithText("确认清理", useUnmergedTree = true).performClick()
        await { it.message == "临时文件已清理" }
        // After clearing, the captures folder is either gone (null) or empty, so both count as
        // success.
        assertTrue(File(app.cacheDir, "captures").listFiles().isNullOrEmpty())
    }
}
