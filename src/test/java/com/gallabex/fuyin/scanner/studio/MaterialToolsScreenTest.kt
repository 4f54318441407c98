/*
 * UI tests for MaterialToolsScreen backed by a real MaterialToolsViewModel. setUp resets the
 * shared workspace repository and creates a multi-page project. It then imports two grey 600 × 400
 * JPEGs while the upload-limit tool is open, and only then sets the content. await pumps the main
 * looper until the view model's state matches, letting the tests mix UI actions with direct view
 * model calls.
 */
package com.gallabex.fuyin.scanner.studio

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.gallabex.fuyin.scanner.RegisterComponentActivity
import com.gallabex.fuyin.scanner.resetWorkspaceRepository
import com.gallabex.fuyin.scanner.ui.theme.ScanCopyTheme
import com.gallabex.fuyin.scanner.workspace.WorkspaceRepositoryProvider
import com.gallabex.fuyin.scanner.workspace.model.MaterialKind
import java.io.File
import org.junit.Assert.assertEquals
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
class MaterialToolsScreenTest {
    @get:Rule(order = 0) val register = RegisterComponentActivity()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var vm: MaterialToolsViewModel
    private val saved = mutableListOf<File>()

    @Before
    fun setUp() {
        // The repository behind WorkspaceRepositoryProvider is shared, so it is reset before a
        // project is created.
        resetWorkspaceRepository()
        val projectId = WorkspaceRepositoryProvider.get(app).create(MaterialKind.MULTI_PAGE).id
        vm = MaterialToolsViewModel(app)
        vm.open(projectId, MaterialTool.UPLOAD_LIMIT)
        val uris = List(2) { index ->
            val file = File(app.cacheDir, "picked/$index.jpg").apply { parentFile!!.mkdirs() }
            file.outputStream().use { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            Uri.fromFile(file)
        }
        // The tool must finish opening before the import starts, and the screen is shown only
        // after both pages exist.
        await { !it.busy }
        vm.import(uris)
        await { !it.busy && it.pages.size == 2 }
        compose.setContent { ScanCopyTheme { MaterialToolsScreen(vm, {}, { saved += it }, {}, {}) } }
    }

    /**
     * Requiring a vertical scroll range singles out the main list among scrollable nodes, because
     * onNode needs exactly one match.
     */
    private fun list() = compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    /**
     * Up to 1000 tries about 10 ms apart: the main looper is idled each time, then
     * compose.waitForIdle runs so the UI reflects the matched state. On timeout the failure shows
     * the last state.
     */
    private fun await(condition: (MaterialToolsState) -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition(vm.state.value)) return compose.waitForIdle()
            Thread.sleep(10)
        }
        error("timed out in ${vm.state.value}")
    }

    @Test
    fun framePagesAreRenamedAndTheSizeLimitIsChecked() {
        compose.onNodeWithText("选择、排序与命名").performScrollTo().performClick()
        // The content description's number is the second material's position.
        compose.onNodeWithContentDescription("重命名材料 2").performScrollTo().performClick()
        compose.onNodeWithText("名称").performTextClearance()
        compose.onNodeWithText("名称").performTextInput("户口页")
        compose.onNodeWithText("确定").performClick()
        await { it.pages.any { page -> page.label == "户口页" } }

        list().performScrollToNode(hasContentDescription("大小上限数字"))
        compose.onNodeWithContentDescription("大小上限数字").performTextClearance()
        // After 10 is entered and the MB unit is tapped, the range message is expected in the
        // list.
        compose.onNodeWithContentDescription("大小上限数字").performTextInput("10")
        compose.onNodeWithText("MB").performClick()
        list().performScrollToNode(hasText("请填写有效的大小上限，范围为 50KB–50MB。"))

        compose.onNodeWithContentDescription("切换工具").performClick()
        compose.onNodeWithText("混排复印").performClick()
        // The test switches to mixed copy and generates a PDF. Saving it must hand that exact
        // output file to the save callback.
        compose.onNodeWithText("生成复印 PDF").performClick()
        await { it.outputs.isNotEmpty() }
        list().performScrollToNode(hasText("保存"))
        compose.onNodeWithText("保存").performClick()
        assertEquals(vm.state.value.outputs.single().file, saved.single())
    }

    @Test
    fun copyRecordsAreViewedSavedAndDeleted() {
        // The view model is driven directly to create one copy record for a single recipient
        // before the history screen is opened.
        vm.switchTool(MaterialTool.WATERMARK_COPIES)
        vm.update { it.copy(recipients = "银行") }
        vm.generate()
        await { it.records.size == 1 }
        compose.onNodeWithContentDescription("切换工具").performClick()
        compose.onNodeWithText("用途副本记录").performClick()
        compose.onNodeWithText("查看副本与再次保存").performScrollTo().performClick()
        compose.onNodeWithText("保存").performScrollTo().performClick()
        assertTrue(saved.single().isFile)

        // The delete control is named after the recipient, and a confirmation dialog follows
        // before the record goes.
        compose.onNodeWithContentDescription("删除银行副本").performScrollTo().performClick()
        compose.onNodeWithText("删除").performClick()
        await { it.records.isEmpty() }
        compose.onNodeWithText("还没有用途副本").assertExists()
    }
}
