/*
 * Drives the privacy-copy and submission-package screens end to end, using picked JPEGs that carry
 * maker and GPS EXIF tags. It then inspects the files each screen hands to its output callback.
 * Picking goes through TestPicker, supplied as the activity-result registry owner; the test sets
 * picker.picked before each pick click. Each test waits up to 20 seconds for an output before
 * reading files, and both require that no message was shown.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.exifinterface.media.ExifInterface
import androidx.test.core.app.ApplicationProvider
import com.gallabex.fuyin.scanner.RegisterComponentActivity
import java.io.File
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The privacy copy and the submission package, driven as the hub shows them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
class PrivacyAndSubmissionToolsTest {
    @get:Rule(order = 0) val register = RegisterComponentActivity()
    @get:Rule(order = 1) val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val messages = mutableListOf<String>()
    private val outputs = mutableListOf<File>()
    private val picker = TestPicker()

    private fun show(tool: @Composable () -> Unit) =
        compose.setContent { CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker, content = tool) }

    /**
     * For nodes in a plain scrolling column, performScrollTo brings them into view before the
     * click.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * For lazy lists, where the target may not be composed yet, the first scrollable node is
     * scrolled to it by text.
     */
    private fun scrollClick(text: String) {
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    private fun await(done: () -> Boolean) = compose.waitUntil(20_000) { done() }

    /** A camera-like JPEG: plain colour, with maker and GPS tags in its EXIF. */
    private fun photo(name: String, width: Int, height: Int): Uri {
        val file = File(context.filesDir, name)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // Writes a quality-95 JPEG of plain white. The EXIF is added afterwards, so the file
        // carries a maker tag and GPS coordinates to be stripped.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        ExifInterface(file).apply {
            setAttribute(ExifInterface.TAG_MAKE, "TestCam")
            setLatLong(31.23, 121.47)
            saveAttributes()
        }
        return Uri.fromFile(file)
    }

    @Test
    fun privacyCopyBlacksOutTheBoxAndDropsTheExif() {
        show { PrivacyCopyToolScreen({}, { outputs += it }, {}, {}, { messages += it }) }
        // Set before the click, so the pick request returns this image.
        picker.picked = photo("id.jpg", 400, 200)
        click("选择图片")
        // The button label changes once the image has loaded, which is the sign the screen is
        // ready to continue.
        await { compose.onAllNodesWithText("重新选择图片").fetchSemanticsNodes().isNotEmpty() }
        click("继续")
        compose.onNodeWithContentDescription("遮挡编辑区，在图片上拖动可添加遮挡框")
            .performTouchInput { swipe(center - Offset(50f, 25f), center + Offset(50f, 25f)) }
        // The swipe above drags from 50 by 25 px above-left of the editor centre to the same
        // offset below-right, drawing one box around the centre. Exactly one area must be
        // recorded.
        compose.onNodeWithText("已添加 1 个遮挡区域").assertExists()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("授权对象"))
        // The authorisation field is found by its label text among the text fields.
        compose.onNode(hasSetTextAction() and hasText("授权对象")).performTextInput("某银行")
        compose.onNodeWithText("检查并确认").performClick()
        compose.onNodeWithText("创建隐私副本").performClick()
        await { outputs.isNotEmpty() }

        val copy = outputs.single()
        assertTrue(copy.name.endsWith(".jpg"))
        // The copy keeps the source's 400 by 200 size, so the box coordinates map straight onto
        // it.
        val pixels = BitmapFactory.decodeFile(copy.path)
        assertEquals(400 to 200, pixels.width to pixels.height)
        val box = pixels.getPixel(200, 100)
        // The centre pixel lies inside the drawn box and must be near black; the limits leave room
        // for JPEG noise.
        assertTrue(Color.red(box) < 70 && Color.green(box) < 40 && Color.blue(box) < 40)
        // A corner pixel away from the box stays light in green, so the blackout did not cover the
        // whole image.
        assertTrue(Color.green(pixels.getPixel(3, 3)) > 150)
        val exif = ExifInterface(copy)
        assertNull(exif.getAttribute(ExifInterface.TAG_MAKE))
        // Both the maker tag and the GPS position must be gone from the copy.
        assertNull(exif.latLong)
        assertTrue(messages.isEmpty())
    }

    @Test
    fun submissionPackageFlagsAMissingBackAndZipsCleanPagesWithTheCheckList() {
        show { SubmissionPackageToolScreen({}, { outputs += it }, {}, {}, { messages += it }) }
        // The name field sits in a lazy list, so it is scrolled into composition before typing.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("姓名"))
        compose.onNode(hasSetTextAction() and hasText("姓名")).performTextInput("张三")
        // Two images are picked together as a list.
        picker.picked = listOf(photo("front.jpg", 300, 200), photo("front2.jpg", 300, 200))
        scrollClick("选择图片")
        await { compose.onAllNodesWithText("重新选择图片（已选 2 张）").fetchSemanticsNodes().isNotEmpty() }
        // The list is scrolled again before each click, and each time the first node labelled 正面
        // is clicked. The check below is then expected to warn about a missing back.
        repeat(2) {
            compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("正面"))
            compose.onAllNodesWithText("正面")[0].performClick()
        }
        scrollClick("开始码包检查")
        scrollClick("开始检查")
        // Scrolling to the warning by substring fails if the warning is absent, so this line
        // asserts that it is shown.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("请核对是否漏拍", substring = true))
        scrollClick("调整后再提交")
        await { outputs.isNotEmpty() }

        // Entries must come in this order: the two pages, named from the typed name and a
        // two-digit index, then the check list.
        ZipFile(outputs.single()).use { zip ->
            val names = zip.entries().toList().map { it.name }
            assertEquals(listOf("张三_入职材料_01.png", "张三_入职材料_02.png", "提交检查清单.txt"), names)
            // ExifInterface and BitmapFactory read from a file path here, so the first page is
            // copied out of the zip into the cache first.
            val page = File(context.cacheDir, "page.png").apply { outputStream().use { zip.getInputStream(zip.getEntry(names[0])).copyTo(it) } }
            // Pages keep their picked 300-pixel width and lose the GPS tag.
            assertEquals(300, BitmapFactory.decodeFile(page.path).width)
            assertNull(ExifInterface(page).latLong)
            val list = zip.getInputStream(zip.getEntry(names[2])).reader().readText()
            // The check list must open with the material name and contain both the missing-back
            // warning and the naming confirmation. Its text serves as the failure message.
            assertTrue(list, list.startsWith("入职材料") && "请核对是否漏拍" in list && "当前文件名符合预设命名" in list)
        }
        assertTrue(messages.isEmpty())
    }
}
