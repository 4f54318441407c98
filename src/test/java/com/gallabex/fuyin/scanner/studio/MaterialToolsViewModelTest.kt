/*
 * Tests MaterialToolsViewModel against the real workspace repository. Each test resets the
 * repository, creates a multi-page project, opens the view model on a tool, and imports JPEG
 * photos generated in the cache directory. await idles the main looper and polls the view model
 * state until a condition holds. Results are checked both in that state and in the repository's
 * pages, exports and files.
 */
package com.gallabex.fuyin.scanner.studio

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.gallabex.fuyin.scanner.resetWorkspaceRepository
import com.gallabex.fuyin.scanner.workspace.WorkspaceRepositoryProvider
import com.gallabex.fuyin.scanner.workspace.model.MaterialKind
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MaterialToolsViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use fetches the repository current after the reset in setUp.
     */
    private val repository get() = WorkspaceRepositoryProvider.get(app)
    private lateinit var vm: MaterialToolsViewModel
    private lateinit var projectId: String
    /**
     * Numbers each photo so later picks never overwrite files from earlier imports.
     */
    private var imageCount = 0

    @Before
    fun setUp() {
        resetWorkspaceRepository()
        projectId = repository.create(MaterialKind.MULTI_PAGE).id
        vm = MaterialToolsViewModel(app)
    }

    /**
     * The model parameter lets a second view model be polled. OCR-heavy tests raise tries from
     * 1000 to 6000, about 60 s.
     */
    private fun await(model: MaterialToolsViewModel = vm, tries: Int = 1000, condition: (MaterialToolsState) -> Boolean): MaterialToolsState {
        repeat(tries) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition(model.state.value)) return model.state.value
            Thread.sleep(10)
        }
        error("timed out in ${model.state.value}")
    }

    /**
     * Without text, the photo gets a blue disc. With text, it gets 64 px black text on white.
     */
    private fun photo(width: Int, height: Int, text: String? = null): Uri {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            if (text == null) drawCircle(width / 2f, height / 2f, height / 3f, Paint().apply { color = Color.BLUE })
            else drawText(text, 100f, height / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 64f })
        }
        val file = File(app.cacheDir, "picked/photo_${imageCount++}.jpg").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    /**
     * The tool is opened and left to finish before import, and the result is the first state that
     * holds every imported page.
     */
    private fun openWith(tool: MaterialTool, vararg sizes: Pair<Int, Int>): MaterialToolsState {
        vm.open(projectId, tool)
        await { !it.busy }
        vm.import(sizes.map { photo(it.first, it.second) })
        return await { !it.busy && it.pages.size == sizes.size }
    }

    @Test
    fun framePagesAreImportedEditedAndKeptAsADraft() {
        // Landscape, portrait and square pages receive numbered default labels in import order.
        val state = openWith(MaterialTool.MIXED_COPY, 800 to 500, 500 to 800, 600 to 600)
        assertEquals(listOf("材料 1", "材料 2", "材料 3"), state.pages.map { it.label })
        assertEquals(3, repository.requireProject(projectId).pages.size)
        // Three pages plus 38 makes 41, which is over the 40-page cap. The error is checked right
        // away, without await.
        vm.import(List(38) { photo(40, 30) })
        assertEquals("一个项目最多整理 40 页，请减少选择数量", vm.state.value.error)

        val ids = state.pages.map { it.id }
        vm.renamePage(ids[2], "户口页")
        await { !it.busy && it.pages.any { page -> page.label == "户口页" } }
        // move(0, 2) turns the order [0, 1, 2] into [1, 2, 0], and the toggle then excludes page
        // 1.
        vm.move(0, 2)
        vm.togglePage(ids[1])
        vm.setPageSizing(ids[2], CopySizing.CARD)
        // Reopening on another tool keeps the in-memory order.
        vm.open(projectId, MaterialTool.UPLOAD_LIMIT)
        assertEquals(MaterialTool.UPLOAD_LIMIT, vm.state.value.tool)
        assertEquals(listOf(ids[1], ids[2], ids[0]), vm.state.value.pages.map { it.id })
        // Orphan cleanup must leave the flushed draft file in place.
        vm.flushDraft()
        repository.cleanOrphanFiles()
        assertTrue(File(repository.workspaceDirectory, "projects/$projectId/material_tools.json").isFile)

        // A fresh view model must restore the order, the excluded set and the card sizing from the
        // draft.
        val reopened = MaterialToolsViewModel(app)
        reopened.open(projectId, MaterialTool.MIXED_COPY)
        val read = await(reopened) { !it.busy && it.pages.isNotEmpty() }
        assertEquals(listOf(ids[1], ids[2], ids[0]), read.pages.map { it.id })
        assertEquals(setOf(ids[1]), read.excluded)
        assertEquals(CopySizing.CARD, read.pages.first { it.id == ids[2] }.sizing)
    }

    @Test
    fun mixedCopyPutsSeveralDocumentsOnOneArchivedA4Sheet() {
        // Two 856 × 540 images are laid out by mixed copy.
        val state = openWith(MaterialTool.MIXED_COPY, 856 to 540, 856 to 540)
        vm.generate()
        val done = await { !it.busy && (it.outputs.isNotEmpty() || it.error != null) }
        assertEquals(null, done.error)
        val pdf = done.outputs.single().file.readText(Charsets.ISO_8859_1)
        // A single MediaBox of A4 in points shows that both documents share one page, and the
        // export is recorded under the tool's purpose.
        assertEquals(listOf("595.276 841.890"), Regex("/MediaBox \\[0 0 ([\\d.]+ [\\d.]+)]").findAll(pdf).map { it.groupValues[1] }.toList())
        assertEquals("混排复印", repository.requireProject(projectId).exports.single().purpose)

        // A 500 × 900 page with card sizing is too tall, so generation fails with a cropping hint.
        vm.import(listOf(photo(500, 900)))
        val tall = await { !it.busy && it.pages.size == 3 }.pages.last()
        vm.setPageSizing(tall.id, CopySizing.CARD)
        vm.generate()
        assertEquals("卡片过高，请先裁剪边缘或选择保持比例", await { !it.busy && it.error != null }.error)
        // state is the snapshot returned by openWith, so it still holds two pages.
        assertEquals(2, state.pages.size)
    }

    @Test
    fun sizeLimitedExportStaysUnderTheCap() {
        openWith(MaterialTool.UPLOAD_LIMIT, 1600 to 1000)
        // 10 with limitInMb false means 10 KB, which is below the 50 KB minimum.
        vm.update { it.copy(limitText = "10", limitInMb = false) }
        vm.generate()
        assertEquals("请填写 50KB–50MB 之间的大小上限", await { !it.busy && it.error != null }.error)

        vm.update { it.copy(limitText = "60", format = DeliveryFormat.JPEG) }
        vm.generate()
        val done = await { !it.busy && it.outputs.isNotEmpty() }
        assertTrue(done.outputs.single().meetsLimit)
        // 60 KB is 61440 bytes, so the JPEG must be non-empty and no larger than that.
        assertTrue(done.outputs.single().file.length() in 1..60 * 1024)
        assertEquals("image/jpeg", repository.requireProject(projectId).exports.single().mimeType)

        // The work runs off the main thread, so its progress shows and it can be cancelled.
        vm.generate()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(vm.state.value.cancellable)
        vm.cancel()
        assertEquals("已取消，已保存的材料保持不变", await { !it.busy }.notice)
    }

    @Test
    fun watermarkCopiesMakeOnePdfPerRecipient() {
        openWith(MaterialTool.WATERMARK_COPIES, 800 to 500)
        // The second line matches the first once its leading space is ignored, so the input is
        // rejected as a duplicate.
        vm.update { it.copy(recipients = "银行\n 银行") }
        vm.generate()
        assertEquals("接收方重复，请删除重复项", await { !it.busy && it.error != null }.error)

        vm.update { it.copy(recipients = "银行\n物业", purpose = "开户") }
        vm.generate()
        val done = await { !it.busy && it.outputs.isNotEmpty() }
        // Outputs follow the order of the recipient lines. Records are sorted because their order
        // is not asserted.
        assertEquals(listOf("银行", "物业"), done.outputs.map { it.title })
        assertEquals(listOf("物业", "银行"), done.records.map { it.recipient }.sorted())
        assertTrue(done.records.all { it.purpose == "开户" && it.watermarkText.contains("仅供") })
    }

    @Test
    fun copyRecordsAreListedReopenedAndDeleted() {
        openWith(MaterialTool.WATERMARK_COPIES, 800 to 500)
        vm.update { it.copy(recipients = "银行\n物业") }
        vm.generate()
        val records = await { !it.busy && it.records.size == 2 }.records
        vm.switchTool(MaterialTool.COPY_HISTORY)
        // A record's file can be opened again after switching to the history tool.
        assertTrue(vm.recordFile(records[0])!!.isFile)

        // Deleting a record removes its file and its export entry, taking exports from 2 to 1.
        vm.deleteRecord(records[0].id)
        val after = await { !it.busy && it.records.size == 1 }
        assertEquals(records[1].id, after.records.single().id)
        assertFalse(File(repository.workspaceDirectory, records[0].filePath).exists())
        assertEquals(1, repository.requireProject(projectId).exports.size)
    }

    /**
     * x and y are fractions of the image size, and a pixel whose channels sum below 120 counts as
     * dark.
     */
    private fun dark(file: File, x: Float, y: Float): Boolean {
        val image = BitmapFactory.decodeFile(file.path)
        val pixel = image.getPixel((x * image.width).toInt(), (y * image.height).toInt())
        return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 120
    }

    @Test
    fun sensitiveFieldsAreRecognisedTickedAndMaskedPerPage() {
        vm.open(projectId, MaterialTool.SENSITIVE_FIELDS)
        await { !it.busy }
        // The first page carries a 19-digit number drawn as text. The second page has no text,
        // only the disc.
        vm.import(listOf(photo(1400, 300, "6222021234567890123"), photo(800, 500)))
        val pages = await { !it.busy && it.pages.size == 2 }.pages
        vm.update { it.copy(useWatermark = false) }
        vm.generate()
        // With the watermark off and no boxes chosen, there is nothing to apply.
        assertEquals("请先选择需要遮挡的区域", await { !it.busy && it.error != null }.error)

        vm.recognizeSensitive()
        val found = await(tries = 6000) { !it.busy && (it.ocrComplete || it.error != null) }.suggestions.single()
        // The suggestion's label ends with the number's last four digits, 0123.
        assertEquals("账号 · 尾号 0123", found.label)
        vm.setSuggestion(found.id, true, keepLastFour = true)
        vm.generate()
        val masked = await { !it.busy && it.outputs.isNotEmpty() }.outputs.single().file
        val tail = found.keepTail!!
        // The keepTail box must be dark at its centre. The strip from its right edge to the full
        // box's right edge must not be dark at every sampled point.
        assertTrue(dark(masked, (tail.left + tail.right) / 2, (tail.top + tail.bottom) / 2))
        assertFalse((1..9).all { dark(masked, tail.right + (found.full.right - tail.right) * it / 10, (tail.top + tail.bottom) / 2) })
        assertEquals("image/jpeg", repository.requireProject(projectId).exports.single().mimeType)

        // Another page starts without the first page's boxes; a drawn box is masked at once.
        vm.selectPage(pages[1].id)
        // Selecting another page clears the previous page's suggestions.
        assertTrue(vm.state.value.suggestions.isEmpty())
        // Box coordinates are fractions of the page. The centre at 0.25 must be dark, and a point
        // at 0.8 outside the box must not.
        vm.addManual(SensitiveBox(0.1f, 0.1f, 0.4f, 0.4f))
        vm.generate()
        val manual = await { !it.busy && it.outputs.isNotEmpty() }.outputs.single().file
        assertTrue(dark(manual, 0.25f, 0.25f) && !dark(manual, 0.8f, 0.8f))
    }

    @Test
    fun pageCheckFindsDuplicatesAndSavesTheConfirmedPairing() {
        // Pages 0 and 1 are identical 800 × 500 photos, and page 2 is portrait.
        val pages = openWith(MaterialTool.PAGE_CHECK, 800 to 500, 800 to 500, 500 to 800).pages.map { it.id }
        vm.checkPages()
        val reviews = await(tries = 6000) { !it.busy && it.reviews.size == 3 }.reviews
        // Page 1 is flagged as a duplicate of page 0, and the two share group 1.
        assertEquals(listOf(null, pages[0], null), reviews.map { it.duplicateOf })
        assertEquals(listOf(1, 1, 2), reviews.map { it.group })
        assertTrue("发现相似页面，请核对是否重复拍摄" in PagePairPolicy.warnings(reviews))
        vm.savePairing()
        // Saving the pairing is refused until pairingConfirmed is set.
        assertEquals("请先确认配对检查结果", await { !it.busy && it.error != null }.error)

        vm.changeReview(pages[0], side = PageSide.FRONT)
        vm.changeReview(pages[1], group = 2)
        // The new assignment is page 0 front in group 1, page 2 back in group 1, and page 1 in
        // group 2. Saving therefore reorders the pages to 0, 2, 1 and relabels them by group and
        // side.
        vm.changeReview(pages[2], side = PageSide.BACK, group = 1)
        vm.update { it.copy(pairingConfirmed = true) }
        vm.savePairing()
        await { !it.busy && it.sourcesChanged }
        val saved = repository.requireProject(projectId).pages.sortedBy { it.sortIndex }
        assertEquals(listOf(pages[0], pages[2], pages[1]), saved.map { it.id })
        assertEquals(listOf("第 1 组 · 正面", "第 1 组 · 反面", "第 2 组 · 其他页"), saved.map { it.label })
    }

    @Test
    fun bookletPagesAreNamedOrderedAndSplit() {
        val pages = openWith(MaterialTool.BOOKLET, 1600 to 500, 800 to 500).pages.map { it.id }
        // A name made only of spaces is rejected, since names must be 1–60 characters.
        vm.renamePage(pages[1], "  ")
        assertEquals("页面名称请填写 1–60 个字", await { !it.busy && it.error != null }.error)
        vm.renamePage(pages[1], "首页")
        await { !it.busy && it.pages.any { page -> page.label == "首页" } }
        // The moved order is persisted only when saveOrder runs.
        vm.move(1, 0)
        vm.saveOrder()
        await { !it.busy && it.sourcesChanged }
        assertEquals(listOf(pages[1], pages[0]), repository.requireProject(projectId).pages.sortedBy { it.sortIndex }.map { it.id })

        vm.selectPage(pages[0])
        // pages[0] is 1600 px wide, so a split at 0.25 gives 400 and 1200 px. These follow the 800
        // px page that now comes first.
        vm.update { it.copy(splitFraction = 0.25f) }
        vm.splitPage()
        val split = await { !it.busy && it.pages.size == 3 }.pages
        assertEquals(listOf(800, 400, 1200), split.map { it.width })
        assertEquals(3, repository.requireProject(projectId).pages.size)
    }
}
