/*
 * Robolectric tests that drive the workspace Compose screens over a real WorkspaceViewModel and
 * ScannerViewModel. Each test seeds the repository and calls start with its content, then clicks
 * nodes by text. It waits in until for work posted to the main looper, and checks the outcome in
 * view-model state, repository state or a list of recorded callback strings. setUp resets the
 * repository singleton first, so each test begins with an empty workspace.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.test.core.app.ApplicationProvider
import com.gallabex.fuyin.scanner.RegisterComponentActivity
import com.gallabex.fuyin.scanner.ScannerViewModel
import com.gallabex.fuyin.scanner.model.ScanScreen
import com.gallabex.fuyin.scanner.resetWorkspaceRepository
import com.gallabex.fuyin.scanner.studio.MaterialTool
import com.gallabex.fuyin.scanner.workspace.WorkspaceRepositoryProvider
import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel
import com.gallabex.fuyin.scanner.workspace.WorkspaceViewModel.Companion.toKind
import com.gallabex.fuyin.scanner.workspace.data.MaterialProjectRepository
import com.gallabex.fuyin.scanner.workspace.model.MaterialKind
import com.gallabex.fuyin.scanner.workspace.model.WorkspaceDefaults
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

/** The workspace screens over the real view models, wired the way ScannerApp wires them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WorkspaceScreensTest {
    /**
     * Order 0 makes this rule register ComponentActivity before the order-1 compose rule launches
     * its host activity in it. Reversed, the launch would find no such activity.
     */
    @get:Rule(order = 0) val register = RegisterComponentActivity()
    @get:Rule(order = 1) val compose = createComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Set only by start. The composition reads it after the assignment, so content lambdas never
     * see it uninitialised.
     */
    private lateinit var workspace: WorkspaceViewModel
    private lateinit var scanner: ScannerViewModel
    /**
     * A getter, so each access goes through the provider. After the reset in setUp, the first
     * access builds the instance for this test.
     */
    private val repository get() = WorkspaceRepositoryProvider.get(app)
    /**
     * Filled by the template "new" and "edit" callbacks in Workspace, so a test can assert which
     * one fired.
     */
    private val used = mutableListOf<String>()

    @Before
    fun setUp() {
        resetWorkspaceRepository()
    }

    /**
     * Both view models are built before setContent, because the default Workspace content reads
     * them while it composes.
     */
    private fun start(content: @Composable () -> Unit = { Workspace() }) {
        workspace = WorkspaceViewModel(app)
        scanner = ScannerViewModel(app)
        compose.setContent(content)
    }

    /** Runs the main looper (the view models' scope) and the composition until [condition] holds. */
    private fun until(condition: () -> Boolean) {
        // 500 rounds with a 10ms sleep each cap the wait at about 5s of sleeping plus idle time.
        repeat(500) {
            // Idling the main looper runs the view models' posted work. waitForIdle then
            // recomposes, so the condition sees both the new state and the new nodes.
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            if (condition()) return
            Thread.sleep(10)
        }
        // An AssertionError makes JUnit report a failure rather than an error.
        throw AssertionError("condition never held")
    }

    /**
     * Scrolls first because the target may lie outside the visible list. onNodeWithText needs
     * exactly one match, which is why some steps use onAllNodesWithText with onFirst or onLast
     * instead.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Composable
    private fun Workspace() {
        val state by workspace.state.collectAsState()
        // Holds a template id that has no material kind; while it is set, the creation panel is
        // shown.
        var pendingTemplate by remember { mutableStateOf<String?>(null) }
        // Selecting in the workspace and opening the detail in the scanner together keeps both
        // models on the same project.
        val open = { id: String -> workspace.selectProject(id); scanner.openProjectDetail(id) }
        val create = { mode: MaterialCreationMode -> scanner.createProject(mode.toKind()) }
        // The template "use" callback creates a project at once when materialKindForTemplate
        // returns a kind. Otherwise it stores the id in pendingTemplate, which opens the panel
        // below.
        WorkspaceScreen(
            state.model,
            WorkspaceActions(
                WorkspaceNavigationActions(workspace::selectSection, scanner::openSettings),
                WorkbenchActions(
                    create, scanner::openProTools, scanner::resumeProject, { workspace.selectSection(WorkspaceSection.PROJECTS) },
                    open, workspace::renameProject, workspace::copyProject, workspace::deleteProject, workspace::refresh,
                ),
                ProjectListActions(
                    workspace::updateSearch, workspace::updateFilter, workspace::updateSort, workspace::refresh, create,
                    open, workspace::renameProject, workspace::copyProject, workspace::deleteProject,
                ),
                TemplateActions(
                    workspace::selectTemplateKind,
                    { id -> workspace.materialKindForTemplate(id)?.let { scanner.createProject(it) } ?: run { pendingTemplate = id } },
                    { used += "new $it" },
                    { used += "edit $it" },
                ),
            ),
        )
        pendingTemplate?.let { id ->
            MaterialCreationPanel(onDismiss = { pendingTemplate = null }) { mode ->
                pendingTemplate = null
                // Choosing a mode clears the id, which closes the panel, and passes the id on, so
                // the new project is built from that template.
                scanner.createProject(mode.toKind(), id)
            }
        }
    }

    @Test
    fun homeContinuesOpensCreatesAndRetries() {
        val root = File(app.filesDir, MaterialProjectRepository.WORKSPACE_DIRECTORY).apply { mkdirs() }
        // A broken index makes the first load fail, so the home screen shows "重试".
        File(root, "index.json").writeText("{ broken")
        start()
        until { compose.onAllNodesWithText("重试").fetchSemanticsNodes().isNotEmpty() }
        // Removing the file before the retry lets the reload succeed with an empty workspace.
        File(root, "index.json").delete()
        click("重试")
        until { workspace.state.value.model.home.errorMessage == null }
        // Created after start. The wait below shows the home list picks it up with no manual
        // refresh.
        repository.create("旧草稿", MaterialKind.SINGLE_DOCUMENT)
        until { compose.onAllNodesWithText("旧草稿").fetchSemanticsNodes().isNotEmpty() }
        click("专业工具")
        // Checked straight after the click with no until, so the scanner's screen change must land
        // within the click.
        assertEquals(ScanScreen.PRO_TOOLS, scanner.state.value.screen)
        compose.onNodeWithContentDescription("打开设置").performClick()
        assertEquals(ScanScreen.SETTINGS, scanner.state.value.screen)
        click("查看全部")
        until { workspace.state.value.model.selectedSection == WorkspaceSection.PROJECTS }
        compose.onNodeWithText("首页").performClick()
        click("继续")
        until { scanner.state.value.activeProjectId != null }
        click("新建材料")
        click("护照")
        // "新建材料" opens the chooser, and "护照" creates a PASSPORT_COPY project.
        until { repository.state.value.projects.any { it.kind == MaterialKind.PASSPORT_COPY } }
    }

    @Test
    fun projectsSearchFilterSortAndMenu() {
        val first = repository.create("甲项目", MaterialKind.SINGLE_DOCUMENT)
        repository.create("乙项目", MaterialKind.MULTI_PAGE)
        start()
        workspace.selectSection(WorkspaceSection.PROJECTS)
        compose.onNode(hasSetTextAction()).performTextInput("x".repeat(100))
        // 100 characters typed and 80 kept: the query is capped at 80.
        until { workspace.state.value.model.projectQuery.length == 80 }
        // Clearing the search and going back to "全部" leaves "甲项目" in the list for the long-press
        // steps.
        compose.onNodeWithContentDescription("清空项目搜索").performClick()
        click("已完成")
        until { workspace.state.value.model.projectFilter == WorkspaceProjectFilter.COMPLETED }
        click("全部")
        compose.onNodeWithContentDescription("排序").performClick()
        click("名称升序")
        until { workspace.state.value.model.projectSort == WorkspaceProjectSort.NAME_ASCENDING }

        // A long press opens the project's menu.
        compose.onNodeWithText("甲项目").performTouchInput { longClick() }
        click("重命名")
        compose.onNode(hasSetTextAction() and hasText("项目名称")).performTextClearance()
        compose.onNode(hasSetTextAction() and hasText("项目名称")).performTextInput("   ")
        click("保存")
        // A name of only spaces is rejected with this error instead of being saved.
        until { workspace.state.value.operationError == "项目名称不能为空" }
        compose.onNodeWithText("甲项目").performTouchInput { longClick() }
        click("复制")
        // A copy takes the title plus " 副本".
        until { repository.state.value.projects.any { it.title == "甲项目 副本" } }
        compose.onNodeWithText("甲项目").performTouchInput { longClick() }
        click("删除项目")
        click("确认删除")
        // Deleting needs the confirm step; afterwards get returns null for the id.
        until { repository.get(first.id) == null }
    }

    @Test
    fun templatesListBothKindsAndUseOne() {
        start()
        compose.onNodeWithText("模板").performClick()
        until { workspace.state.value.model.selectedSection == WorkspaceSection.TEMPLATES }
        compose.onNodeWithText("身份证双面复印").assertExists()
        // The first "使用" resolves to a material kind, so the project is created with no panel.
        compose.onAllNodesWithText("使用").onFirst().performClick()
        until { repository.state.value.projects.any { it.kind == MaterialKind.ID_CARD_COPY } }
        // onFirst takes the first of the nodes labelled "水印模板".
        compose.onAllNodesWithText("水印模板").onFirst().performClick()
        until { workspace.state.value.model.selectedTemplateKind == WorkspaceTemplateKind.WATERMARK }
        compose.onNodeWithText("创建水印模板").performClick()
        // The create button passed the kind's name to the "new" callback.
        assertEquals(listOf("new WATERMARK"), used)
        // A watermark template has no material kind, so this opens the creation panel, and "单页文件"
        // then picks the kind.
        compose.onAllNodesWithText("使用").onFirst().performScrollTo().performClick()
        click("单页文件")
        until { repository.state.value.projects.any { it.kind == MaterialKind.SINGLE_DOCUMENT } }
    }

    @Test
    fun newMaterialFromAWatermarkTemplateOrAStaleOne() {
        // State read by the panel's lambda when each pick is made, so changing it makes the next
        // pick use an unknown id.
        var template by mutableStateOf(WorkspaceDefaults.WATERMARK_GENERAL_ID)
        start {
            MaterialCreationPanel(onDismiss = {}) { mode -> scanner.createProject(mode.toKind(), template) }
        }
        click("身份证正反面")
        until { repository.state.value.projects.any { it.kind == MaterialKind.ID_CARD_COPY } }
        val general = repository.state.value.watermarkTemplates.first { it.id == WorkspaceDefaults.WATERMARK_GENERAL_ID }
        // single() also confirms that just one project exists, carrying the general template's
        // text.
        assertEquals(general.text, repository.state.value.projects.single().watermarkText)
        template = "watermark_gone"
        click("银行卡")
        // An unknown template id creates nothing and sets this scanner message.
        until { scanner.state.value.message == "未找到所选水印模板，请刷新后重试" }
    }

    @Test
    fun watermarkEditorSavesTemplatesAndAProjectWatermark() {
        val project = repository.create("合同", MaterialKind.SINGLE_DOCUMENT)
        var draft by mutableStateOf(WatermarkTemplateDraft(includeDate = false))
        var projectId by mutableStateOf<String?>(null)
        start {
            // The save lambda picks its target in order: the project when projectId is set, a new
            // template when the draft has no id, otherwise the stored template with that id.
            WatermarkTemplateEditorPanel(draft, { draft = it }, {}) { saved ->
                // The save of ScannerApp: a project's watermark, a new template or an edited one.
                val text = watermarkPreviewText(saved)
                val target = projectId
                if (target != null) workspace.updateProjectWatermark(target, true, text, saved.repeatWatermark, saved.opacity)
                else if (saved.id == null) workspace.addWatermarkTemplate(saved.name, text, saved.repeatWatermark, saved.opacity)
                else workspace.watermarkTemplate(saved.id)?.let { workspace.updateWatermarkTemplate(it.copy(name = saved.name, text = text)) }
            }
        }
        // An empty name shows this error and disables saving.
        compose.onNodeWithText("水印模板名称不能为空").assertExists()
        compose.onNodeWithText("保存模板").assertIsNotEnabled()
        compose.onNode(hasSetTextAction() and hasText("模板名称")).performTextInput("社保")
        compose.onNode(hasSetTextAction() and hasText("用途")).performTextInput("社保办理")
        compose.onNode(hasSetTextAction() and hasText("接收方")).performTextInput("人社局")
        click("保存模板")
        // Looks the template up by name, so it returns null once the template is renamed.
        val saved = { repository.state.value.watermarkTemplates.firstOrNull { it.name == "社保" } }
        until { saved() != null }
        // Worked example: recipient "人社局" and purpose "社保办理" give "仅供人社局\n社保办理使用 · 他用无效".
        assertEquals("仅供人社局\n社保办理使用 · 他用无效", saved()!!.text)
        // Editing starts from the stored text's parts, so saving unchanged keeps the text.
        draft = saved()!!.let { watermarkDraftOf(it.id, it.name, it.text, it.repeat, it.opacity) }
        // The purpose field shows "社保办理" again, parsed back out of the stored text.
        compose.onNode(hasSetTextAction() and hasText("社保办理")).assertExists()
        // Where the "2" lands depends on the cursor, so the check below accepts "2社保" or "社保2".
        compose.onNode(hasSetTextAction() and hasText("社保")).performTextInput("2")
        click("保存模板")
        until { saved() == null }
        // The draft keeps its id, so the existing template is updated in place with its text
        // unchanged.
        assertEquals("仅供人社局\n社保办理使用 · 他用无效", repository.state.value.watermarkTemplates.single { it.name == "2社保" || it.name == "社保2" }.text)

        projectId = project.id
        // With projectId set, the same save writes the text into the project and switches its
        // watermark on.
        click("保存模板")
        until { repository.get(project.id)!!.watermarkText.startsWith("仅供人社局") }
        assertTrue(repository.get(project.id)!!.watermarkEnabled)
        // A project's stored text that is not in the editor's form is kept when saved unchanged.
        draft = watermarkDraftOf(null, "合同水印", "仅用于资料办理 · 他用无效", true, 0.18f)
        click("保存模板")
        until { !repository.get(project.id)!!.watermarkText.startsWith("仅供人社局") }
        // The stored text is kept word for word.
        assertEquals("仅用于资料办理 · 他用无效", repository.get(project.id)!!.watermarkText)
    }

    @Test
    fun projectDetailPagesWatermarkToolsDeliveryAndMenu() {
        val project = repository.create("租房材料", MaterialKind.SINGLE_DOCUMENT)
        repository.savePageBitmap(project.id, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), label = "第一页")
        val export = repository.recordExport(project.id, File(app.cacheDir, "租房.pdf").apply { writeText("%PDF") }, "application/pdf")
        // The final assert compares the whole list, so the click order below fixes the expected
        // order.
        val calls = mutableListOf<String>()
        start {
            val state by workspace.state.collectAsState()
            // The detail screen appears only after selectProject at 527.
            state.selectedProject?.let { detail ->
                ProjectDetailScreen(
                    detail,
                    ProjectDetailActions(
                        onBack = { calls += "back" },
                        onRenameProject = { workspace.renameProject(detail.id, it) },
                        onDeleteProject = { calls += "delete" },
                        onContinueEditing = {},
                        onAddPage = { calls += "add" },
                        onOpenPage = { calls += "page" },
                        onToggleWatermark = { workspace.updateProjectWatermark(detail.id, it) },
                        onEditWatermark = { calls += "edit watermark" },
                        onOpenExport = { calls += "open $it" },
                        onExportAgain = { calls += "export" },
                        onShareLatest = { calls += "share ${workspace.latestExportId(detail.id)}" },
                        onPrintLatest = { calls += "print" },
                        onSaveLatest = { calls += "save ${workspace.latestExportFile(detail.id)?.name}" },
                    ),
                    onOpenMaterialTool = { tool -> scanner.openMaterialTool(tool, detail.id) },
                )
            }
        }
        // The menu button may be outside the visible area, so the first scrollable container is
        // scrolled to it before the click.
        val menu = {
            compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasContentDescription("项目菜单"))
            compose.onNodeWithContentDescription("项目菜单").performClick()
        }
        workspace.selectProject(project.id)
        until { compose.onAllNodesWithText("租房材料").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("第一页").performClick()
        compose.onNodeWithContentDescription("添加页面").performScrollTo().performClick()
        val watermarked = repository.get(project.id)!!.watermarkEnabled
        compose.onNodeWithContentDescription("用途水印开关").performScrollTo().performClick()
        // Compared with the value read before the toggle, so the test holds whatever the default
        // is.
        until { repository.get(project.id)!!.watermarkEnabled != watermarked }
        click("点按编辑文字、强度与平铺方式")
        click(MaterialTool.PAGE_CHECK.title)
        // Opening a material tool moves the scanner to MATERIAL_TOOLS at once.
        assertEquals(ScanScreen.MATERIAL_TOOLS, scanner.state.value.screen)
        // Save records the latest export's file name, and share records its id.
        click("保存")
        click("分享")
        click("打印")
        click("再次导出")
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(export.fileName))
        click(export.fileName)
        menu()
        click("重命名")
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("新租房材料")
        // "保存" matches more than one node here, so onLast takes the last match.
        compose.onAllNodesWithText("保存").onLast().performClick()
        until { repository.get(project.id)!!.title == "新租房材料" }
        menu()
        click("删除项目")
        click("确认删除")
        // Delete only records a call, so the project is still there when back is pressed.
        compose.onNodeWithContentDescription("返回").performClick()
        // The toggle and the rename call the workspace directly, so neither appears in this list.
        assertEquals(
            listOf("page", "add", "edit watermark", "save ${workspace.latestExportFile(project.id)?.name}", "share ${export.id}", "print", "export", "open ${export.id}", "delete", "back"),
            calls,
        )
    }
}
