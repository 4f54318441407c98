/*
 * Drives each professional tool screen end to end under Robolectric with native graphics, and
 * feeds its document picker with files the test writes into the app's files directory. show
 * installs picker as the activity-result registry owner, so each picker launch is answered at once
 * with whatever picker.picked holds at that moment. Every tool gets the same callback order, with
 * the second callback appending to outputs and the fifth to messages. The tests poll those lists
 * with await or shown, and read PDFs back through ShadowPdfDocument's recorded page sizes, text
 * and rendered pages.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.gallabex.fuyin.scanner.RegisterComponentActivity
import com.gallabex.fuyin.scanner.ShadowPdfDocument
import com.gallabex.fuyin.scanner.pro.idphoto.IdPhotoBackground
import com.gallabex.fuyin.scanner.pro.idphoto.IdPhotoSpec
import com.gallabex.fuyin.scanner.pro.pdf.PdfToolkit
import java.io.File
import java.util.zip.ZipFile
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The tools run as the hub shows them; the document picker answers with files the test makes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowPdfDocument::class])
class ProToolScreensTest {
    /**
     * Order 0 makes this the outer rule, so its setup runs before the compose rule's and its
     * teardown after.
     */
    @get:Rule(order = 0) val register = RegisterComponentActivity()
    @get:Rule(order = 1) val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Tests compare whole lists, so a message a tool reports unexpectedly fails the assertion.
     */
    private val messages = mutableListOf<String>()
    private val outputs = mutableListOf<File>()
    /**
     * One picker serves the whole test. picked must be set before the click that opens the picker,
     * because the value is read at launch time.
     */
    private val picker = TestPicker()

    /**
     * Compose launchers inside the tool look up LocalActivityResultRegistryOwner, so they register
     * with picker instead of a real activity.
     */
    private fun show(tool: @Composable () -> Unit) =
        compose.setContent { CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker, content = tool) }

    /**
     * Scrolling first lets the click reach buttons below the visible part of a scrolling tool
     * screen.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun await(done: () -> Boolean) = compose.waitUntil(20_000) { done() }

    /**
     * The image starts light blue-grey, rgb(200, 220, 240), before draw runs. It is written as a
     * full-quality PNG, and a repeated name overwrites the earlier file.
     */
    private fun image(name: String, width: Int, height: Int, draw: Canvas.() -> Unit = {}): Uri {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 220, 240)) }
        Canvas(bitmap).draw()
        return Uri.fromFile(File(context.filesDir, name).apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } })
    }

    /**
     * Alpha is ignored. For example, rgb(90, 60, 40) against rgb(100, 55, 44) differs by 10, 5 and
     * 4 and passes, while a difference of 13 in any one channel fails.
     */
    private fun near(expected: Int, actual: Int) =
        listOf(Color::red, Color::green, Color::blue).all { abs(it(expected) - it(actual)) <= 12 }

    /**
     * This check does not throw when nothing matches, so it can serve as a wait condition.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * performScrollToNode brings a lazy item into composition before it is clicked. onNode
     * requires exactly one scrollable container on screen.
     */
    private fun inList(text: String) {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    @Test
    fun ocrReadsDrawnDigitsThenSearchesCopiesAndExportsAHiddenTextLayer() {
        show { OcrToolScreen({}, { outputs += it }, {}, {}, { messages += it }) }
        // A text file is picked first, and the only expected outcome is an error message.
        picker.picked = listOf(Uri.fromFile(File(context.filesDir, "notes.txt").apply { writeText("not an image") }))
        click("选择图片")
        await { messages.isNotEmpty() }
        // removeAt clears this message, so the later whole-list check sees only the copy
        // confirmation.
        assertEquals("没有读取到可识别的图片", messages.removeAt(0))

        val ink = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 72f }
        // The white fill covers the default background, leaving black 72 px digits on white.
        picker.picked = listOf(image("digits.png", 800, 200) { drawColor(Color.WHITE); drawText("20261216", 100f, 130f, ink) })
        click("选择图片")
        await { shown("重新选择") }
        click("开始识别")
        // Recognition gets 60 s rather than the 20 s await gives.
        compose.waitUntil(60_000) { shown("识别结果") }
        // 6121 is a substring of the recognised 20261216, starting at its fourth digit, so the
        // search reports a hit on page 1.
        compose.onNode(hasSetTextAction()).performTextInput("6121")
        compose.onNodeWithText("在第 1 页找到").assertExists()
        click("复制文字")
        assertEquals(listOf("文字已复制"), messages)
        click("导出可搜索 PDF")
        await { outputs.isNotEmpty() }
        // The export is a single portrait A4 page of 595 × 842 points, and its only written text
        // is the recognised string.
        assertEquals(listOf(595 to 842), ShadowPdfDocument.pageSizes(outputs.single()))
        assertEquals(listOf(listOf("20261216")), ShadowPdfDocument.writtenText)
    }

    @Test
    fun batchPackagesNamedPagesAndAManifestOnceTheSmallPageIsKept() {
        show { BatchWorkflowToolScreen({}, { outputs += it }, {}, {}, { messages += it }) }
        val dark = Paint().apply { color = Color.BLACK }
        // Both images are left-half black. The second image's 300 px short side is what raises the
        // single quality prompt.
        picker.picked = listOf(
            image("letter.png", 1200, 1000) { drawRect(0f, 0f, 600f, 1000f, dark) },
            image("stamp.png", 300, 300) { drawRect(0f, 0f, 150f, 300f, dark) },
        )
        compose.onNodeWithText("选择多张材料图片").performClick()
        click("继续处理")
        await { shown("1 页有质量提示，其中 1 页需要确认") }
        // Asking for the recovery list while a page still awaits confirmation is refused with a
        // message.
        inList("生成恢复清单")
        assertEquals("还有 1 页未完成，请先继续处理或确认质量提示", messages.last())
        inList("第 2 页")
        compose.onNodeWithText("• 短边仅 300px，建议确认文字可读后再交付").assertExists()
        compose.onNodeWithText("确认保留").performClick()
        // Once page 2 is kept, the whole-package list is written as one zip file.
        inList("生成整包清单")
        await { outputs.isNotEmpty() }

        ZipFile(outputs.single()).use { zip ->
            val names = zip.entries().toList().map { it.name }
            // Page entries come first, with three-digit numbers, followed by the manifest.
            assertEquals(listOf("材料_001_第 1 页.jpg", "材料_002_第 2 页.jpg", "manifest.json"), names)
            val letter = BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry(names[0])))
            // The first page keeps its original 1200 × 1000 size.
            assertEquals(1200 to 1000, letter.width to letter.height)
            val manifest = JSONObject(zip.getInputStream(zip.getEntry("manifest.json")).reader().readText())
            val entries = manifest.getJSONArray("entries")
            // The manifest's entries list the page file names in zip order.
            assertEquals(names.take(2), List(entries.length()) { entries.getJSONObject(it).getString("fileName") })
        }
    }

    @Test
    fun batchRetriesAnUnreadablePageThreeTimesAtMost() {
        show { BatchWorkflowToolScreen({}, { outputs += it }, {}, {}, { messages += it }) }
        // The .jpg name does not help here: the contents cannot be decoded, so each attempt fails
        // the same way.
        picker.picked = listOf(Uri.fromFile(File(context.filesDir, "scan.jpg").apply { writeText("not an image") }))
        compose.onNodeWithText("选择多张材料图片").performClick()
        click("继续处理")
        await { shown("图片格式无法解析") }
        // The first attempt plus two retries makes three. After that the retry action disappears,
        // and opening the page reports the limit.
        repeat(2) { inList("重试"); await { shown("图片格式无法解析") } }
        assertTrue(!shown("重试"))
        inList("第 1 页")
        assertEquals("该页已达重试上限，请重新选择一张可读图片", messages.last())
    }

    @Test
    fun pdfMergeWantsTwoFilesAndSplitRejectsAReversedRange() {
        // PdfRenderer, which reads every input, has no native runtime under Robolectric: only the
        // checks made before reading can run here.
        val pdf = File(context.filesDir, "one.pdf").also { file ->
            val document = PdfDocument()
            // Writes one blank A4 page, giving the picker a real file to hand over.
            document.finishPage(document.startPage(PdfDocument.PageInfo.Builder(595, 842, 1).create()))
            file.outputStream().use(document::writeTo)
        }
        val uri = Uri.fromFile(pdf)
        show { PdfToolkitScreen({}, { outputs += it }, {}, {}, { messages += it }) }
        picker.picked = listOf(uri)
        click("选择 PDF")
        compose.onNodeWithText("已选择 1 份文件").assertExists()
        // With one file picked, the merge button stays disabled, and PdfToolkit.merge refuses a
        // one-item list by itself.
        compose.onNodeWithText("开始合并").assertIsNotEnabled()
        assertEquals("请至少选择两份 PDF", assertThrows(IllegalArgumentException::class.java) { PdfToolkit(context).merge(listOf(uri)) }.message)

        click("拆分")
        // Split mode expects a single Uri rather than a list, which is why picked changes type
        // here.
        picker.picked = uri
        click("选择 PDF")
        // The range 5-3 runs backwards, so splitting stops with the input hint and writes nothing.
        compose.onNode(hasSetTextAction()).performTextInput("5-3")
        click("开始拆分")
        assertEquals(listOf("请输入要保留的页码，例如 1,3-5"), messages)
        assertTrue(outputs.isEmpty())
    }

    @Test
    fun printLaysSixCopiesOnALandscapeA4WithCutMarks() {
        show { ProfessionalPrintToolScreen({}, { outputs += it }, {}, {}, { messages += it }) }
        // The button stays disabled until an image is chosen.
        compose.onNodeWithText("生成 A4 复印 PDF").assertIsNotEnabled()
        picker.picked = image("card.png", 300, 200) { drawColor(Color.BLUE) }
        click("选择图片")
        await { compose.onAllNodesWithText("重新选择图片").fetchSemanticsNodes().isNotEmpty() }
        // Two taps on + raise the copy count, and the layout checks below expect six copies.
        click("+"); click("+")
        // The first toggleable control is switched, and the page-size check below expects
        // landscape A4 of 842 × 595 points.
        compose.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        click("生成 A4 复印 PDF")
        await { outputs.isNotEmpty() }

        assertEquals(listOf(842 to 595), ShadowPdfDocument.pageSizes(outputs.single()))
        val page = ShadowPdfDocument.written.single()
        // Pixels of exact blue become x, and runs longer than 20 are counted as cards. This
        // ignores thin marks, so a row crossing two cards yields 2.
        fun blueRuns(pixels: List<Int>) = pixels.joinToString("") { if (it == Color.BLUE) "x" else " " }.split(" ").count { it.length > 20 }
        // This finds the top edge of the first card in the left quarter of the page.
        val blue = (0 until page.height).first { page.getPixel(page.width / 4, it) == Color.BLUE }
        val left = (0 until page.width).first { page.getPixel(it, blue + 5) == Color.BLUE }
        // Two cards across and three down make the six copies.
        assertEquals(2, blueRuns(List(page.width) { page.getPixel(it, blue + 5) }))
        assertEquals(3, blueRuns(List(page.height) { page.getPixel(left + 5, it) }))
        // These five pixels sit 6 px left of the card, around its top edge. A non-white pixel with
        // equal red and blue is a grey or black cut mark and cannot be the blue card.
        val mark = (blue - 3..blue + 1).map { page.getPixel(left - 6, it) }
        assertTrue(mark.any { it != Color.WHITE && Color.red(it) == Color.blue(it) })
    }

    @Test
    fun idPhotoPutsThePortraitOnTheChosenBackgroundAsOnePhotoOrASheet() {
        show { IdPhotoToolScreen({}, { outputs += it }, {}, {}, { messages += it }) }
        val skin = Color.rgb(90, 60, 40)
        // A brown disc is centred at (150, 300) with radius 120, so it runs past the bottom of the
        // 300 × 400 image.
        picker.picked = image("portrait.png", 300, 400) { drawCircle(150f, 300f, 120f, Paint().apply { color = skin }) }
        click("选择照片")
        await { compose.onAllNodesWithText("重新选择照片").fetchSemanticsNodes().isNotEmpty() }
        click(IdPhotoSpec.PASSPORT.displayName)
        click(IdPhotoBackground.BLUE.displayName)
        click("生成高清证件照")
        await { outputs.size == 1 }
        val photo = BitmapFactory.decodeFile(outputs[0].path)
        assertEquals(IdPhotoSpec.PASSPORT.pixels(), photo.width to photo.height)
        // The corner must take the chosen blue background, and the bottom centre must keep the
        // disc's colour.
        assertTrue(near(IdPhotoBackground.BLUE.color, photo.getPixel(5, 5)))
        assertTrue(near(skin, photo.getPixel(photo.width / 2, photo.height - 20)))

        // After the first toggle is switched, the second output is a 1200 × 1800 sheet with a
        // white margin at its corner.
        compose.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        click("生成高清证件照")
        await { outputs.size == 2 }
        val sheet = BitmapFactory.decodeFile(outputs[1].path)
        assertEquals(1200 to 1800, sheet.width to sheet.height)
        assertTrue(near(Color.WHITE, sheet.getPixel(2, 2)))

        // A plain image with no disc is refused with a message, and nothing more is saved.
        picker.picked = image("wall.png", 300, 400)
        click("重新选择照片")
        // The new photo is decoded off the main thread, while the button reads "正在本地抠图…".
        await { shown("生成高清证件照") }
        click("生成高清证件照")
        await { messages.isNotEmpty() }
        assertEquals(listOf("未识别到完整人像，请更换正面半身照"), messages)
    }
}
