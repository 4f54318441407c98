/*
 * Drives a set of material-editing tools for one project at a time: it loads the project's pages
 * into a single state flow, applies user edits through update, and runs longer jobs such as
 * import, generation, OCR and page checks through runTask. Edits and job results are written back
 * only by replacing the whole immutable state value. The busy flag blocks edits and new jobs while
 * one runs, and a generation counter stops a cancelled job from overwriting newer state. Saves go
 * through commit, which makes them non-cancellable. Draft settings are debounced to a per-project
 * JSON file and read back by readDraft during loading.
 */
package com.gallabex.fuyin.scanner.studio

import android.app.Application
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AtomicFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.gallabex.fuyin.scanner.workspace.WorkspaceRepositoryProvider
import com.gallabex.fuyin.scanner.workspace.model.ExportRecord
import com.gallabex.fuyin.scanner.workspace.model.MaterialProject
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import kotlin.io.deleteRecursively
import kotlin.io.readText
import kotlin.ranges.coerceIn
import kotlin.text.take

/**
 * Owns the state and the job and draft bookkeeping. The repository, the state flow and several
 * helpers are internal, so helper objects that receive this view model can read and replace the
 * state directly.
 */
class MaterialToolsViewModel(application: Application) :
    AndroidViewModel(application) {
    /**
     * Workspace repository shared through the provider. Pages, exports and stored files are
     * resolved through it.
     */
    internal val repository =
        WorkspaceRepositoryProvider.get(application)
    private val processor = MaterialProcessing(application)
    /**
     * Single source of truth. Every change replaces the value with a copy, so collectors of state
     * always see a whole snapshot.
     */
    internal val mutable = MutableStateFlow(MaterialToolsState())
    val state: StateFlow<MaterialToolsState> = mutable.asStateFlow()
    /**
     * Incremented by runTask and by cancel. A running task compares it with its own number before
     * touching state, so a cancelled or superseded task stays silent.
     */
    private var generation = 0L
    /**
     * Scratch directory in the cache, made unique per instance by the nanosecond clock and removed
     * in onCleared.
     */
    internal val importRoot =
        File(
            application.cacheDir,
            "material_import_${System.nanoTime()}",
        )
    /**
     * Most recent job launched by open or runTask; cancel stops it.
     */
    private var task: Job? = null
    private var draftJob: Job? = null
    /**
     * True once a project load has started. open uses it to tell a plain tool switch from a real
     * reload.
     */
    private var sessionOpen = false
    /**
     * Incremented for every draft request. Volatile because writes run on the IO dispatcher while
     * requests come from the caller's thread.
     */
    @Volatile private var draftGeneration = 0L

    /**
     * Collects repository change events for the whole life of viewModelScope.
     */
    init {
        viewModelScope.launch {
            repository.changes.collect(
                ExportFilterCollector(this@MaterialToolsViewModel),
            )
        }
    }

    fun open(projectId: String, tool: MaterialTool) {
        // Reopening the same project keeps the current session but takes the newly chosen tool.
        // retryLoad clears sessionOpen to force a reload.
        if (sessionOpen && mutable.value.projectId == projectId) return switchTool(tool)
        // A load or job is already running, so a second load is ignored rather than queued.
        if (mutable.value.busy) return
        sessionOpen = true
        // Writes the outgoing project's draft and drops its rejected outputs before the state is
        // replaced, because afterwards the old project id is gone.
        draftJob?.cancel()
        flushDraft()
        discardTemporaryOutputs()
        mutable.value =
            MaterialToolsState(
                projectId = projectId,
                tool = tool,
                busy = true,
                progress = "正在读取当前材料",
            )
        task =
            viewModelScope.launch {
                try {
                    // The loaded state is built entirely on the IO dispatcher and swapped in with
                    // one assignment.
                    val resolved =
                        withContext(Dispatchers.IO) {
                            LoadedStateBuilder(this@MaterialToolsViewModel, projectId, tool).build()
                        }
                    mutable.value = resolved
                } catch (error: Exception) {
                    mutable.value =
                        mutable.value.copy(
                            busy = false,
                            error =
                                if (error is CancellationException)
                                    null else error.message ?: "材料读取失败",
                        )
                }
            }
    }

    /**
     * Clearing sessionOpen first makes open take the full reload path instead of the same-project
     * shortcut.
     */
    fun retryLoad() {
        val current = mutable.value
        sessionOpen = false
        mutable.value = current.copy(pages = emptyList())
        open(current.projectId, current.tool)
    }

    /**
     * Saves the draft now, then marks the session closed so the next open reloads even for the
     * same project.
     */
    fun closeSession() {
        flushDraft()
        sessionOpen = false
    }

    fun switchTool(tool: MaterialTool) {
        if (!mutable.value.busy)
            update { it.copy(tool = tool) }
    }

    /**
     * The common path for every small edit: ignored while busy, discards outputs rejected for
     * size, and clears outputs, error and notice, since they describe the state before the edit. A
     * debounced draft save follows.
     */
    fun update(change: (MaterialToolsState) -> MaterialToolsState) {
        if (mutable.value.busy) return
        discardTemporaryOutputs()
        mutable.value =
            change(mutable.value).copy(
                outputs = emptyList(),
                error = null,
                notice = null,
            )
        scheduleDraft()
    }

    fun selectPage(id: String) {
        // Selecting the current page again is a no-op, which keeps existing outputs and notices.
        if (id != mutable.value.selectedPageId)
            update { SelectPage(id)(it) }
    }

    fun move(from: Int, to: Int) {
        val size = mutable.value.pages.size
        // Both indices must be inside the current list and must differ. With 3 pages, move(0, 3)
        // and move(1, 1) are ignored.
        if (from in 0 until size && to in 0 until size && from != to)
            update { MoveItem(to, from)(it) }
    }

    fun setPageSizing(id: String, sizing: CopySizing) {
        update { SetPageSizing(id, sizing)(it) }
    }

    fun togglePage(id: String) {
        update { TogglePage(id)(it) }
    }

    fun dismissNotice() {
        mutable.value = mutable.value.copy(notice = null)
    }

    fun reportError(message: String) {
        mutable.value = mutable.value.copy(error = message)
    }

    fun import(uris: List<Uri>) {
        if (uris.isEmpty()) return
        // Caps the project at 40 pages in total. For example, 38 pages plus 3 new URIs gives 41,
        // so the whole selection is rejected with a message.
        if (mutable.value.pages.size + uris.size > 40) {
            reportError("一个项目最多整理 40 页，请减少选择数量")
            return
        }
        runTask("正在导入材料") { importUris(uris, it) }
    }

    fun generate() {
        runTask("正在准备文件") {
            // Each tool branch produces a list of outputs. The error calls throw
            // IllegalStateException, and runTask shows that exception's message to the user.
            val outputs =
                when (it.tool) {
                    MaterialTool.MIXED_COPY ->
                        listOf(
                            processor.mixed(
                            it.selectedPages,
                            it.mixedSpec,
                            it.appliedWatermark,
                            ::progress,
                            ),
                        )
                    MaterialTool.UPLOAD_LIMIT ->
                        listOf(
                            processor.sizeLimited(
                            it.selectedPages,
                            it.format,
                            UploadSizePolicy.bytes(
                                it.limitText,
                                it.limitInMb,
                            ) ?: error("请填写 50KB–50MB 之间的大小上限"),
                            it.appliedWatermark,
                            ::progress,
                        ),
                        )
                    MaterialTool.WATERMARK_COPIES ->
                        processor.copies(
                            it.selectedPages,
                            RecipientPolicy.parse(
                                it.recipients,
                                it.purpose,
                                it.validUntil,
                            ),
                            ::progress,
                        )
                    MaterialTool.SENSITIVE_FIELDS ->
                        listOf(
                            processor.redact(
                            it.selectedPage ?: error("请先选择页面"),
                            it.suggestions,
                            it.appliedWatermark,
                            ),
                        )
                    else -> error("请先选择一个输出操作")
                }
            try {
                // Checks for cancellation once more before anything is archived.
                currentCoroutineContext().ensureActive()
                // An empty list counts as within the limit. A single output over the limit blocks
                // archiving for the whole batch.
                val allWithinLimit =
                    outputs.isEmpty() ||
                        outputs.all { it.meetsLimit }
                if (!allWithinLimit) {
                    // Oversized outputs are kept in state so they can be inspected. Their files
                    // survive the finally block and are deleted later by discardTemporaryOutputs.
                    mutable.value =
                        mutable.value.copy(
                            outputs = outputs,
                            error =
                                "已尝试多档清晰度，仍无法达到这个大小。请提高上限或减少页面。",
                        )
                    return@runTask
                }
                // Archiving runs through commit, so once it starts it cannot be cancelled halfway.
                val records = commit {
                    ArchiveOutputsAction(this, it, outputs)()
                }
                // Pairs each output with its record by position and points the output at the
                // archived copy, because the working file is deleted in the finally block.
                mutable.value =
                    mutable.value.copy(
                        outputs = outputs.zip(records).map { (output, record) ->
                                output.copy(
                                    file = repository
                                        .resolveStoredFile(record.filePath)
                                        ?: error("副本归档无法读取"),
                                )
                            },
                        records =
                            repository.requireProject(it.projectId)
                                .exports.filter { it.purpose.isNotBlank() },
                    )
            } finally {
                // Outputs within the limit are only working files; outputs above it stay until discarded.
                outputs.filter { it.meetsLimit }
                    .forEach { it.file.delete() }
            }
        }
    }

    fun recognizeSensitive() {
        runTask("正在本地识别敏感字段") {
            val page = it.selectedPage ?: error("请先选择页面")
            val bitmap = MaterialImageIO.load(page, 2_200)
            try {
                // The catch order matters. TimeoutCancellationException is itself a
                // CancellationException, so it must be caught before the generic handler, which
                // rethrows cancellations. LinkageError is an Error, not an Exception, so it needs
                // its own clause.
                val ocr = try {
                    withTimeout(30_000) {
                        SensitiveOcrRecognizer(bitmap).recognize()
                    }
                } catch (_: TimeoutCancellationException) {
                    error("识别用时较长，请重试或手动框选")
                } catch (_: LinkageError) {
                    error("此设备暂不支持自动识别，请使用手动框选")
                } catch (failure: Exception) {
                    if (failure is CancellationException) throw failure
                    error("暂时无法识别，请重试或手动框选")
                }
                // OCR line bounds are flattened into RecognizedLine values before the detector
                // receives them.
                val suggestions =
                    SensitiveFieldDetector.suggest(
                        ocr.lines.map { line ->
                            RecognizedLine(
                                line.text,
                                line.bounds.left,
                                line.bounds.top,
                                line.bounds.right,
                                line.bounds.bottom,
                            )
                        },
                    )
                // Marks OCR as complete even when nothing was found, and gives the user a notice
                // either way.
                mutable.value =
                    mutable.value.copy(
                        suggestions = suggestions,
                        ocrComplete = true,
                        notice =
                            if (suggestions.isEmpty())
                                "没有找到明确的敏感字段，可手动框选"
                            else
                                "找到 ${suggestions.size} 处建议，请核对后勾选",
                    )
            } finally {
                // Recycled on every path, including timeouts and cancellation, because the bitmap
                // can be large.
                bitmap.recycle()
            }
        }
    }

    fun setSuggestion(
        id: String,
        selected: Boolean,
        keepLastFour: Boolean? = null,
    ) {
        update { SetSuggestion(id, selected, keepLastFour)(it) }
    }

    fun addManual(box: SensitiveBox) {
        update { ManualSuggestionUpdate(box)(it) }
    }

    fun removeSuggestion(id: String) {
        update { RemoveSuggestion(id)(it) }
    }

    fun checkPages() {
        runTask("正在检查页面") {
            var missingText = 0
            // Earlier pages with their hashes. Each new page is compared against all of them and
            // takes the first match as its duplicate.
            val groupSamples = mutableListOf<Pair<MaterialSourcePage, Long>>()
            val reviews = buildList {
                it.pages.forEachIndexed { index, page ->
                    currentCoroutineContext().ensureActive()
                    progress("正在检查第 ${index + 1} / ${it.pages.size} 页")
                    val bitmap = MaterialImageIO.load(page, 1_800)
                    try {
                        val signature = MaterialImageIO.hash(bitmap)
                        val duplicate =
                            groupSamples.firstOrNull { (other, hash) ->
                                PagePairPolicy.looksDuplicate(
                                    signature,
                                    hash,
                                    page.aspect,
                                    other.aspect,
                                )
                            }
                        // Added after the search, so a page is never reported as a duplicate of
                        // itself.
                        groupSamples += page to signature
                        // Pages whose text cannot be read are counted and reviewed without text.
                        val text =
                            try {
                                withTimeout(20_000) {
                                    recognizeBitmapText(bitmap)
                                }
                            } catch (_: TimeoutCancellationException) {
                                missingText += 1
                                ""
                            } catch (_: LinkageError) {
                                missingText += 1
                                ""
                            } catch (failure: Exception) {
                                // A cancellation of the whole task still propagates instead of
                                // being counted as unreadable text.
                                if (failure is CancellationException) throw failure
                                missingText += 1
                                ""
                            }
                        // The same detected side fills two fields of the review. The initial group
                        // pairs consecutive pages: indexes 0 and 1 get group 1, and indexes 2 and
                        // 3 get group 2.
                        val side = PagePairPolicy.side(text)
                        add(
                            PageReview(
                                page.id,
                                side,
                                side,
                                index / 2 + 1,
                                duplicate?.first?.id,
                            ),
                        )
                    } finally {
                        bitmap.recycle()
                    }
                }
            }
            // New reviews always reset the confirmation, so savePairing requires the user to
            // confirm again.
            mutable.value =
                mutable.value.copy(
                    reviews = reviews,
                    pairingConfirmed = false,
                    notice =
                        if (missingText > 0)
                            "$missingText 页无法识别文字，请手动标记正反面与组别"
                        else
                            "建议已准备好，请逐组核对是否属于同一份证件",
                )
        }
    }

    fun changeReview(
        id: String,
        side: PageSide? = null,
        group: Int? = null,
    ) {
        update { ReviewUpdate(id, side, group)(it) }
    }

    /**
     * Rejects the save unless the user has confirmed pairing and the reviewed page ids still match
     * the current pages exactly.
     */
    fun savePairing() {
        runTask("正在保存页面顺序") {
            if (!it.pairingConfirmed)
                throw IllegalArgumentException("请先确认配对检查结果")
            // Sorts by group, then by side ordinal. A null side sorts as ordinal 2, so it comes
            // after sides with ordinals 0 and 1 within its group.
            val reviews =
                it.reviews.sortedWith(
                    compareBy<PageReview> { it.group }
                        .thenBy { it.side?.ordinal ?: 2 },
                )
            require(
                reviews.map { it.pageId }.toSet() ==
                    it.pages.map { it.id }.toSet(),
            ) { "页面发生变化，请重新检查" }
            // The saved project is fed back through refreshPages, so the on-screen order matches
            // the stored order.
            val project =
                commit(SavePairingProject(this, it, reviews))
            refreshPages(project)
            mutable.value =
                mutable.value.copy(
                    notice = "页面已按组别与正反面顺序保存",
                    sourcesChanged = true,
                )
        }
    }

    fun renamePage(id: String, label: String) {
        runTask("正在保存名称") {
            RenamePageBlock(this, label, id).execute(it)
        }
    }

    fun saveOrder() {
        runTask("正在保存顺序") {
            // Persists the current in-memory order. refreshPages then reloads it from the saved
            // project.
            val project = commit(SaveOrderAction(this, it))
            refreshPages(project)
            mutable.value =
                mutable.value.copy(
                    notice = "页面顺序已保存",
                    sourcesChanged = true,
                )
        }
    }

    fun splitPage() {
        runTask("正在拆分跨页照片") {
            val page = it.selectedPage ?: error("请选择需要拆分的页面")
            // The two halves are produced as temporary files before anything is saved.
            val split =
                processor.split(
                    page,
                    it.splitFraction,
                    it.splitHorizontal,
                )
            try {
                val project = commit {
                    SplitPageProject(this, it, page, split)()
                }
                refreshPages(project)
                // Selects the page at the split page's old position in the new sorted list. If the
                // page sat at index 2, the new index-2 page, normally the first half, becomes
                // selected.
                val selected =
                    project.pages.sortedBy { it.sortIndex }
                        .getOrNull(it.pages.indexOf(page))
                        ?.id
                mutable.value =
                    mutable.value.copy(
                        selectedPageId = selected,
                        notice =
                            "已拆成两页；原始照片保留在拆分页中，可重新裁剪",
                        sourcesChanged = true,
                    )
            } finally {
                // The temporary halves are removed whether or not saving succeeded.
                split.forEach { File(it.path).delete() }
            }
        }
    }

    fun deleteRecord(id: String) {
        runTask("正在删除记录") {
            // The action's result message becomes the notice, and the record list is read again
            // from the repository.
            val result =
                commit(DeleteExportAction(this, it, id))
            mutable.value =
                mutable.value.copy(
                    outputs = emptyList(),
                    records =
                        repository.requireProject(it.projectId)
                            .exports.filter { it.purpose.isNotBlank() },
                    notice = result.message,
                )
        }
    }

    /**
     * Null when the stored path no longer resolves or does not point to a regular file.
     */
    fun recordFile(record: ExportRecord): File? =
        repository.resolveStoredFile(record.filePath)
            ?.takeIf { it.isFile }

    fun cancel() {
        // Once commit has cleared cancellable, a save in progress cannot be cancelled from the UI.
        if (!mutable.value.cancellable) return
        // Bumping the generation first makes the job's own catch and finally blocks skip their
        // state writes, so this notice stays as written.
        generation += 1
        task?.cancel()
        mutable.value =
            mutable.value.copy(
                busy = false,
                progress = "",
                notice = "已取消，已保存的材料保持不变",
            )
    }

    internal fun progress(message: String) {
        mutable.value = mutable.value.copy(progress = message)
    }

    /**
     * Checks for cancellation one last time, then clears cancellable and runs the block on IO
     * under NonCancellable. A save that has started therefore always finishes, even if the task is
     * cancelled.
     */
    internal suspend fun <T> commit(block: () -> T): T {
        currentCoroutineContext().ensureActive()
        mutable.value =
            mutable.value.copy(
                cancellable = false,
                progress = "正在保存到项目",
            )
        return withContext(Dispatchers.IO + NonCancellable) {
            block()
        }
    }

    /**
     * Starts a job only when nothing is busy and a project is loaded. The block receives the state
     * snapshot taken at start rather than live state.
     */
    private fun runTask(
        message: String,
        block: suspend (MaterialToolsState) -> Unit,
    ) {
        if (
            mutable.value.busy ||
            mutable.value.projectId.isEmpty()
        )
            return
        discardTemporaryOutputs()
        val snapshot = mutable.value
        // Numbers this task so later checks can tell whether it is still the current one.
        val taskGeneration = ++generation
        mutable.value =
            snapshot.copy(
                outputs = emptyList(),
                busy = true,
                cancellable = true,
                progress = message,
                error = null,
                notice = null,
            )
        task =
            viewModelScope.launch {
                try {
                    // Off the main thread, so the progress card and its cancel show while the work runs.
                    withContext(Dispatchers.Default) { block(snapshot) }
                } catch (error: CancellationException) {
                    // Only the current task reports its own cancellation. A task cancelled by
                    // cancel() finds the generation already moved on.
                    if (taskGeneration == generation) {
                        mutable.value =
                            mutable.value.copy(
                                busy = false,
                                error = null,
                                notice = "已取消，已保存的材料保持不变",
                            )
                    }
                } catch (error: Exception) {
                    mutable.value =
                        mutable.value.copy(
                            busy = false,
                            error =
                                error.message ?: "整理失败",
                        )
                } finally {
                    // Clears busy only when this task is still current and nothing else has
                    // cleared it, so an older task cannot unlock a newer one.
                    if (
                        taskGeneration == generation &&
                        mutable.value.busy
                    ) {
                        mutable.value =
                            mutable.value.copy(busy = false)
                    }
                }
            }
    }

    /**
     * Deletes only outputs that missed the size limit. Outputs within it were already deleted
     * after archiving.
     */
    private fun discardTemporaryOutputs() {
        mutable.value.outputs.forEach {
            if (!it.meetsLimit) it.file.delete()
        }
    }

    /**
     * Removes the rejected outputs and the import scratch directory when the view model is
     * destroyed.
     */
    override fun onCleared() {
        discardTemporaryOutputs()
        importRoot.deleteRecursively()
        super.onCleared()
    }

    /**
     * Builds pages in sortIndex order. The corrected file is preferred and the original source is
     * the fallback; if neither is a regular file, the load fails with the page label.
     */
    internal fun sourcePages(
        project: MaterialProject,
    ): List<MaterialSourcePage> =
        project.pages.sortedBy { it.sortIndex }.map { page ->
            val file =
                page.correctedPath
                    ?.let(repository::resolveStoredFile)
                    ?.takeIf { it.isFile }
                    ?: repository
                        .resolveStoredFile(page.sourcePath)
                        ?.takeIf { it.isFile }
                    ?: error("${page.label}的文件已不存在，请重新导入")
            val bounds =
                BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
            BitmapFactory.decodeFile(file.path, bounds)
            require(bounds.outWidth > 0 && bounds.outHeight > 0) {
                "${page.label}无法读取"
            }
            MaterialSourcePage(
                page.id,
                file.path,
                page.label,
                bounds.outWidth,
                bounds.outHeight,
                rotation = page.rotationDegrees,
            )
        }

    /**
     * Rebuilds pages from a saved project and keeps each page's sizing by id, defaulting to FIT
     * for new pages.
     */
    internal fun refreshPages(project: MaterialProject) {
        val current = mutable.value
        val pages =
            sourcePages(project).map { source ->
                val existing =
                    current.pages.firstOrNull {
                        it.id == source.id
                    }
                source.copy(
                    sizing = existing?.sizing ?: CopySizing.FIT,
                )
            }
        mutable.value =
            current.copy(
                pages = pages,
                excluded =
                    current.excluded.intersect(
                        pages.map { it.id }.toSet(),
                    ),
                selectedPageId =
                    current.selectedPageId
                        ?.takeIf { id -> pages.any { it.id == id } }
                        ?: pages.firstOrNull()?.id,
                suggestions = emptyList(),
                ocrComplete = false,
                reviews = emptyList(),
                pairingConfirmed = false,
            )
    }

    private fun draftFile(projectId: String): File =
        File(
            repository.workspaceDirectory,
            "projects/$projectId/material_tools.json",
        )

    /**
     * Debounces draft writes by 180 ms. Every call cancels the pending job and bumps the version,
     * so only the last request in a burst writes.
     */
    private fun scheduleDraft() {
        draftJob?.cancel()
        val current = mutable.value
        val version = ++draftGeneration
        // The version is bumped before this early return, so a busy state still invalidates any
        // write that was already waiting.
        if (
            current.projectId.isEmpty() ||
            current.busy
        ) return
        draftJob =
            viewModelScope.launch {
                delay(180)
                withContext(Dispatchers.IO) {
                    writeDraft(current, version)
                }
            }
    }

    /**
     * Writes immediately on the caller's thread rather than after the delay. The new version also
     * makes any in-flight delayed write stale.
     */
    fun flushDraft() {
        draftJob?.cancel()
        val current = mutable.value
        val version = ++draftGeneration
        if (!current.busy) writeDraft(current, version)
    }

    // Only the most recently requested draft version is written.
    @Synchronized
    private fun writeDraft(
        state: MaterialToolsState,
        version: Long,
    ) {
        // Skips stale versions, states with no project, and projects the repository no longer
        // returns.
        if (
            version != draftGeneration ||
            state.projectId.isEmpty() ||
            repository.get(state.projectId) == null
        ) return
        // Write failures are swallowed, so a draft that cannot be saved never disturbs the tool.
        runCatching {
            val draft =
                JSONObject()
                    .put("order", JSONArray(state.pages.map { it.id }))
                    .put("excluded", JSONArray(state.excluded.toList()))
                    .put("cardIds", JSONArray(state.pages.filter { it.sizing == CopySizing.CARD }.map { it.id }))
                    .put("columns", state.mixedSpec.columns)
                    .put("landscape", state.mixedSpec.landscape)
                    .put("alignment", state.mixedSpec.alignment.name)
                    .put("limit", state.limitText)
                    .put("mb", state.limitInMb)
                    .put("format", state.format.name)
                    .put("recipients", state.recipients)
                    .put("purpose", state.purpose)
                    .put("date", state.validUntil)
                    .put("watermark", state.useWatermark)
            // AtomicFile writes to a separate file and replaces the old draft only in finishWrite,
            // so a failed write leaves the previous draft intact.
            val file = AtomicFile(draftFile(state.projectId))
            val stream = file.startWrite()
            try {
                stream.write(draft.toString().toByteArray())
                file.finishWrite(stream)
            } catch (error: Exception) {
                file.failWrite(stream)
                throw error
            }
        }
    }

    /**
     * Merges the saved draft into freshly loaded state. Any parse failure returns the input state
     * unchanged.
     */
    internal fun readDraft(
        state: MaterialToolsState,
    ): MaterialToolsState =
        runCatching {
            val file = draftFile(state.projectId)
            // This return leaves readDraft itself, since runCatching is inline.
            if (!file.exists()) return state
            val json = JSONObject(file.readText())
            fun ids(name: String): List<String> =
                json.optJSONArray(name)?.let {
                    List(it.length()) { index ->
                        it.optString(index)
                    }
                } ?: emptyList()
            val order = ids("order")
            val card = ids("cardIds").toSet()
            // Pages missing from the saved order sort last, and the stable sort keeps their
            // relative order. With saved order [b, a] and pages [a, b, c], the result is b, a, c.
            val ordered =
                state.pages.sortedBy {
                    order.indexOf(it.id).takeIf { it >= 0 }
                        ?: Int.MAX_VALUE
                }.map {
                    it.copy(
                        sizing =
                            if (it.id in card) CopySizing.CARD
                            else CopySizing.FIT,
                    )
                }
            state.copy(
                pages = ordered,
                excluded =
                    ids("excluded").toSet().intersect(
                        ordered.map { it.id }.toSet(),
                    ),
                mixedSpec =
                    MixedCopySpec(
                        json.optInt("columns", 2)
                            .coerceIn(1, 2),
                        json.optBoolean("landscape"),
                        runCatching {
                            // Unknown or missing enum names fall back to CENTER here and to PDF
                            // for the format.
                            CopyAlignment.valueOf(
                                json.optString("alignment"),
                            )
                        }.getOrDefault(CopyAlignment.CENTER),
                    ),
                limitText = json.optString("limit", "2"),
                limitInMb = json.optBoolean("mb", true),
                format =
                    runCatching {
                        DeliveryFormat.valueOf(
                            json.optString("format"),
                        )
                    }.getOrDefault(DeliveryFormat.PDF),
                recipients =
                    json.optString("recipients", state.recipients)
                        .take(400),
                purpose =
                    json.optString("purpose", state.purpose)
                        .take(40),
                validUntil =
                    json.optString("date").take(20),
                useWatermark =
                    json.optBoolean("watermark", true),
            )
        }.getOrDefault(state)
}
