/*
 * Tests ScannerViewModel on its own, with no activity, against a workspace repository reset before
 * each test. photo() writes synthetic JPEGs into the cache's captures folder. newProject and
 * captureAndConfirm chain the create, capture, crop and confirm calls, waiting on ScanUiState
 * through awaitState after each step. Assertions check both the emitted state and what the
 * repository has stored: pages, files, layout fields and export records. awaitRepository reuses
 * the same wait to poll a repository condition, because the repository may be written after the
 * state changes.
 */
package com.gallabex.fuyin.scanner

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.test.core.app.ApplicationProvider
import com.gallabex.fuyin.scanner.model.DocumentSide
import com.gallabex.fuyin.scanner.model.ScanScreen
import com.gallabex.fuyin.scanner.model.ScanUiState
import com.gallabex.fuyin.scanner.model.defaultCorners
import com.gallabex.fuyin.scanner.workspace.WorkspaceRepositoryProvider
import com.gallabex.fuyin.scanner.workspace.model.MaterialKind
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowPdfDocument::class])
class ScannerViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var vm: ScannerViewModel
    /**
     * A getter, so every read fetches the repository from WorkspaceRepositoryProvider again after
     * the reset.
     */
    private val repository get() = WorkspaceRepositoryProvider.get(app)
    /**
     * Post-incremented into each file name, so photos are named photo_0, photo_1 and so on, and
     * none overwrites another.
     */
    private var imageCount = 0

    @Before
    fun setUp() {
        // The reset runs before the view model is built, so the view model starts against empty
        // workspace data.
        resetWorkspaceRepository()
        vm = ScannerViewModel(app)
    }

    private fun await(condition: (ScanUiState) -> Boolean) = vm.awaitState(condition)

    /**
     * The condition ignores the state it is given. The call only reuses awaitState's waiting to
     * check the repository.
     */
    private fun awaitRepository(condition: () -> Boolean) = await { condition() }

    /** A dark card on a white sheet, saved as a JPEG the way the camera saves one. */
    private fun photo(width: Int = 1200, height: Int = 900, shade: Int = Color.DKGRAY): File {
        // The rectangle covers 15% to 85% of the width and 20% to 80% of the height. For the
        // default 1200×900 image that is (180, 180) to (1020, 720).
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawRect(width * 0.15f, height * 0.2f, width * 0.85f, height * 0.8f, Paint().apply { color = shade })
        }
        return File(app.cacheDir, "captures/photo_${imageCount++}.jpg").apply {
            parentFile!!.mkdirs()
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
    }

    private fun newProject(kind: MaterialKind): String {
        vm.createProject(kind)
        // Waits until an active project id exists and loading has finished, then returns that id.
        return await { it.activeProjectId != null && !it.workspaceLoading }.activeProjectId!!
    }

    private fun captureAndConfirm(shade: Int = Color.DKGRAY): ScanUiState {
        vm.onCapturedFile(photo(shade = shade))
        await { it.activeDraft != null && !it.analyzing }
        vm.confirmCrop()
        return await { it.activeDraft == null && !it.analyzing }
    }

    @Test
    fun createsAProjectAndResumesItsDraft() {
        val projectId = newProject(MaterialKind.ID_CARD_COPY)
        assertEquals(ScanScreen.CAPTURE, vm.state.value.screen)
        // Storing one page straight into the repository makes the project look front-done, so
        // resuming it is expected to ask for the BACK side.
        val page = repository.savePageBitmap(projectId, Bitmap.createBitmap(700, 450, Bitmap.Config.ARGB_8888))

        vm.goHome()
        vm.resumeProject(projectId)
        val resumed = await { it.activeProjectId == projectId && !it.workspaceLoading }
        assertEquals(ScanScreen.CAPTURE, resumed.screen)
        assertEquals(DocumentSide.BACK, resumed.activeSide)

        // With the page's source file deleted, resuming reports a message about the missing file.
        repository.resolveStoredFile(page.sourcePath)!!.delete()
        vm.goHome()
        vm.resumeProject(projectId)
        assertEquals("人像面的图片文件已不存在", await { it.message != null }.message)
    }

    @Test
    fun capturedPhotoBecomesACropDraftWithCornersAndWarnings() {
        // At 400×300 the image triggers the low-resolution warning. The detected corners must also
        // differ from defaultCorners().
        vm.onCapturedFile(photo(400, 300))
        val draft = await { it.activeDraft != null && !it.analyzing && it.activeDraft!!.warnings.isNotEmpty() }
        assertEquals(ScanScreen.CROP, draft.screen)
        assertTrue(draft.activeDraft!!.warnings.contains("图片分辨率较低，打印时可能不够清晰"))
        assertNotEquals(defaultCorners(), draft.activeDraft!!.corners)
    }

    @Test
    fun importsOneImageOrAtMostTwelve() {
        vm.onImportedUri(Uri.fromFile(photo()))
        assertEquals(ScanScreen.CROP, await { it.activeDraft != null }.screen)

        val projectId = newProject(MaterialKind.MULTI_PAGE)
        // 13 URIs are imported, but only the first 12 are kept, both in state and in the
        // repository, with a message saying so.
        vm.onImportedUris(List(13) { Uri.fromFile(photo(300, 200)) })
        val imported = await { it.screen == ScanScreen.PAGE_ORGANIZER && !it.importing }
        assertEquals("一次最多导入 12 页，已保留前 12 页", imported.message)
        assertEquals(12, imported.pages.size)
        assertEquals(12, repository.requireProject(projectId).pages.size)
    }

    @Test
    fun confirmedCropIsStoredAndCrossedCornersAreRefused() {
        val projectId = newProject(MaterialKind.ID_CARD_COPY)
        val afterFront = captureAndConfirm()
        assertEquals(ScanScreen.CAPTURE, afterFront.screen)
        assertEquals(DocumentSide.BACK, afterFront.activeSide)
        awaitRepository { repository.requireProject(projectId).pages.size == 1 }
        val stored = repository.requireProject(projectId).pages.single()
        listOf(stored.sourcePath, stored.correctedPath!!, stored.thumbnailPath!!)
            .forEach { assertTrue(repository.resolveStoredFile(it)!!.isFile) }

        vm.onCapturedFile(photo())
        await { it.activeDraft != null && !it.analyzing }
        // The first corner, (0.7, 0.7), lies inside the quad the other three corners form, so the
        // corner order is invalid and confirming is refused with an error message.
        vm.updateDraftCorners(listOf(Offset(0.7f, 0.7f), Offset(0.9f, 0.1f), Offset(0.9f, 0.9f), Offset(0.1f, 0.9f)))
        vm.confirmCrop()
        assertEquals("文档四角顺序错误或边界发生交叉", await { it.message != null && !it.analyzing }.message)
    }

    @Test
    fun twoSidedCardTakesFrontAndBackAndReplacesOneSide() {
        val projectId = newProject(MaterialKind.BANK_CARD_COPY)
        captureAndConfirm()
        val both = captureAndConfirm()
        assertEquals(ScanScreen.LAYOUT, both.screen)
        val back = both.back!!

        vm.replaceSide(DocumentSide.FRONT)
        assertEquals(ScanScreen.CAPTURE, vm.state.value.screen)
        val replaced = captureAndConfirm(Color.BLACK)
        assertEquals(ScanScreen.LAYOUT, replaced.screen)
        assertNotSame(both.front, replaced.front)
        // Identity checks: replacing the front creates a new front object, while the back stays
        // the same instance, untouched.
        assertSame(back, replaced.back)
        awaitRepository { repository.requireProject(projectId).pages.size == 2 }
    }

    @Test
    fun organisesPagesWithLabelsRenumbered() {
        val projectId = newProject(MaterialKind.MULTI_PAGE)
        vm.onImportedUris(List(3) { Uri.fromFile(photo(300, 200)) })
        val ids = await { it.pages.size == 3 && !it.importing }.pages.map { it.id }

        // Rotating page 0 counterclockwise from 0 is expected to give 270. With ids [a, b, c], the
        // move gives [b, c, a]. The test expects the duplicate at index 1, so deleting index 1
        // leaves [b, c, a] with labels renumbered from 1.
        vm.rotatePage(0, clockwise = false)
        assertEquals(270, await { it.pages[0].rotationDegrees != 0 }.pages[0].rotationDegrees)
        vm.movePage(0, 2)
        vm.duplicatePage(0)
        vm.deletePage(1)
        val pages = vm.state.value.pages
        assertEquals(listOf(ids[1], ids[2], ids[0]), pages.map { it.id })
        assertEquals(listOf("第 1 页", "第 2 页", "第 3 页"), pages.map { it.label })
        awaitRepository {
            repository.requireProject(projectId).pages.sortedBy { it.sortIndex }.map { it.id } ==
                listOf(ids[1], ids[2], ids[0]) &&
                repository.requireProject(projectId).pages.first { it.id == ids[0] }.rotationDegrees == 270
        }
    }

    @Test
    fun layoutSettersAreStoredWithTheProject() {
        val projectId = newProject(MaterialKind.SINGLE_DOCUMENT)
        vm.setRecipient("某银行")
        vm.setPurpose("开户")
        vm.setWatermarkText("仅供开户使用")
        awaitRepository {
            repository.requireProject(projectId).let {
                it.recipient == "某银行" && it.purpose == "开户" && it.watermarkText == "仅供开户使用"
            }
        }
        // 101 characters is over the 100-character limit. The text is refused with a message, and
        // the previous watermark stays.
        vm.setWatermarkText("字".repeat(101))
        assertEquals("水印文字不能超过 100 个字符", await { it.message != null }.message)
        assertEquals("仅供开户使用", vm.toWatermarkSpec(vm.state.value).text)
    }

    @Test
    fun exportsPdfAndPngAsArchivedRecords() {
        val projectId = newProject(MaterialKind.ID_CARD_COPY)
        // With no pages, export is refused at once. The message is already set without waiting.
        vm.exportPdf()
        assertEquals("请至少添加一页文档", vm.state.value.message)

        captureAndConfirm()
        captureAndConfirm()
        vm.exportPdf()
        val pdf = await { it.screen == ScanScreen.EXPORT_SUCCESS }
        // The file must start with the PDF header bytes %PDF-.
        assertEquals("%PDF-", File(pdf.exportedPath!!).readBytes().decodeToString(0, 5))

        vm.goHome()
        vm.resumeProject(projectId)
        // A resumed ID-card project with both sides done opens on LAYOUT. Its PNG and PDF exports
        // are then both recorded.
        assertEquals(ScanScreen.LAYOUT, await { it.activeProjectId == projectId && !it.workspaceLoading }.screen)
        vm.exportImage()
        val png = await { it.screen == ScanScreen.EXPORT_SUCCESS && it.exportedPath!!.endsWith(".png") }
        assertTrue(File(png.exportedPath!!).isFile)
        assertEquals(listOf("application/pdf", "image/png"), repository.requireProject(projectId).exports.map { it.mimeType }.sorted())
    }

    @Test
    fun marksTheExportSavedAndCleansUp() {
        val projectId = newProject(MaterialKind.SINGLE_DOCUMENT)
        captureAndConfirm()
        vm.exportPdf()
        await { it.screen == ScanScreen.EXPORT_SUCCESS }
        vm.markExportSaved(Uri.parse("content://saved/doc.pdf"))
        awaitRepository { repository.requireProject(projectId).exports.single().savedUri == "content://saved/doc.pdf" }

        vm.clearStoredOriginals()
        assertTrue(await { it.message?.startsWith("已清理 1 张项目原图") == true }.message!!.endsWith("校正页和导出文件已保留"))

        // The file's time is set 25 hours back (25 × 3,600,000 = 90,000,000 ms). The test expects
        // pruning to remove it and keep the file just written.
        val old = photo().apply { setLastModified(System.currentTimeMillis() - 25L * 3_600_000L) }
        val fresh = photo()
        vm.pruneExpiredTemporaryFiles()
        awaitRepository { !old.exists() }
        assertTrue(fresh.exists())

        // With deletedFiles = false, clearing also removes the fresh file, shows its message and
        // returns the screen to HOME.
        vm.clearTemporaryFiles(deletedFiles = false)
        val cleared = await { it.message == "临时文件已清理" }
        assertEquals(ScanScreen.HOME, cleared.screen)
        assertTrue(!fresh.exists())
    }
}
