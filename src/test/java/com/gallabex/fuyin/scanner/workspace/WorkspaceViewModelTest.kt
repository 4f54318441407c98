/*
 * Exercises WorkspaceViewModel against the shared project repository under Robolectric. The tests
 * cover search, filter and sort, project rename, copy and delete, default titles, watermark
 * templates, export history, and recovery from a corrupt index. Each test resets the repository,
 * seeds it directly, then builds a view model and calls its update or action methods. Those
 * actions land asynchronously, so the await helper drains the main looper and polls the state flow
 * until a condition holds. Several checks also look at disk under the workspace directory, or open
 * a second repository instance to confirm that changes were persisted.
 */
package com.gallabex.fuyin.scanner.workspace

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.gallabex.fuyin.scanner.resetWorkspaceRepository
import com.gallabex.fuyin.scanner.workspace.data.MaterialProjectRepository
import com.gallabex.fuyin.scanner.workspace.model.MaterialKind
import com.gallabex.fuyin.scanner.workspace.ui.ExportHistoryFormat
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceProjectCollectionState
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceProjectFilter
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceProjectSort
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WorkspaceViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so the path is rebuilt from filesDir on each use.
     */
    private val root get() = File(app.filesDir, MaterialProjectRepository.WORKSPACE_DIRECTORY)

    @Before
    fun freshRepository() {
        // The provider keeps one repository, so resetting it keeps projects from one test out of
        // the next.
        resetWorkspaceRepository()
    }

    private fun repository() = WorkspaceRepositoryProvider.get(app)

    /** Runs the main looper until the view model's state satisfies [done]. */
    private fun WorkspaceViewModel.await(done: (WorkspacePresentationState) -> Boolean): WorkspacePresentationState {
        // 500 rounds with a 10 ms sleep give the state about five seconds to settle before the
        // test fails.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done(state.value)) return state.value
            Thread.sleep(10)
        }
        throw AssertionError("state never settled: ${state.value}")
    }

    /**
     * Any collection state other than Content, such as Error, yields an empty list.
     */
    private fun titles(state: WorkspacePresentationState) =
        (state.model.projects as? WorkspaceProjectCollectionState.Content)?.projects.orEmpty().map { it.title }

    @Test
    fun listsSearchesFiltersAndSortsProjects() {
        val repo = repository()
        repo.create("Beta 合同", MaterialKind.MULTI_PAGE)
        val done = repo.create("Alpha 报税", MaterialKind.SINGLE_DOCUMENT)
        // Recording an export is what puts Alpha under the COMPLETED filter; Beta has no export
        // and stays a draft.
        repo.recordExport(done.id, File(app.cacheDir, "alpha.pdf").apply { writeText("%PDF") }, "application/pdf")
        val vm = WorkspaceViewModel(app)
        vm.updateSort(WorkspaceProjectSort.NAME_ASCENDING)
        // Waiting on both the count and the sort guards against reading an earlier emission that
        // still has the old order.
        assertEquals(listOf("Alpha 报税", "Beta 合同"), titles(vm.await { titles(it).size == 2 && it.model.projectSort == WorkspaceProjectSort.NAME_ASCENDING }))
        // Tokens match across fields: a title word and the kind's name.
        vm.updateSearch("beta 多页材料")
        // The lowercase token "beta" still finds "Beta 合同", and Alpha is left out.
        assertEquals(listOf("Beta 合同"), titles(vm.await { it.model.projectQuery == "beta 多页材料" }))
        vm.updateSearch("x".repeat(100))
        // A 100-character query is stored cut down to 80 characters.
        assertEquals(80, vm.await { it.model.projectQuery.length == 80 }.model.projectQuery.length)
        vm.updateSearch("")
        // Clearing the query first lets the filter alone decide which projects show.
        vm.updateFilter(WorkspaceProjectFilter.COMPLETED)
        assertEquals(listOf("Alpha 报税"), titles(vm.await { it.model.projectFilter == WorkspaceProjectFilter.COMPLETED }))
        vm.updateFilter(WorkspaceProjectFilter.DRAFT)
        assertEquals(listOf("Beta 合同"), titles(vm.await { it.model.projectFilter == WorkspaceProjectFilter.DRAFT }))
    }

    @Test
    fun renamesCopiesAndDeletesProjects() {
        val repo = repository()
        val project = repo.create("材料", MaterialKind.SINGLE_DOCUMENT)
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        repo.savePageBitmap(project.id, bitmap, bitmap)
        val vm = WorkspaceViewModel(app)
        // A name made only of spaces is rejected through operationError, not operationMessage.
        vm.renameProject(project.id, "   ")
        assertEquals("项目名称不能为空", vm.await { it.operationError != null }.operationError)
        // An 80-character name is accepted; the copy's title below shows the same limit.
        vm.renameProject(project.id, "t".repeat(80))
        vm.await { it.operationMessage == "项目已重命名" }
        vm.copyProject(project.id)
        vm.await { it.operationMessage == "已创建项目副本" }
        val copy = repo.list().first { it.id != project.id }
        // The copy keeps 77 characters of the name plus the 3-character " 副本" suffix, so 77 + 3 =
        // 80, the same ceiling.
        assertEquals("t".repeat(77) + " 副本", copy.title)
        // The copy's page resolves to its own file under the copy's project folder, not to the
        // source's file.
        val copiedSource = repo.resolveStoredFile(copy.pages.single().sourcePath)!!
        assertTrue(copiedSource.isFile && copiedSource.path.contains(copy.id))
        vm.deleteProject(copy.id)
        vm.await { it.operationMessage == "项目已删除" }
        assertNull(repo.get(copy.id))
        // Deleting removes only the copy's project folder, and the original's folder stays.
        assertFalse(File(root, "projects/${copy.id}").exists())
        assertTrue(File(root, "projects/${project.id}").exists())
        // With its originals cleared, a project still copies from its corrected pages.
        repo.clearProjectOriginals()
        vm.copyProject(project.id)
        vm.await { it.operationMessage == "已创建项目副本" }
        // The count is the original plus the new copy, because the first copy was deleted above.
        assertEquals(2, repo.list().size)
    }

    @Test
    fun createsEachKindWithUniqueTitles() {
        val repo = repository()
        // create without a title numbers repeats: the first project gets the kind's display name,
        // the next ones get " 2" and " 3".
        MaterialKind.entries.forEach { kind -> repeat(3) { repo.create(kind) } }
        val vm = WorkspaceViewModel(app)
        val shown = titles(vm.await { titles(it).size == MaterialKind.entries.size * 3 }).toSet()
        MaterialKind.entries.forEach { kind ->
            val name = kind.displayName
            assertTrue(shown.containsAll(listOf(name, "$name 2", "$name 3")))
        }
        // A fresh repository reads the same projects back from index.json.
        assertEquals(MaterialKind.entries.size * 3, MaterialProjectRepository(app).list().size)
    }

    @Test
    fun managesWatermarkTemplatesAndTheProjectWatermark() {
        val repo = repository()
        val project = repo.create("材料", MaterialKind.IMAGES_TO_PDF)
        val vm = WorkspaceViewModel(app)
        // Four built-in templates are already in the first state, before any await.
        assertEquals(4, vm.state.value.model.watermarkTemplates.count { it.builtIn })
        vm.addWatermarkTemplate(" ", "仅供测试", true, 0.2f)
        assertEquals("水印模板名称不能为空", vm.await { it.operationError != null }.operationError)
        vm.addWatermarkTemplate("我的模板", "仅供测试", true, 0.2f)
        val added = vm.await { s -> s.model.watermarkTemplates.any { it.title == "我的模板" } }
            .model.watermarkTemplates.first { it.title == "我的模板" }
        // Edits go through a copy of the stored template, fetched by id.
        vm.updateWatermarkTemplate(vm.watermarkTemplate(added.id)!!.copy(text = "仅供银行审核"))
        // The state shows a template's text as its description.
        vm.await { s -> s.model.watermarkTemplates.any { it.description == "仅供银行审核" } }
        // Built-in templates are read-only, so this update must end in an error.
        vm.updateWatermarkTemplate(vm.watermarkTemplate("builtin_general")!!.copy(text = "改"))
        assertEquals("系统水印模板不能修改，可复制后自定义", vm.await { it.operationError != null }.operationError)
        vm.selectProject(project.id)
        vm.updateProjectWatermark(project.id, enabled = true)
        val detail = vm.await { it.selectedProject?.watermarkEnabled == true }.selectedProject!!
        // IMAGES_TO_PDF has no default text, so enabling falls back to the built-in line.
        assertEquals("仅用于资料办理 · 他用无效", detail.watermarkText)
        // A fresh repository reads the edited text back, so the update was written to storage.
        assertEquals("仅供银行审核", MaterialProjectRepository(app).listWatermarkTemplates().first { it.id == added.id }.text)
    }

    @Test
    fun archivesMarksSavedAndDeletesExports() {
        val repo = repository()
        val project = repo.create("材料", MaterialKind.SINGLE_DOCUMENT)
        val temp = File(app.cacheDir, "copy.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Archiving copies the temporary file into the project's exports folder, under a subfolder
        // named by the record id.
        val record = repo.archiveExport(project.id, temp, "image/jpeg")
        val archived = repo.resolveStoredFile(record.filePath)!!
        assertTrue(archived.isFile && archived.path.contains("projects/${project.id}/exports/${record.id}"))
        val vm = WorkspaceViewModel(app)
        // The history format is derived from the image/jpeg MIME type.
        assertEquals(ExportHistoryFormat.JPEG, vm.exportHistoryItems().single().format)
        // Storing a content URI for the record flips savedToDevice.
        vm.markExportSaved(record.id, "content://downloads/1")
        vm.await { it.operationMessage == "已记录文件保存位置" }
        assertTrue(vm.exportHistoryItems().single().savedToDevice)
        vm.deleteExport(record.id)
        vm.await { it.operationMessage == "导出记录已删除" }
        assertFalse(archived.exists())
        assertTrue(vm.exportHistoryItems().isEmpty())
        // A second delete of the same id finds no record and reports an error.
        vm.deleteExport(record.id)
        assertEquals("未找到该导出记录", vm.await { it.operationError != null }.operationError)
    }

    @Test
    fun corruptIndexOpensBlankAndIsBackedUpBeforeTheNextWrite() {
        // A truncated JSON array makes the index unreadable.
        File(root, "index.json").apply { parentFile!!.mkdirs(); writeText("{\"projects\": [") }
        val vm = WorkspaceViewModel(app)
        val state = vm.state.value
        // The view model opens blank: the load error sits on the home state and the collection is
        // Error, while the four built-in templates are still offered.
        assertTrue(state.model.home.errorMessage!!.startsWith("材料项目索引损坏，已进入安全空白模式；原文件会在下次保存前备份。"))
        assertTrue(state.model.projects is WorkspaceProjectCollectionState.Error)
        assertEquals(4, state.model.watermarkTemplates.size)
        // The first write after the corrupt load backs up the old file into recovery, and the
        // error clears once the new project shows.
        repository().create(MaterialKind.PASSPORT_COPY)
        assertNull(vm.await { titles(it).isNotEmpty() }.model.home.errorMessage)
        // Exactly one recovery file exists, and it holds the original text unchanged.
        assertEquals(listOf("{\"projects\": ["), File(root, "recovery").listFiles()!!.map { it.readText() })
    }
}
