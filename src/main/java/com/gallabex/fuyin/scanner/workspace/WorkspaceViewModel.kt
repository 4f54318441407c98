/*
 * Turns the repository's workspace snapshot and this screen's own choices (section, search text,
 * status filter, sort, template tab, selected project) into one WorkspacePresentationState that
 * the UI observes. Every setter changes one field and then calls publish, which rebuilds the whole
 * state from scratch. Changes to stored data go through mutate, which runs the repository call on
 * the IO dispatcher and then records either a success message or an error message before
 * publishing again. A collector started in init swaps in each new repository snapshot and
 * republishes. Export lookups and file resolution read the repository's current value directly
 * rather than the cached snapshot.
 */
package com.gallabex.fuyin.scanner.workspace

import android.app.Application
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.gallabex.fuyin.scanner.workspace.data.MaterialProjectRepository
import com.gallabex.fuyin.scanner.workspace.data.WorkspaceSnapshot
import com.gallabex.fuyin.scanner.workspace.model.ExportRecord
import com.gallabex.fuyin.scanner.workspace.model.MaterialKind
import com.gallabex.fuyin.scanner.workspace.model.MaterialProject
import com.gallabex.fuyin.scanner.workspace.model.ProjectFilter
import com.gallabex.fuyin.scanner.workspace.model.ProjectSort
import com.gallabex.fuyin.scanner.workspace.model.ProjectStatus
import com.gallabex.fuyin.scanner.workspace.model.ScanTemplate
import com.gallabex.fuyin.scanner.workspace.model.WatermarkTemplate
import com.gallabex.fuyin.scanner.workspace.ui.ExportHistoryFormat
import com.gallabex.fuyin.scanner.workspace.ui.ExportHistoryUiItem
import com.gallabex.fuyin.scanner.workspace.ui.MaterialCreationMode
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceExportRecord
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceExportStatus
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceHomeModel
import com.gallabex.fuyin.scanner.workspace.ui.WorkspacePageStatus
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceProjectCollectionState
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceProjectDetail
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceProjectFilter
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceProjectItem
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceProjectPage
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceProjectSort
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceProjectStatus
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceSection
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceTemplateItem
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceTemplateKind
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceTemplateSymbol
import com.gallabex.fuyin.scanner.workspace.ui.WorkspaceUiModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

class WorkspaceViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The repository is fetched from a shared provider, and its current value seeds snapshot, so
     * the first presentation can be built before the collector in init has run.
     */
    private val repository: MaterialProjectRepository = WorkspaceRepositoryProvider.get(application)
    private var snapshot = repository.state.value
    private var selectedSection = WorkspaceSection.HOME
    private var projectQuery = ""
    private var projectFilter = WorkspaceProjectFilter.ALL
    private var projectSort = WorkspaceProjectSort.UPDATED_DESCENDING
    private var selectedTemplateKind = WorkspaceTemplateKind.SCAN
    private var selectedProjectId: String? = null
    private var operationMessage: String? = null
    private var operationError: String? = null

    /**
     * Kotlin initializes properties in declaration order, so this must stay below every field that
     * buildPresentation reads; moved higher, it would see those fields still null.
     */
    private val _state = MutableStateFlow(buildPresentation())
    val state: StateFlow<WorkspacePresentationState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // collectLatest on a StateFlow first delivers the current value, so one extra publish
            // follows construction even when nothing has changed.
            repository.state.collectLatest { next ->
                snapshot = next
                publish()
            }
        }
    }

    fun selectSection(section: WorkspaceSection) {
        selectedSection = section
        publish()
    }

    fun updateSearch(query: String) {
        // Queries are cut to 80 characters before they reach repository.list.
        projectQuery = query.take(80)
        publish()
    }

    fun updateFilter(filter: WorkspaceProjectFilter) {
        projectFilter = filter
        publish()
    }

    fun updateSort(sort: WorkspaceProjectSort) {
        projectSort = sort
        publish()
    }

    fun selectTemplateKind(kind: WorkspaceTemplateKind) {
        selectedTemplateKind = kind
        publish()
    }

    fun selectProject(projectId: String?) {
        selectedProjectId = projectId
        publish()
    }

    /**
     * A null success message means a successful reload clears both the message and the error, so
     * the UI shows nothing.
     */
    fun refresh() = mutate(successMessage = null) { repository.reload() }

    fun renameProject(projectId: String, name: String) = mutate("项目已重命名") {
        repository.rename(projectId, name)
    }

    fun copyProject(projectId: String) = mutate("已创建项目副本") {
        repository.duplicate(projectId)
    }

    fun deleteProject(projectId: String) = mutate("项目已删除") {
        repository.delete(projectId)
        // Selection is cleared on the main thread, only after repository.delete returned without throwing.
        viewModelScope.launch {
            if (selectedProjectId == projectId) {
                selectedProjectId = null
                publish()
            }
        }
    }

    fun updateProjectWatermark(
        projectId: String,
        enabled: Boolean,
        text: String? = null,
        repeatWatermark: Boolean? = null,
        watermarkOpacity: Float? = null,
    ) = mutate("水印设置已更新") {
        repository.updateProjectWatermark(projectId, enabled, text, repeatWatermark, watermarkOpacity)
    }

    fun addWatermarkTemplate(name: String, text: String, repeat: Boolean, opacity: Float) =
        mutate("水印模板已保存") {
        repository.addWatermarkTemplate(name, text, repeat, opacity)
    }

    fun updateWatermarkTemplate(template: WatermarkTemplate) = mutate("水印模板已更新") {
        repository.updateWatermarkTemplate(template)
    }

    fun deleteWatermarkTemplate(templateId: String) = mutate("水印模板已删除") {
        repository.deleteWatermarkTemplate(templateId)
    }

    fun clearOperationMessage() {
        operationMessage = null
        operationError = null
        publish()
    }

    fun project(projectId: String) = repository.get(projectId)

    /**
     * Gathers every export from every project in the repository's current value, newest createdAt
     * first, with ties broken by id descending. Each PDF is opened on the calling thread to count
     * its pages.
     */
    fun exportHistoryItems(): List<ExportHistoryUiItem> = repository.state.value.projects.asSequence()
        .flatMap { project ->
            project.exports.asSequence().map { export ->
                WorkspaceExportLookup(projectId = project.id, project = project, record = export)
            }
        }
        .sortedWith(compareByDescending<WorkspaceExportLookup> { it.record.createdAt }.thenByDescending { it.record.id })
        .map { item ->
            val project = item.project
            val export = item.record
            val file = resolveExportFile(export)
            val savedUri = export.savedUri
            ExportHistoryUiItem(
                id = export.id,
                fileName = export.fileName,
                format = when {
                    // A MIME type containing neither "pdf" nor "png" is labelled JPEG, including
                    // types that are not images.
                    export.mimeType.contains("pdf", ignoreCase = true) -> ExportHistoryFormat.PDF
                    export.mimeType.contains("png", ignoreCase = true) -> ExportHistoryFormat.PNG
                    else -> ExportHistoryFormat.JPEG
                },
                createdAt = formatDate(export.createdAt),
                sizeLabel = formatFileSize(export.sizeBytes),
                pageCount = if (export.mimeType.contains("pdf", ignoreCase = true)) pdfPageCount(file) else 1,
                purpose = export.purpose,
                pathHint = when {
                    // A recorded device URI takes precedence, so the label does not depend on
                    // whether the archived copy still exists.
                    !savedUri.isNullOrBlank() -> "已保存到设备"
                    file != null -> "应用私有归档"
                    else -> "归档文件已不存在"
                },
                savedToDevice = !savedUri.isNullOrBlank(),
                canPrint = export.mimeType.contains("pdf", ignoreCase = true),
            )
        }
        .toList()

    /**
     * Reads repository.state.value rather than snapshot, so lookups can see data that has not been
     * published yet.
     */
    fun exportRecord(exportId: String): WorkspaceExportLookup? = findExport(repository.state.value, exportId)

    fun exportFile(exportId: String): File? = exportRecord(exportId)?.record?.let(::resolveExportFile)

    /**
     * Uses the same ordering as exportHistoryItems, so this id matches the first history entry for
     * the project. It is null when the project is unknown or has no exports.
     */
    fun latestExportId(projectId: String): String? = repository.get(projectId)
        ?.exports
        ?.maxWithOrNull(compareBy<ExportRecord> { it.createdAt }.thenBy { it.id })
        ?.id

    /**
     * Returns null when the project is unknown, has no exports, or its newest export no longer
     * resolves to a file on disk; an older export is never used in its place.
     */
    fun latestExportFile(projectId: String): File? = repository.get(projectId)
        ?.exports
        ?.maxWithOrNull(compareBy<ExportRecord> { it.createdAt }.thenBy { it.id })
        ?.let(::resolveExportFile)

    fun markExportSaved(exportId: String, savedUri: String?) = mutate("已记录文件保存位置") {
        // The lookup runs inside the IO action. An unknown id makes error() throw, and mutate
        // turns that exception's message into operationError.
        val target = exportRecord(exportId) ?: error("未找到该导出记录")
        repository.updateExportSavedUri(target.projectId, exportId, savedUri)
    }

    fun deleteExport(exportId: String) = mutate("导出记录已删除") {
        val target = exportRecord(exportId) ?: error("未找到该导出记录")
        repository.deleteExport(target.projectId, exportId)
    }

    fun scanTemplate(templateId: String): ScanTemplate? =
        repository.state.value.scanTemplates.firstOrNull { it.id == templateId }

    fun materialKindForTemplate(templateId: String): MaterialKind? =
        scanTemplate(templateId)?.kind

    fun watermarkTemplate(templateId: String): WatermarkTemplate? =
        repository.state.value.watermarkTemplates.firstOrNull { it.id == templateId }

    /**
     * The repository's resolution is tried first; failing that, the stored path is used only if it
     * is absolute. In both cases the result is kept only when it names an existing regular file.
     */
    private fun resolveExportFile(export: ExportRecord): File? =
        (repository.resolveStoredFile(export.filePath)
            ?: File(export.filePath).takeIf { it.isAbsolute })?.takeIf { it.isFile }

    /**
     * viewModelScope runs on the main thread, so the message fields are only written there, while
     * the action itself runs on IO. The two message fields are mutually exclusive: success clears
     * the error, and failure clears the message.
     */
    private fun mutate(successMessage: String?, action: () -> Any?) {
        viewModelScope.launch {
            val result = runCatching { withContext(Dispatchers.IO) { action() } }
            if (result.isSuccess) {
                operationMessage = successMessage
                operationError = null
            }
            result.exceptionOrNull()?.let { error ->
                operationError = error.message ?: "操作未完成，请稍后重试"
                operationMessage = null
            }
            publish()
        }
    }

    private fun publish() {
        _state.value = buildPresentation()
    }

    private fun buildPresentation(): WorkspacePresentationState {
        val state = snapshot
        val status = when (projectFilter) {
            WorkspaceProjectFilter.ALL -> emptySet()
            // The draft filter covers both DRAFT and READY, matching how toProjectItem shows every
            // project that is not exported as a draft.
            WorkspaceProjectFilter.DRAFT -> setOf(ProjectStatus.DRAFT, ProjectStatus.READY)
            WorkspaceProjectFilter.COMPLETED -> setOf(ProjectStatus.EXPORTED)
        }
        val querySort = when (projectSort) {
            WorkspaceProjectSort.UPDATED_DESCENDING -> ProjectSort.UPDATED_DESC
            WorkspaceProjectSort.CREATED_DESCENDING -> ProjectSort.CREATED_DESC
            WorkspaceProjectSort.NAME_ASCENDING -> ProjectSort.TITLE_ASC
        }
        // Only the project list goes through the repository's filter, search and sort; the home
        // section below works on all projects in the snapshot.
        val filtered = repository.list(
            ProjectFilter(
                searchQuery = projectQuery,
                statuses = status,
                sort = querySort,
            ),
        )
        val recent = state.projects.sortedByDescending { it.updatedAt }
        // The continue-draft card is the most recently updated project that is not EXPORTED,
        // whatever filter is active.
        val latest = recent.firstOrNull { it.status != ProjectStatus.EXPORTED }
        val projectState = when {
            // A snapshot error replaces the list only when nothing matched; if some projects
            // match, they are shown and the error appears only on the home model.
            state.errorMessage != null && filtered.isEmpty() -> WorkspaceProjectCollectionState.Error(state.errorMessage!!)
            // The empty-state wording depends on whether a search is active, so the user is told
            // to change the keyword rather than to create a project.
            filtered.isEmpty() -> WorkspaceProjectCollectionState.Empty(
                title = if (projectQuery.isBlank()) "还没有项目" else "没有找到相关材料",
                message = if (projectQuery.isBlank()) {
                    "新建材料后，草稿与导出记录会统一保存在本机。"
                } else {
                    "可以更换关键词或筛选状态后重试。"
                },
            )

            else -> WorkspaceProjectCollectionState.Content(filtered.map { it.toProjectItem() })
        }
        val model = WorkspaceUiModel(
            selectedSection = selectedSection,
            home = WorkspaceHomeModel(
                continueDraft = latest?.toProjectItem(),
                recentProjects = recent.take(4).map { it.toProjectItem() },
                errorMessage = state.errorMessage,
            ),
            projectQuery = projectQuery,
            projectFilter = projectFilter,
            projectSort = projectSort,
            projects = projectState,
            selectedTemplateKind = selectedTemplateKind,
            scanTemplates = state.scanTemplates.map { it.toTemplateItem() },
            watermarkTemplates = state.watermarkTemplates.map { it.toTemplateItem() },
        )
        // The selected project is looked up again on every publish. After a deletion the detail
        // becomes null while selectedProjectId is kept until deleteProject clears it.
        val selectedProject = selectedProjectId?.let(repository::get)
        return WorkspacePresentationState(
            model = model,
            selectedProject = selectedProject?.toDetail(),
            selectedProjectId = selectedProjectId,
            operationMessage = operationMessage,
            operationError = operationError,
        )
    }

    private fun MaterialProject.toProjectItem(): WorkspaceProjectItem {
        // Despite the name, lastPage holds the absolute paths of every page's thumbnail in
        // sortIndex order, skipping pages whose thumbnail is missing or does not resolve.
        val lastPage = pages.sortedBy { it.sortIndex }.mapNotNull { page ->
            page.thumbnailPath?.let(repository::resolveStoredFile)?.absolutePath
        }
        val progress = progressFor(this)
        return WorkspaceProjectItem(
            id = id,
            title = title,
            description = buildProjectDescription(this),
            updatedAt = formatDate(updatedAt),
            pageCount = pages.size,
            status = if (status == ProjectStatus.EXPORTED) {
                WorkspaceProjectStatus.COMPLETED
            } else {
                WorkspaceProjectStatus.DRAFT
            },
            thumbnailPaths = lastPage,
            progressHeadline = progress.first,
            progressDetail = progress.second,
            createdAt = formatDate(createdAt),
        )
    }

    private fun MaterialProject.toDetail(): WorkspaceProjectDetail = WorkspaceProjectDetail(
        id = id,
        title = title,
        description = buildProjectDescription(this),
        status = if (status == ProjectStatus.EXPORTED) {
            WorkspaceProjectStatus.COMPLETED
        } else {
            WorkspaceProjectStatus.DRAFT
        },
        updatedAt = formatDate(updatedAt),
        watermarkEnabled = watermarkEnabled,
        watermarkText = watermarkText,
        pages = pages.sortedBy { it.sortIndex }.map { page ->
            WorkspaceProjectPage(
                id = page.id,
                title = page.label,
                description = page.qualityWarnings.ifEmpty {
                    // A page with no quality warnings gets a single default line; otherwise its
                    // warnings are joined with "·". The page status is READY exactly when that
                    // list is empty.
                    listOf("边界与清晰度检查完成")
                }.joinToString("·"),
                thumbnailPath = page.thumbnailPath?.let(repository::resolveStoredFile)?.absolutePath,
                status = if (page.qualityWarnings.isEmpty()) WorkspacePageStatus.READY else WorkspacePageStatus.NEEDS_ATTENTION,
            )
        },
        exportRecords = exports.sortedByDescending { it.createdAt }.map { export ->
            WorkspaceExportRecord(
                id = export.id,
                fileName = export.fileName,
                formatLabel = export.mimeType.substringAfter('/').uppercase(Locale.ROOT),
                createdAt = formatDate(export.createdAt),
                sizeLabel = formatFileSize(export.sizeBytes),
                status = if (resolveExportFile(export) != null) {
                    WorkspaceExportStatus.READY
                } else {
                    WorkspaceExportStatus.FAILED
                },
            )
        },
    )

    private fun ScanTemplate.toTemplateItem(): WorkspaceTemplateItem = WorkspaceTemplateItem(
        id = id,
        title = name,
        description = description,
        kind = WorkspaceTemplateKind.SCAN,
        symbol = kind.symbol(),
        builtIn = isBuiltIn,
    )

    /**
     * Watermark templates show their watermark text as the description and always use the same
     * symbol.
     */
    private fun WatermarkTemplate.toTemplateItem(): WorkspaceTemplateItem = WorkspaceTemplateItem(
        id = id,
        title = name,
        description = text,
        kind = WorkspaceTemplateKind.WATERMARK,
        symbol = WorkspaceTemplateSymbol.PURPOSE,
        builtIn = isBuiltIn,
    )

    /**
     * Builds a description such as "<kind name> · <purpose> · 3 页". A blank purpose or recipient
     * is skipped, and the page count is left out when there are no pages.
     */
    private fun buildProjectDescription(project: MaterialProject): String {
        val parts = mutableListOf(project.kind.displayName)
        if (!project.purpose.isNullOrBlank()) {
            parts += project.purpose
        }
        if (!project.recipient.isNullOrBlank()) {
            parts += project.recipient
        }
        if (project.pages.isNotEmpty()) {
            parts += "${project.pages.size} 页"
        }
        return parts.joinToString(" · ")
    }

    /**
     * Branch order matters. An ID-card copy with status READY and exactly one page matches the
     * second branch and prompts for the back side, not the READY text. A two-page ID-card copy
     * falls through to READY or to the page-count branch.
     */
    private fun progressFor(project: MaterialProject): Pair<String, String> = when {
        project.status == ProjectStatus.EXPORTED -> "已导出" to "可再次编辑或分享"
        project.kind in setOf(MaterialKind.ID_CARD_COPY, MaterialKind.BANK_CARD_COPY) && project.pages.size == 1 ->
            "正面已完成" to "待拍反面"

        project.status == ProjectStatus.READY -> "内容已完成" to "待设置水印与导出"
        project.pages.isNotEmpty() -> "已整理 ${project.pages.size} 页" to "可继续添加页面"
        else -> "项目已建立" to "待拍摄或导入材料"
    }

    /**
     * This when is an exhaustive expression, so a new MaterialKind needs a branch here before the
     * code compiles.
     */
    private fun MaterialKind.symbol(): WorkspaceTemplateSymbol = when (this) {
        MaterialKind.ID_CARD_COPY -> WorkspaceTemplateSymbol.ID_CARD
        MaterialKind.BANK_CARD_COPY -> WorkspaceTemplateSymbol.BANK_CARD
        MaterialKind.PASSPORT_COPY -> WorkspaceTemplateSymbol.PASSPORT
        MaterialKind.MULTI_PAGE -> WorkspaceTemplateSymbol.MULTI_PAGE
        MaterialKind.IMAGES_TO_PDF -> WorkspaceTemplateSymbol.IMAGE_PDF
        MaterialKind.HOUSEHOLD_BOOKLET, MaterialKind.SINGLE_DOCUMENT -> WorkspaceTemplateSymbol.DOCUMENT
    }

    companion object {
        /**
         * Creation modes map one-to-one onto kinds. HOUSEHOLD_BOOKLET has no creation mode, so it
         * cannot be produced through this function.
         */
        fun MaterialCreationMode.toKind(): MaterialKind = when (this) {
            MaterialCreationMode.ID_CARD_DOUBLE -> MaterialKind.ID_CARD_COPY
            MaterialCreationMode.SINGLE_PAGE -> MaterialKind.SINGLE_DOCUMENT
            MaterialCreationMode.MULTI_PAGE -> MaterialKind.MULTI_PAGE
            MaterialCreationMode.IMAGE_TO_PDF -> MaterialKind.IMAGES_TO_PDF
            MaterialCreationMode.BANK_CARD -> MaterialKind.BANK_CARD_COPY
            MaterialCreationMode.PASSPORT -> MaterialKind.PASSPORT_COPY
        }

        /**
         * If two projects hold an export with the same id, the project listed first in the
         * snapshot wins.
         */
        private fun findExport(
            snapshot: WorkspaceSnapshot,
            exportId: String,
        ): WorkspaceExportLookup? = snapshot.projects.asSequence()
            .mapNotNull { project ->
                project.exports.firstOrNull { it.id == exportId }?.let { export ->
                    WorkspaceExportLookup(
                        projectId = project.id,
                        project = project,
                        record = export,
                    )
                }
            }
            .firstOrNull()

        /** The page count of an exported PDF; 1 when it can't be read. */
        private fun pdfPageCount(file: File?): Int = runCatching {
            // Any failure is caught by runCatching and becomes 1, including a null or missing file
            // and an unreadable PDF. Both the descriptor and the renderer are closed by use.
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
                PdfRenderer(descriptor).use { it.pageCount }
            }
        }.getOrDefault(1)

        /**
         * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
         * threads. It formats in the device's default time zone.
         */
        internal fun formatDate(timestamp: Long): String =
            SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE).format(Date(timestamp))

        /**
         * Sizes use 1024-based units. For example, 1023 gives "1023 B", 1536 gives "2 KB" (1.5
         * rounded half up by %.0f), and 1048576 gives "1.0 MB".
         */
        internal fun formatFileSize(bytes: Long): String = when {
            bytes >= 1024L * 1024L -> String.format(
                Locale.SIMPLIFIED_CHINESE,
                "%.1f MB",
                bytes.toDouble() / 1024 / 1024,
            )

            bytes >= 1024L -> String.format(Locale.SIMPLIFIED_CHINESE, "%.0f KB", bytes.toDouble() / 1024)
            else -> "$bytes B"
        }
    }
}
