/*
 * Keeps material projects, their page images and their export archives under the app's files
 * directory, with one JSON index as the record of what exists. Each change to projects or
 * templates builds a new WorkspaceIndex copy and passes it to persistAndPublish, which writes the
 * index through AtomicFile and only then swaps the in-memory index and pushes a new
 * WorkspaceSnapshot with a higher revision to the changes flow. Image, copy and archive work
 * happens first, in fresh id-named directories, so a failure can delete just those directories and
 * leave the index as it was. Paths in the index are stored relative to the workspace root, and
 * each one is resolved and checked against that root before it is read, copied or deleted. Public
 * methods that touch the index are @Synchronized, so they run one at a time on a repository
 * instance.
 */
package com.gallabex.fuyin.scanner.workspace.data

import android.content.Context
import android.graphics.Bitmap
import android.util.AtomicFile
import com.gallabex.fuyin.scanner.studio.MaterialImageIO
import com.gallabex.fuyin.scanner.studio.MaterialOutput
import com.gallabex.fuyin.scanner.studio.MaterialSourcePage
import com.gallabex.fuyin.scanner.workspace.model.ExportRecord
import com.gallabex.fuyin.scanner.workspace.model.MaterialKind
import com.gallabex.fuyin.scanner.workspace.model.MaterialProject
import com.gallabex.fuyin.scanner.workspace.model.ProjectFilter
import com.gallabex.fuyin.scanner.workspace.model.ProjectPage
import com.gallabex.fuyin.scanner.workspace.model.ProjectStatus
import com.gallabex.fuyin.scanner.workspace.model.WatermarkTemplate
import com.gallabex.fuyin.scanner.workspace.model.WorkspaceDefaults
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Stores material projects in a JSON index written through AtomicFile, with page images under the workspace. */
class MaterialProjectRepository(
    context: Context,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    companion object {
        const val WORKSPACE_DIRECTORY = "material_workspace"
        private const val PROJECTS_DIRECTORY = "projects"
        private const val RECOVERY_DIRECTORY = "recovery"
        private const val INDEX_FILE_NAME = "index.json"
        private const val SOURCE_IMAGE_NAME = "source.jpg"
        private const val CORRECTED_IMAGE_NAME = "corrected.jpg"
        private const val THUMBNAIL_IMAGE_NAME = "thumbnail.jpg"
        private const val EXPORTS_DIRECTORY = "exports"
        /**
         * Default long edge for thumbnails; savePageBitmap accepts callers' values only in
         * 96..1600.
         */
        private const val DEFAULT_THUMBNAIL_MAX_EDGE = 480
        private const val SOURCE_JPEG_QUALITY = 95
        private const val THUMBNAIL_JPEG_QUALITY = 82
        /**
         * normalizeSavedUri rejects saved URIs longer than this after trimming.
         */
        private const val MAX_SAVED_URI_LENGTH = 4_096
    }

    // Only the files directory is taken from the context; no Context is kept as a property after
    // construction.
    private val workspaceRoot = File(context.applicationContext.filesDir, WORKSPACE_DIRECTORY)
    private val projectsRoot = File(workspaceRoot, PROJECTS_DIRECTORY)
    private val recoveryRoot = File(workspaceRoot, RECOVERY_DIRECTORY)
    private val indexFile = File(workspaceRoot, INDEX_FILE_NAME)
    // All index writes go through this AtomicFile, and loadIndex reads through it too.
    private val atomicIndex = AtomicFile(indexFile)

    // The in-memory index that every query reads; it is replaced only after a successful write, or
    // by loadIndex.
    private var index: WorkspaceIndex = emptyIndex()
    // Raw text of an index file that failed to decode; persistAndPublish writes it into recovery
    // before anything overwrites the index.
    private var pendingCorruptIndex: String? = null
    // Set when the index file could not be read at all; the next write first copies the on-disk
    // index files into recovery.
    private var pendingUnreadIndex = false
    private val _changes: MutableStateFlow<WorkspaceSnapshot>
    // Rises by one with each published snapshot, so observers can tell publishes apart.
    private var revision = 0L

    val changes: StateFlow<WorkspaceSnapshot>
    // Same flow as changes, under a second name.
    val state: StateFlow<WorkspaceSnapshot> get() = changes
    val workspaceDirectory: File get() = workspaceRoot

    // index must be set before snapshot() runs, because the first snapshot is built from it; a
    // load error becomes that snapshot's error message.
    init {
        val loaded = loadIndex()
        index = loaded.index
        _changes = MutableStateFlow(snapshot(errorMessage = loaded.errorMessage))
        changes = _changes.asStateFlow()
    }

    // Rereads the index from disk and drops the in-memory copy; if the read fails, the workspace
    // shows as empty with an error, and the pending flags make the next write back up the old file
    // first.
    @Synchronized
    fun reload(): WorkspaceSnapshot {
        val loaded = loadIndex()
        index = loaded.index
        revision++
        _changes.value = snapshot(errorMessage = loaded.errorMessage)
        return _changes.value
    }

    // Does nothing when there is no error, so observers get no new snapshot for a no-op.
    @Synchronized
    fun clearError() {
        if (_changes.value.errorMessage == null) return
        revision++
        _changes.value = snapshot(errorMessage = null)
    }

    // Trims the text fields and stamps createdAt and updatedAt with one clock reading; if the
    // index write throws, the project is not added and nothing is returned.
    @Synchronized
    fun create(
        title: String,
        kind: MaterialKind,
        watermarkText: String = WorkspaceDefaults.scanTemplate(kind).defaultWatermarkText,
        recipient: String = "",
        purpose: String = "",
        repeatWatermark: Boolean = true,
        watermarkOpacity: Float = 0.18f,
    ): MaterialProject {
        val now = now()
        val project = MaterialProject(
            id = newId("project"),
            title = title.trim(),
            kind = kind,
            createdAt = now,
            updatedAt = now,
            watermarkText = watermarkText.trim(),
            recipient = recipient.trim(),
            purpose = purpose.trim(),
            repeatWatermark = repeatWatermark,
            watermarkOpacity = watermarkOpacity,
        )
        persistAndPublish(index.copy(projects = index.projects + project))
        return project
    }

    // The default title is made unique, so a second default project of the same kind gets a " 2"
    // suffix.
    @Synchronized
    fun create(kind: MaterialKind): MaterialProject =
        create(uniqueTitle(WorkspaceDefaults.defaultProjectTitle(kind)), kind)

    // The template's text, repeat flag and opacity are copied into the new project; a template id
    // that is not in the index throws before anything is written.
    @Synchronized
    fun createFromWatermarkTemplate(
        title: String,
        kind: MaterialKind,
        templateId: String,
        recipient: String = "",
        purpose: String = "资料办理",
    ): MaterialProject {
        val template = index.watermarkTemplates.firstOrNull { it.id == templateId }
            ?: throw WorkspaceRepositoryException("未找到所选水印模板，请刷新后重试")
        return create(
            title = title,
            kind = kind,
            watermarkText = template.text,
            recipient = recipient,
            purpose = purpose,
            repeatWatermark = template.repeat,
            watermarkOpacity = template.opacity,
        )
    }

    // Replaces the project with the same id or appends it; an existing project keeps its stored
    // createdAt, whatever the argument carries.
    @Synchronized
    fun upsert(project: MaterialProject): MaterialProject {
        val existing = get(project.id)
        // Pages are ordered by sortIndex, then by createdAt, and renumbered from 0; for example
        // A(sortIndex 3), B(1, created 20) and C(1, created 10) become C=0, B=1, A=2.
        val sortedPages = project.pages
            .sortedWith(compareBy<ProjectPage> { it.sortIndex }.thenBy { it.createdAt })
            .mapIndexed { i, page -> page.copy(sortIndex = i) }
        val normalized = project.copy(
            title = project.title.trim(),
            createdAt = existing?.createdAt ?: project.createdAt,
            updatedAt = maxOf(existing?.createdAt ?: project.createdAt, now()),
            watermarkText = project.watermarkText.trim(),
            recipient = project.recipient.trim(),
            purpose = project.purpose.trim(),
            pages = sortedPages,
        )
        // A new id is appended at the end of the project list; a known id keeps its position.
        val projects = if (existing == null) index.projects + normalized
        else index.projects.map { if (it.id == normalized.id) normalized else it }
        persistAndPublish(index.copy(projects = projects))
        return normalized
    }

    // Linear search over the in-memory index; returns null for an unknown id without touching
    // disk.
    @Synchronized
    fun get(projectId: String): MaterialProject? = index.projects.firstOrNull { it.id == projectId }

    @Synchronized
    fun requireProject(projectId: String): MaterialProject =
        get(projectId) ?: throw WorkspaceRepositoryException("未找到该材料项目，可能已被删除")

    @Synchronized
    fun list(filter: ProjectFilter = ProjectFilter()): List<MaterialProject> =
        ProjectQuery.apply(index.projects, filter)

    // The searchQuery argument replaces any query already set in the filter.
    @Synchronized
    fun list(searchQuery: String, filter: ProjectFilter): List<MaterialProject> =
        ProjectQuery.apply(index.projects, filter.copy(searchQuery = searchQuery))

    // nowAtLeast keeps updatedAt from falling below createdAt if the clock reads earlier than
    // project creation; the status is left as it was.
    @Synchronized
    fun rename(projectId: String, newTitle: String): MaterialProject {
        val project = requireProject(projectId)
        val updated = project.copy(title = newTitle.trim(), updatedAt = nowAtLeast(project.createdAt))
        replaceProjectAndPersist(updated)
        return updated
    }

    // A blank watermark text passes enabled = false to withWatermark; the status is recomputed
    // from the page count and whether any export exists.
    @Synchronized
    fun updateProjectDetails(
        projectId: String,
        recipient: String,
        purpose: String,
        watermarkText: String,
        repeatWatermark: Boolean,
        watermarkOpacity: Float,
    ): MaterialProject {
        val project = requireProject(projectId)
        val updated = project.withWatermark(
            enabled = watermarkText.isNotBlank(),
            text = watermarkText,
        ).copy(
            status = WorkspaceDefaults.statusFor(project.kind, project.pages.size, project.exports.isNotEmpty()),
            updatedAt = nowAtLeast(project.createdAt),
            recipient = recipient.trim(),
            purpose = purpose.trim(),
            repeatWatermark = repeatWatermark,
            watermarkOpacity = watermarkOpacity,
        )
        replaceProjectAndPersist(updated)
        return updated
    }

    // Null arguments are passed through to withWatermark as they are; the status is recomputed as
    // in updateProjectDetails.
    @Synchronized
    fun updateProjectWatermark(
        projectId: String,
        enabled: Boolean,
        text: String? = null,
        repeatWatermark: Boolean? = null,
        watermarkOpacity: Float? = null,
    ): MaterialProject {
        val project = requireProject(projectId)
        val updated = project.withWatermark(enabled, text, repeatWatermark, watermarkOpacity).copy(
            status = WorkspaceDefaults.statusFor(project.kind, project.pages.size, project.exports.isNotEmpty()),
            updatedAt = nowAtLeast(project.createdAt),
        )
        replaceProjectAndPersist(updated)
        return updated
    }

    // The index is written before any file is removed, so a failed index write leaves both the
    // record and the files in place; an unknown id returns false without writing.
    @Synchronized
    fun delete(projectId: String): Boolean {
        val project = get(projectId) ?: return false
        persistAndPublish(index.copy(projects = index.projects.filterNot { it.id == project.id }))
        val directory = projectDirectory(project.id)
        // A directory that cannot be fully removed does not bring the project back; it only
        // publishes an error, and the method still returns true.
        if (directory.exists() && !deleteManagedTree(directory)) {
            publishError("项目已从列表删除，但部分本地文件未能清理，请稍后重试")
        }
        return true
    }

    // Copies the page images into a new project under a new id; export records are not copied, and
    // the copy starts with no exports.
    @Synchronized
    fun duplicate(projectId: String, title: String? = null): MaterialProject {
        val source = requireProject(projectId)
        val now = now()
        // The new id is fixed first, so every page copy goes under this project's directory, and
        // one recursive delete removes all copies on failure.
        val duplicateId = newId("project")
        val destination = projectDirectory(duplicateId)
        // The project is built before any file is copied, so an invalid title leaves no files.
        val empty = MaterialProject(
            id = duplicateId,
            title = title?.trim()?.takeIf { it.isNotEmpty() } ?: uniqueTitle(source.title.take(77) + " 副本"),
            kind = source.kind,
            status = WorkspaceDefaults.statusFor(source.kind, source.pages.size),
            createdAt = now,
            updatedAt = now,
            watermarkText = source.watermarkText,
            recipient = source.recipient,
            purpose = source.purpose,
            repeatWatermark = source.repeatWatermark,
            watermarkOpacity = source.watermarkOpacity,
            pages = emptyList(),
            exports = emptyList(),
            watermarkEnabled = source.watermarkEnabled,
        )
        // A page whose source and corrected images are both missing throws, and every file copied
        // so far is deleted with the destination directory.
        val pages = try {
            source.pages.mapIndexed { index, page ->
                duplicatePage(
                    source = page,
                    targetProjectId = duplicateId,
                    sortIndex = index,
                    createdAt = now,
                )
            }
        } catch (error: Exception) {
            deleteManagedTree(destination)
            throw error.asRepositoryException("复制材料项目失败")
        }
        val duplicate = empty.copy(pages = pages)
        // If the index write fails, the copied files are removed so no unreferenced project
        // directory is left behind.
        try {
            persistAndPublish(index.copy(projects = index.projects + duplicate))
        } catch (error: Exception) {
            deleteManagedTree(destination)
            throw error
        }
        return duplicate
    }

    // Writes the images into a new page directory first and adds the page to the index only after
    // all files exist; a failure at either step deletes that directory.
    @Synchronized
    fun savePageBitmap(
        projectId: String,
        sourceBitmap: Bitmap,
        correctedBitmap: Bitmap? = null,
        label: String? = null,
        rotationDegrees: Int = 0,
        qualityWarnings: List<String> = emptyList(),
        thumbnailMaxEdge: Int = DEFAULT_THUMBNAIL_MAX_EDGE,
    ): ProjectPage {
        // Checked before any file is touched, so bad arguments leave nothing on disk.
        require(thumbnailMaxEdge in 96..1_600) { "缩略图尺寸必须在 96 到 1600 像素之间" }
        require(rotationDegrees in setOf(0, 90, 180, 270)) {
            "页面旋转角度只能是 0、90、180 或 270 度"
        }
        val project = requireProject(projectId)
        val pageId = newId("page")
        val pageDirectory = pageDirectory(projectId, pageId)
        val sourceFile = File(pageDirectory, SOURCE_IMAGE_NAME)
        // corrected.jpg is written only when a corrected bitmap is given; otherwise the page's
        // correctedPath stays null.
        val correctedFile = correctedBitmap?.let { File(pageDirectory, CORRECTED_IMAGE_NAME) }
        val thumbnailFile = File(pageDirectory, THUMBNAIL_IMAGE_NAME)
        try {
            writeBitmapAtomically(sourceBitmap, sourceFile, SOURCE_JPEG_QUALITY)
            if (correctedBitmap != null && correctedFile != null) {
                writeBitmapAtomically(correctedBitmap, correctedFile, SOURCE_JPEG_QUALITY)
            }
            // The thumbnail comes from the corrected bitmap when there is one, so the list shows
            // the corrected view.
            writeThumbnail(correctedBitmap ?: sourceBitmap, thumbnailFile, thumbnailMaxEdge)
        } catch (error: Exception) {
            deleteManagedTree(pageDirectory)
            throw error.asRepositoryException("保存扫描页面失败，请检查存储空间后重试")
        }

        // The new page goes after the existing ones; with 3 pages it gets sortIndex 3, and the
        // status is computed for 4 pages.
        val nextIndex = project.pages.size
        val now = now()
        val relativeSource = relativePath(sourceFile)
        val relativeCorrected = correctedFile?.let(::relativePath)
        val relativeThumbnail = relativePath(thumbnailFile)
        // Warnings are trimmed, with blanks and repeats dropped, so [" blur ", "blur", ""] is
        // stored as ["blur"]; a blank label falls back to the default label for the kind and
        // position.
        val page = ProjectPage(
            id = pageId,
            sourcePath = relativeSource,
            correctedPath = relativeCorrected,
            thumbnailPath = relativeThumbnail,
            label = label?.trim()?.takeIf { it.isNotEmpty() }
                ?: WorkspaceDefaults.defaultPageLabel(project.kind, nextIndex),
            sortIndex = nextIndex,
            rotationDegrees = rotationDegrees,
            qualityWarnings = qualityWarnings.map(String::trim)
                .filter(String::isNotEmpty)
                .distinct(),
            createdAt = now,
        )
        val updated = project.copy(
            status = WorkspaceDefaults.statusFor(project.kind, nextIndex + 1, project.exports.isNotEmpty()),
            updatedAt = nowAtLeast(project.createdAt),
            pages = project.pages + page,
        )
        try {
            replaceProjectAndPersist(updated)
        } catch (error: Exception) {
            deleteManagedTree(pageDirectory)
            throw error
        }
        return page
    }

    // Forwards to savePageBitmap with rotation 0 and the default thumbnail size.
    @Synchronized
    fun savePageBitmaps(
        projectId: String,
        sourceBitmap: Bitmap,
        correctedBitmap: Bitmap?,
        label: String? = null,
        qualityWarnings: List<String> = emptyList(),
    ): ProjectPage = savePageBitmap(
        projectId = projectId,
        sourceBitmap = sourceBitmap,
        correctedBitmap = correctedBitmap,
        label = label,
        qualityWarnings = qualityWarnings,
    )

    /** 将外部材料页面依次加入项目；任一页失败时清理本次已写入的页面目录。 */
    @Synchronized
    fun importMaterialPages(
        projectId: String,
        sources: List<MaterialSourcePage>,
    ): MaterialProject {
        // The project is read once, and the new pages are added to this snapshot of it.
        val project = requireProject(projectId)
        // The limit counts existing and new pages together, so 38 pages plus 3 sources fail here,
        // before any file is written.
        require(project.pages.size + sources.size <= 40) { "一个项目最多整理 40 页材料" }
        // Each page directory is added before its files are written, so the catch block also
        // removes a directory whose writes stopped halfway.
        val temporaryDirectories = mutableListOf<File>()
        try {
            val pages = sources.mapIndexed { index, source ->
                val pageId = newId("page")
                temporaryDirectories += pageDirectory(projectId, pageId)
                val pageDirectory = temporaryDirectories.last()
                val sourceFile = File(pageDirectory, SOURCE_IMAGE_NAME)
                val correctedFile = File(pageDirectory, CORRECTED_IMAGE_NAME)
                val thumbnailFile = File(pageDirectory, THUMBNAIL_IMAGE_NAME)
                // The decoded bitmap is written as both source and corrected image, so an imported
                // page starts with its corrected view equal to the original.
                val bitmap = MaterialImageIO.load(
                    source,
                    3200,
                )
                try {
                    writeBitmapAtomically(bitmap, sourceFile, SOURCE_JPEG_QUALITY)
                    writeBitmapAtomically(bitmap, correctedFile, SOURCE_JPEG_QUALITY)
                    writeThumbnail(
                        bitmap,
                        thumbnailFile,
                        DEFAULT_THUMBNAIL_MAX_EDGE,
                    )
                } finally {
                    bitmap.recycle()
                }
                // Labels are cut to 120 characters, and sortIndex continues after the existing
                // pages in source order.
                ProjectPage(
                    id = pageId,
                    sourcePath = relativePath(sourceFile),
                    correctedPath = relativePath(correctedFile),
                    thumbnailPath = relativePath(thumbnailFile),
                    label = source.label.take(120),
                    sortIndex = project.pages.size + index,
                    createdAt = now(),
                )
            }
            val updated = project.copy(
                status = WorkspaceDefaults.statusFor(
                    project.kind,
                    project.pages.size + pages.size,
                    project.exports.isNotEmpty(),
                ),
                updatedAt = nowAtLeast(project.createdAt),
                pages = project.pages + pages,
            )
            // The index is written only after every page's files exist; a failure here still
            // deletes all the new page directories.
            replaceProjectAndPersist(updated)
            return updated
        } catch (error: Exception) {
            // Exceptions from loading, writing or persisting all end here; the require check above
            // throws before this try and is not wrapped.
            temporaryDirectories.forEach(::deleteManagedTree)
            throw error.asRepositoryException("导入未完成，原材料保持不变")
        }
    }

    /** 将一页原图拆成两页；任何拆分或保存失败都不会改动原页与旧导出。 */
    @Synchronized
    fun splitMaterialPage(
        projectId: String,
        pageId: String,
        parts: List<MaterialSourcePage>,
    ): MaterialProject {
        val project = requireProject(projectId)
        // Exactly two parts are needed, and the project must have fewer than 40 pages, since one
        // page becomes two.
        require(parts.size == 2 && project.pages.size < 40)
        // This lookup and the file check below run before the try, so their errors are thrown
        // without the wrapping message.
        val source = project.pages.firstOrNull { it.id == pageId }
            ?: error("原页面已不存在")
        // The stored source image is preferred, with the corrected image as fallback; both new
        // pages copy this file as their source image.
        val original = resolveStoredFile(source.sourcePath)?.takeIf(File::isFile)
            ?: source.correctedPath?.let(::resolveStoredFile)?.takeIf(File::isFile)
            ?: error("原页面无法读取")
        val temporaryDirectories = mutableListOf<File>()
        try {
            // The two parts take the old page's sortIndex and the one after it; renumbering below
            // removes any overlap with later pages.
            val inserted = parts.mapIndexed { offset, part ->
                stageMaterialPage(
                    projectId = projectId,
                    source = part,
                    sortIndex = source.sortIndex + offset,
                    staged = temporaryDirectories,
                    original = original,
                )
            }
            // For pages 0, 1 and 2 with page 1 split into a and b, the list becomes p0, a, b, p2,
            // renumbered 0 to 3.
            val pages = project.pages.sortedBy { it.sortIndex }.flatMap { current ->
                if (current.id == pageId) inserted else listOf(current)
            }.mapIndexed { index, current -> current.copy(sortIndex = index) }
            val updated = project.copy(
                status = WorkspaceDefaults.statusFor(project.kind, pages.size, project.exports.isNotEmpty()),
                updatedAt = nowAtLeast(project.createdAt),
                pages = pages,
            )
            // The old page directory is deleted only after the index no longer refers to it; a
            // failure there is ignored and leaves unreferenced files for cleanOrphanFiles.
            replaceProjectAndPersist(updated)
            runCatching { deleteManagedTree(pageDirectory(projectId, pageId)) }
            return updated
        } catch (error: Exception) {
            // Only the new part directories are removed, so the old page and its files stay as
            // they were.
            temporaryDirectories.forEach(::deleteManagedTree)
            throw error.asRepositoryException("拆页未完成，原页面保持不变")
        }
    }

    // Adds the page directory to staged before writing, so the caller can delete it if this or a
    // later part fails.
    private fun stageMaterialPage(
        projectId: String,
        source: MaterialSourcePage,
        sortIndex: Int,
        staged: MutableList<File>,
        original: File? = null,
    ): ProjectPage {
        val pageId = newId("page")
        val directory = pageDirectory(projectId, pageId)
        staged += directory
        val sourceFile = File(directory, SOURCE_IMAGE_NAME)
        val correctedFile = File(directory, CORRECTED_IMAGE_NAME)
        val thumbnail = File(directory, THUMBNAIL_IMAGE_NAME)
        val bitmap = MaterialImageIO.load(source, 3200)
        try {
            // With an original file, its bytes are copied as the source image instead of
            // re-encoding the part; the directory is created here because only
            // writeBitmapAtomically creates it by itself.
            if (original != null) {
                directory.mkdirs()
                // overwrite = false makes copyTo throw if the file somehow exists, instead of
                // replacing it.
                original.copyTo(sourceFile, overwrite = false)
            } else {
                writeBitmapAtomically(bitmap, sourceFile, SOURCE_JPEG_QUALITY)
            }
            writeBitmapAtomically(bitmap, correctedFile, SOURCE_JPEG_QUALITY)
            // Uses a 480-pixel thumbnail edge, the same value as DEFAULT_THUMBNAIL_MAX_EDGE.
            writeThumbnail(bitmap, thumbnail, 480)
        } finally {
            bitmap.recycle()
        }
        return ProjectPage(
            id = pageId,
            sourcePath = relativePath(sourceFile),
            correctedPath = relativePath(correctedFile),
            thumbnailPath = relativePath(thumbnail),
            label = source.label.take(120),
            sortIndex = sortIndex,
            createdAt = now(),
        )
    }

    // Rewrites only corrected.jpg and the thumbnail in the page's existing directory; the source
    // image and the page id stay the same.
    @Synchronized
    fun replaceCorrectedBitmap(
        projectId: String,
        pageId: String,
        correctedBitmap: Bitmap,
        qualityWarnings: List<String>? = null,
    ): ProjectPage {
        val project = requireProject(projectId)
        val page = project.pages.firstOrNull { it.id == pageId }
            ?: throw WorkspaceRepositoryException("未找到要更新的扫描页面")
        val directory = pageDirectory(projectId, pageId)
        val correctedFile = File(directory, CORRECTED_IMAGE_NAME)
        val thumbnailFile = File(directory, THUMBNAIL_IMAGE_NAME)
        try {
            writeBitmapAtomically(correctedBitmap, correctedFile, SOURCE_JPEG_QUALITY)
            writeThumbnail(correctedBitmap, thumbnailFile, DEFAULT_THUMBNAIL_MAX_EDGE)
        } catch (error: Exception) {
            throw error.asRepositoryException("保存校正后的页面失败，请检查存储空间后重试")
        }
        // A null warnings list keeps the old warnings, while an empty list clears them; a given
        // list is trimmed and de-duplicated as in savePageBitmap.
        val updatedPage = page.copy(
            correctedPath = relativePath(correctedFile),
            thumbnailPath = relativePath(thumbnailFile),
            qualityWarnings = qualityWarnings
                ?.map(String::trim)
                ?.filter(String::isNotEmpty)
                ?.distinct()
                ?: page.qualityWarnings,
        )
        val updated = project.copy(
            status = WorkspaceDefaults.statusFor(project.kind, project.pages.size, project.exports.isNotEmpty()),
            updatedAt = nowAtLeast(project.createdAt),
            pages = project.pages.map { if (it.id == pageId) updatedPage else it },
        )
        replaceProjectAndPersist(updated)
        return updatedPage
    }

    @Synchronized
    fun updatePageLabel(projectId: String, pageId: String, label: String): ProjectPage {
        val project = requireProject(projectId)
        val page = project.pages.firstOrNull { it.id == pageId }
            ?: throw WorkspaceRepositoryException("未找到要重命名的扫描页面")
        val updatedPage = page.copy(label = label.trim())
        val updated = project.copy(
            updatedAt = nowAtLeast(project.createdAt),
            pages = project.pages.map { if (it.id == pageId) updatedPage else it },
        )
        replaceProjectAndPersist(updated)
        return updatedPage
    }

    // Only the stored rotation changes; no image file is rewritten, and only quarter turns are
    // accepted.
    @Synchronized
    fun rotatePage(projectId: String, pageId: String, rotationDegrees: Int): ProjectPage {
        require(rotationDegrees in setOf(0, 90, 180, 270)) {
            "页面旋转角度只能是 0、90、180 或 270 度"
        }
        val project = requireProject(projectId)
        val page = project.pages.firstOrNull { it.id == pageId }
            ?: throw WorkspaceRepositoryException("未找到要旋转的扫描页面")
        val updatedPage = page.copy(rotationDegrees = rotationDegrees)
        val updated = project.copy(
            status = WorkspaceDefaults.statusFor(project.kind, project.pages.size, project.exports.isNotEmpty()),
            updatedAt = nowAtLeast(project.createdAt),
            pages = project.pages.map { if (it.id == pageId) updatedPage else it },
        )
        replaceProjectAndPersist(updated)
        return updatedPage
    }

    // Same checks as applyPageReview with no label changes, so the list must name every page
    // exactly once.
    @Synchronized
    fun reorderPages(projectId: String, orderedPageIds: List<String>): MaterialProject =
        applyPageReview(projectId, orderedPageIds, labels = emptyMap())

    /** 一次性保存页面排序与名称，全部校验通过后才写入。 */
    @Synchronized
    fun applyPageReview(
        projectId: String,
        orderedPageIds: List<String>,
        labels: Map<String, String>,
    ): MaterialProject {
        val project = requireProject(projectId)
        val existingIds = project.pages.map(ProjectPage::id)
        // The list must be a permutation of the page ids; with pages a, b and c, the list [a, b,
        // b] has the right size but its set lacks c, so it fails.
        require(orderedPageIds.size == project.pages.size && orderedPageIds.toSet() == existingIds.toSet()) {
            "页面排序列表必须包含项目中的全部页面且不能重复"
        }
        // Labels may only be given for listed pages, and each must be 1 to 120 characters after
        // trimming.
        require(labels.keys.all { it in orderedPageIds } && labels.values.all { it.trim().length in 1..120 }) {
            "页面名称不能为空或超过 120 个字"
        }
        val byId = project.pages.associateBy(ProjectPage::id)
        // Each page's sortIndex becomes its position in the given list.
        val ordered = orderedPageIds.mapIndexed { index, pageId ->
            val label = labels[pageId]?.trim() ?: byId.getValue(pageId).label
            byId.getValue(pageId).copy(label = label, sortIndex = index)
        }
        val updated = project.copy(
            status = WorkspaceDefaults.statusFor(project.kind, ordered.size, project.exports.isNotEmpty()),
            updatedAt = nowAtLeast(project.createdAt),
            pages = ordered,
        )
        replaceProjectAndPersist(updated)
        return updated
    }

    // An unknown project throws, but an unknown page returns false without writing.
    @Synchronized
    fun removePage(projectId: String, pageId: String): Boolean {
        val project = requireProject(projectId)
        val removed = project.pages.firstOrNull { it.id == pageId } ?: return false
        // The remaining pages are renumbered from 0, so sortIndex stays contiguous after the gap.
        val pages = project.pages
            .filterNot { it.id == removed.id }
            .mapIndexed { i, page -> page.copy(sortIndex = i) }
        val updated = project.copy(
            status = WorkspaceDefaults.statusFor(project.kind, pages.size, project.exports.isNotEmpty()),
            updatedAt = nowAtLeast(project.createdAt),
            pages = pages,
        )
        // The index is written before the directory is deleted, so a failed write keeps the page's
        // files; a failed delete only publishes an error.
        replaceProjectAndPersist(updated)
        val pageDirectory = pageDirectory(projectId, pageId)
        if (pageDirectory.exists() && !deleteManagedTree(pageDirectory)) {
            publishError("页面已移除，但图片文件未能完全清理，请稍后重试")
        }
        return true
    }

    // Stores the file's absolute path, not a workspace-relative one, and reads its size when the
    // record is made.
    @Synchronized
    fun recordExport(projectId: String, file: File, mimeType: String, savedUri: String? = null): ExportRecord {
        require(file.exists() && file.isFile) { "导出文件不存在，无法记录" }
        return recordExport(
            projectId = projectId,
            record = ExportRecord(
                id = newId("export"),
                filePath = file.absolutePath,
                fileName = file.name,
                mimeType = mimeType.trim(),
                sizeBytes = file.length(),
                createdAt = now(),
                savedUri = normalizeSavedUri(savedUri),
            ),
        )
    }

    // The new record is added with the others newest first, and the status becomes EXPORTED
    // whatever it was before.
    @Synchronized
    fun recordExport(projectId: String, record: ExportRecord): ExportRecord {
        val project = requireProject(projectId)
        require(project.exports.none { it.id == record.id }) { "该导出记录已存在" }
        val updated = project.copy(
            status = ProjectStatus.EXPORTED,
            updatedAt = nowAtLeast(project.createdAt),
            exports = (project.exports + record).sortedByDescending { it.createdAt },
        )
        replaceProjectAndPersist(updated)
        return record
    }

    /**
     * 将导出文件复制到工作区归档并写入记录。
     * 归档或索引保存失败时，清理已复制到工作区的副本。
     */
    @Synchronized
    fun archiveExport(
        projectId: String,
        sourceFile: File,
        mimeType: String,
        savedUri: String? = null,
        fileName: String = sourceFile.name,
    ): ExportRecord {
        val project = requireProject(projectId)
        // The URI is checked before any copy, so an over-long URI fails with nothing archived.
        val normalizedSavedUri = normalizeSavedUri(savedUri)
        val exportId = newId("export")
        val exportDirectory = exportRecordDirectory(projectId, exportId)
        // The file is copied into its own export directory; if the copy fails, that directory is
        // removed.
        val archivedFile = try {
            ExportArchiveFiles.archive(
                sourceFile = sourceFile,
                exportRecordDirectory = exportDirectory,
                preferredFileName = fileName,
                mimeType = mimeType,
            )
        } catch (error: Exception) {
            deleteManagedTree(exportDirectory)
            throw error.asRepositoryException("归档导出文件失败")
        }
        // The record points at the archived copy by a workspace-relative path, so deleteExport can
        // later remove it.
        val record = ExportRecord(
            id = exportId,
            filePath = relativePath(archivedFile),
            fileName = archivedFile.name,
            mimeType = mimeType.trim(),
            sizeBytes = archivedFile.length(),
            createdAt = now(),
            savedUri = normalizedSavedUri,
        )
        val updated = project.copy(
            status = ProjectStatus.EXPORTED,
            updatedAt = nowAtLeast(project.createdAt),
            exports = (project.exports + record).sortedByDescending { it.createdAt },
        )
        // If the index write fails, the archived copy is deleted so no unreferenced export stays
        // on disk.
        try {
            replaceProjectAndPersist(updated)
        } catch (error: Exception) {
            deleteManagedTree(exportDirectory)
            throw error
        }
        return record
    }

    /** 一次提交整套用途副本记录；任一副本失败时清理本次已归档的文件。 */
    @Synchronized
    fun archiveMaterialOutputs(
        projectId: String,
        outputs: List<MaterialOutput>,
    ): List<ExportRecord> {
        // Every output must report meetsLimit before anything is archived; an empty list is
        // rejected.
        require(outputs.isNotEmpty() && outputs.all { it.meetsLimit })
        val project = requireProject(projectId)
        val temporaryDirectories = mutableListOf<File>()
        try {
            // Each output gets its own export id and directory, added to the list before its file
            // is copied.
            val records = outputs.map { output ->
                val exportId = newId("export")
                val directory = exportRecordDirectory(projectId, exportId)
                temporaryDirectories += directory
                val file = ExportArchiveFiles.archive(
                    sourceFile = output.file,
                    exportRecordDirectory = directory,
                    preferredFileName = output.file.name,
                    mimeType = output.mime,
                )
                // Recipient fields are empty when the output has no recipient, and purpose then
                // falls back to the output's title.
                ExportRecord(
                    id = exportId,
                    filePath = relativePath(file),
                    fileName = file.name,
                    mimeType = output.mime,
                    sizeBytes = file.length(),
                    createdAt = now(),
                    recipient = output.recipient?.recipient.orEmpty(),
                    purpose = output.recipient?.purpose ?: output.title,
                    watermarkText = output.recipient?.watermark.orEmpty(),
                    validUntil = output.recipient?.validUntil.orEmpty(),
                )
            }
            // New and existing records are merged and sorted newest first, and the whole set is
            // written in one index write.
            val updated = project.copy(
                status = ProjectStatus.EXPORTED,
                updatedAt = nowAtLeast(project.createdAt),
                exports = (records + project.exports).sortedByDescending { it.createdAt },
            )
            replaceProjectAndPersist(updated)
            return records
        } catch (error: Exception) {
            // A failure at any output or at the index write deletes every export directory made by
            // this call.
            temporaryDirectories.forEach(::deleteManagedTree)
            throw error.asRepositoryException("保存用途副本失败，未写入成功记录")
        }
    }

    // A blank URI clears the stored value to null; the status is not recomputed.
    @Synchronized
    fun updateExportSavedUri(
        projectId: String,
        exportId: String,
        savedUri: String?,
    ): ExportRecord {
        val project = requireProject(projectId)
        val existing = project.exports.firstOrNull { it.id == exportId }
            ?: throw WorkspaceRepositoryException("未找到要更新的导出记录")
        val updatedRecord = existing.copy(savedUri = normalizeSavedUri(savedUri))
        val updated = project.copy(
            updatedAt = nowAtLeast(project.createdAt),
            exports = project.exports.map { if (it.id == exportId) updatedRecord else it },
        )
        replaceProjectAndPersist(updated)
        return updatedRecord
    }

    /** 删除导出记录及其在项目导出目录内的归档文件；导出目录之外的文件不会删除。 */
    @Synchronized
    fun deleteExport(projectId: String, exportId: String): ExportDeletionResult {
        // A missing record returns a result saying so, without writing the index.
        val project = requireProject(projectId)
        val record = project.exports.firstOrNull { it.id == exportId }
            ?: return ExportDeletionResult(
                recordRemoved = false,
                fileDeletion = null,
                message = "未找到要删除的导出记录",
            )
        val remainingExports = project.exports.filterNot { it.id == exportId }
        val updated = project.copy(
            status = WorkspaceDefaults.statusFor(project.kind, project.pages.size, remainingExports.isNotEmpty()),
            updatedAt = nowAtLeast(project.createdAt),
            exports = remainingExports,
        )
        // The record is removed from the index before any file is touched, so the index does not
        // point at a deleted file.
        replaceProjectAndPersist(updated)

        // A path that resolves outside the workspace, such as an absolute path stored by
        // recordExport(file) for an external file, becomes null here, and that file is left alone.
        val managedFile = resolveManagedFileOrNull(record.filePath)
        val fileDeletion = managedFile?.let {
            ExportArchiveFiles.deleteArchivedFile(it, projectExportsDirectory = projectExportsDirectory(projectId))
        } ?: ArchivedFileDeletion.OUTSIDE_EXPORT_DIRECTORY
        val message = when (fileDeletion) {
            ArchivedFileDeletion.DELETED -> "导出文件和记录已删除"
            ArchivedFileDeletion.ALREADY_MISSING -> "导出记录已删除，归档文件此前已不存在"
            ArchivedFileDeletion.OUTSIDE_EXPORT_DIRECTORY -> "导出记录已删除；外部保存文件为保护用户数据未删除"
            ArchivedFileDeletion.FAILED -> "导出记录已删除，但归档文件未能清理，请稍后重试"
        }
        // Only a failed file deletion is published as an error; the other outcomes are reported
        // just in the returned message.
        if (fileDeletion == ArchivedFileDeletion.FAILED) publishError(message)
        return ExportDeletionResult(
            recordRemoved = true,
            fileDeletion = fileDeletion,
            message = message,
        )
    }

    /** 删除到期页面的源图并记录失败；校正图与缩略图保留。 */
    @Synchronized
    fun clearProjectOriginals(olderThanMillis: Long? = null): OriginalCleanupReport =
        clearProjectOriginalsInternal(index.projects, olderThanMillis)

    // Same cleanup limited to one project; an unknown id throws before any file is deleted.
    @Synchronized
    fun clearProjectOriginals(projectId: String, olderThanMillis: Long? = null): OriginalCleanupReport =
        clearProjectOriginalsInternal(listOf(requireProject(projectId)), olderThanMillis)

    /** 只修改项目索引，不删除归档文件。 */
    @Synchronized
    fun removeExportRecord(projectId: String, exportId: String): Boolean {
        // Only the record is removed, and the status is recomputed from the exports that remain;
        // the archived file stays on disk.
        val project = requireProject(projectId)
        if (project.exports.none { it.id == exportId }) return false
        val remainingExports = project.exports.filterNot { it.id == exportId }
        val updated = project.copy(
            status = WorkspaceDefaults.statusFor(
                project.kind,
                project.pages.size,
                remainingExports.isNotEmpty(),
            ),
            updatedAt = nowAtLeast(project.createdAt),
            exports = remainingExports,
        )
        replaceProjectAndPersist(updated)
        return true
    }

    // Most recently updated first, with ties broken by newer createdAt.
    @Synchronized
    fun listWatermarkTemplates(): List<WatermarkTemplate> =
        index.watermarkTemplates.sortedWith(
            compareByDescending<WatermarkTemplate> { it.updatedAt }.thenByDescending { it.createdAt },
        )

    @Synchronized
    fun addWatermarkTemplate(
        name: String,
        text: String,
        repeat: Boolean = true,
        opacity: Float = 0.18f,
    ): WatermarkTemplate {
        // The new template gets a fresh id and equal created and updated times.
        val now = now()
        return addWatermarkTemplate(
            WatermarkTemplate(
                id = newId("watermark"),
                name = name.trim(),
                text = text.trim(),
                repeat = repeat,
                opacity = opacity,
                isBuiltIn = false,
                createdAt = now,
                updatedAt = now,
            ),
        )
    }

    /** 保留调用方提供的模板 ID。 */
    @Synchronized
    fun addWatermarkTemplate(template: WatermarkTemplate): WatermarkTemplate {
        // Callers cannot add built-in templates, and an id that is already used is rejected.
        require(!template.isBuiltIn) { "不能以系统模板身份新增水印模板" }
        require(index.watermarkTemplates.none { it.id == template.id }) { "水印模板已存在" }
        val now = now()
        val persisted = template.copy(
            name = template.name.trim(),
            text = template.text.trim(),
            updatedAt = maxOf(template.createdAt, now),
        )
        persistAndPublish(index.copy(watermarkTemplates = index.watermarkTemplates + persisted))
        return persisted
    }

    @Synchronized
    fun updateWatermarkTemplate(template: WatermarkTemplate): WatermarkTemplate {
        // Built-in templates cannot be changed; the saved copy keeps the stored createdAt and is
        // always marked as not built-in.
        val existing = index.watermarkTemplates.firstOrNull { it.id == template.id }
            ?: throw WorkspaceRepositoryException("未找到要修改的水印模板")
        require(!existing.isBuiltIn) { "系统水印模板不能修改，可复制后自定义" }
        val updated = template.copy(
            name = template.name.trim(),
            text = template.text.trim(),
            isBuiltIn = false,
            createdAt = existing.createdAt,
            updatedAt = nowAtLeast(existing.createdAt),
        )
        persistAndPublish(
            index.copy(
                watermarkTemplates = index.watermarkTemplates.map {
                    if (it.id == updated.id) updated else it
                },
            ),
        )
        return updated
    }

    @Synchronized
    fun deleteWatermarkTemplate(templateId: String): Boolean {
        // An unknown id returns false, while a built-in template throws; projects keep the
        // watermark values they copied earlier.
        val target = index.watermarkTemplates.firstOrNull { it.id == templateId } ?: return false
        require(!target.isBuiltIn) { "系统水印模板不能删除" }
        persistAndPublish(
            index.copy(
                watermarkTemplates = index.watermarkTemplates.filterNot { it.id == templateId },
            ),
        )
        return true
    }

    /** 把模板当时的水印设置复制到项目，不改动已有导出。 */
    @Synchronized
    fun applyWatermarkTemplate(projectId: String, templateId: String): MaterialProject {
        // The template's current values are copied and watermarking is turned on; later edits to
        // the template do not reach this project.
        val project = requireProject(projectId)
        val template = index.watermarkTemplates.firstOrNull { it.id == templateId }
            ?: throw WorkspaceRepositoryException("未找到所选水印模板")
        val updated = project.copy(
            status = WorkspaceDefaults.statusFor(project.kind, project.pages.size, project.exports.isNotEmpty()),
            updatedAt = nowAtLeast(project.createdAt),
            watermarkText = template.text,
            repeatWatermark = template.repeat,
            watermarkOpacity = template.opacity,
            watermarkEnabled = true,
        )
        replaceProjectAndPersist(updated)
        return updated
    }

    // Deletes files under the projects directory that no page, export or tools draft in the index
    // refers to, then deletes any directories left empty.
    @Synchronized
    fun cleanOrphanFiles(): WorkspaceCleanupReport {
        // With no projects directory there is nothing to scan, and no snapshot is published.
        if (!projectsRoot.exists()) return WorkspaceCleanupReport(0, 0L, emptyList())
        // Paths are compared in canonical form, so different spellings of one file still match.
        val referenced = buildSet {
            index.projects.forEach { project ->
                project.pages.forEach { page ->
                    addManagedPath(this, page.sourcePath)
                    page.correctedPath?.let { addManagedPath(this, it) }
                    page.thumbnailPath?.let { addManagedPath(this, it) }
                }
                project.exports.forEach { export -> addManagedPath(this, export.filePath) }
                // The material tools keep their draft beside the pages.
                add(File(projectsRoot, "${project.id}/material_tools.json").canonicalPath)
            }
        }
        val failed = mutableListOf<String>()
        var deletedFiles = 0
        var deletedBytes = 0L
        // Bottom-up order visits files before their parents, so a directory emptied during this
        // walk is seen as empty and removed.
        projectsRoot.walkBottomUp().forEach { file ->
            if (!file.isManaged() || file == projectsRoot) return@forEach
            when {
                file.isFile && file.canonicalPath !in referenced -> {
                    // The size is read before deleting, since it cannot be read afterwards.
                    val size = file.length()
                    if (file.delete()) {
                        deletedFiles++
                        deletedBytes += size
                    } else failed += relativePath(file)
                }
                // Failed directory deletes are not counted or reported; only file failures go into
                // the report.
                file.isDirectory && file.listFiles().isNullOrEmpty() -> file.delete()
            }
        }
        // A snapshot is always published; it carries an error only when some files could not be
        // deleted.
        revision++
        _changes.value = snapshot(errorMessage = failed.takeIf { it.isNotEmpty() }
            ?.let { "有 ${it.size} 个孤立文件未能清理" })
        return WorkspaceCleanupReport(deletedFiles, deletedBytes, failed)
    }

    // Returns null for blank paths, paths outside the workspace and paths that fail to resolve; it
    // reads only the root path and is not synchronized.
    fun resolveStoredFile(path: String): File? = resolveManagedFileOrNull(path)

    // Deletes page source images on disk but leaves every sourcePath in the index unchanged;
    // nothing is written to the index.
    private fun clearProjectOriginalsInternal(
        projects: List<MaterialProject>,
        olderThanMillis: Long?,
    ): OriginalCleanupReport {
        // Negative ages are rejected, while null is passed through to isOldEnough as it is.
        require(olderThanMillis == null || olderThanMillis >= 0L) {
            "原图保留时长不能小于 0"
        }
        val now = now()
        val failed = mutableListOf<String>()
        var deletedFiles = 0
        var deletedBytes = 0L
        var skipped = 0

        projects.forEach { project ->
            project.pages.forEach { page ->
                if (!WorkspaceRetentionFiles.isOldEnough(page.createdAt, now, olderThanMillis)) {
                    skipped++
                    return@forEach
                }
                // Paths that do not resolve inside the workspace are counted as skipped, not as
                // failures.
                val original = resolveManagedFileOrNull(page.sourcePath)
                if (original == null) {
                    skipped++
                    return@forEach
                }
                // The size is read before deletion, and a missing file counts as 0 bytes.
                val size = original.takeIf { it.exists() && it.isFile }?.length() ?: 0L
                // The page directory is passed along so deletePageOriginal can check the file
                // against it before deleting.
                when (WorkspaceRetentionFiles.deletePageOriginal(original, pageDirectory(project.id, page.id))) {
                    SourceOriginalDeletion.DELETED -> {
                        deletedFiles++
                        deletedBytes += size
                    }
                    SourceOriginalDeletion.ALREADY_MISSING,
                    SourceOriginalDeletion.OUTSIDE_PAGE_DIRECTORY,
                    SourceOriginalDeletion.NOT_SOURCE_FILE -> skipped++
                    SourceOriginalDeletion.FAILED -> failed += page.sourcePath
                }
            }
        }

        val message = failed.takeIf { it.isNotEmpty() }
            ?.let { "有 ${it.size} 个页面原图未能清理，请稍后重试" }
        // A snapshot is always published after a run, with an error only when some deletions
        // failed.
        revision++
        _changes.value = snapshot(errorMessage = message)
        return OriginalCleanupReport(deletedFiles, deletedBytes, skipped, failed)
    }

    // Unresolvable or outside paths are skipped, so they never protect a file from orphan cleanup.
    private fun addManagedPath(target: MutableSet<String>, path: String) {
        resolveManagedFileOrNull(path)?.let { target += it.canonicalPath }
    }

    private fun duplicatePage(
        source: ProjectPage,
        targetProjectId: String,
        sortIndex: Int,
        createdAt: Long,
    ): ProjectPage {
        val pageId = newId("page")
        val directory = pageDirectory(targetProjectId, pageId)
        // The source image is copied from the stored source path, or from the corrected image if
        // the source is missing; with neither, the whole duplicate fails.
        val sourcePath = copyManagedFile(
            source.sourcePath,
            File(directory, SOURCE_IMAGE_NAME),
            required = false,
        ) ?: source.correctedPath?.let {
            copyManagedFile(it, File(directory, SOURCE_IMAGE_NAME), required = false)
        } ?: throw WorkspaceRepositoryException("页面源文件不存在，无法复制项目")
        // A missing corrected image or thumbnail is left null in the copy instead of failing.
        val correctedPath = source.correctedPath?.let {
            copyManagedFile(it, File(directory, CORRECTED_IMAGE_NAME), required = false)
        }
        val thumbnailPath = source.thumbnailPath?.let {
            copyManagedFile(it, File(directory, THUMBNAIL_IMAGE_NAME), required = false)
        }
        // Label, rotation and warnings carry over, but the page gets a new id and the duplicate's
        // creation time.
        return ProjectPage(
            id = pageId,
            sourcePath = sourcePath,
            correctedPath = correctedPath,
            thumbnailPath = thumbnailPath,
            label = source.label,
            sortIndex = sortIndex,
            rotationDegrees = source.rotationDegrees,
            qualityWarnings = source.qualityWarnings,
            createdAt = createdAt,
        )
    }

    private fun copyManagedFile(storedPath: String, destination: File, required: Boolean): String? {
        val source = resolveManagedFileOrNull(storedPath)
        return if (source != null && source.exists() && source.isFile) {
            // The parent directory is created first, because the page directory is new.
            destination.parentFile?.ensureDirectory()
            source.copyTo(destination, overwrite = false)
            relativePath(destination)
        } else {
            // A missing corrected image or thumbnail leaves that path null in the copy; a missing
            // source image falls back to the corrected one.
            if (required) throw WorkspaceRepositoryException("项目图片文件缺失：$storedPath")
            null
        }
    }

    // Scales the longest edge down to maxEdge; 4000x3000 with 480 uses factor 0.12 and gives
    // 480x360, while a 100x50 image is written unscaled.
    private fun writeThumbnail(bitmap: Bitmap, destination: File, maxEdge: Int) {
        val sourceMaxEdge = maxOf(bitmap.width, bitmap.height)
        val scaled = if (sourceMaxEdge <= maxEdge) bitmap else {
            val factor = maxEdge.toFloat() / sourceMaxEdge.toFloat()
            Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * factor).roundToInt().coerceAtLeast(1),
                (bitmap.height * factor).roundToInt().coerceAtLeast(1),
                true,
            )
        }
        try {
            writeBitmapAtomically(scaled, destination, THUMBNAIL_JPEG_QUALITY)
        } finally {
            // Only the scaled copy is recycled; the caller's bitmap is left for the caller to
            // release.
            if (scaled !== bitmap && !scaled.isRecycled) scaled.recycle()
        }
    }

    private fun writeBitmapAtomically(bitmap: Bitmap, destination: File, quality: Int) {
        require(!bitmap.isRecycled) { "图片已经释放，无法保存" }
        val directory = destination.parentFile ?: throw IOException("图片目录无效")
        directory.ensureDirectory()
        // The hidden, randomly named temp file sits in the same directory as the target, so the
        // final rename stays inside one directory and does not collide with other writes.
        val temporary = File(
            directory,
            ".${destination.name}.${UUID.randomUUID()}.tmp",
        )
        try {
            temporary.outputStream().use { output ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)) {
                    throw IOException("图片压缩失败")
                }
                // Flushing and syncing the descriptor puts the JPEG on disk before the rename
                // makes it visible under its final name.
                output.flush()
                output.fd.sync()
            }
            // The old file is deleted first because File.renameTo is not relied on to replace an
            // existing target.
            if (destination.exists() && !destination.delete()) {
                throw IOException("旧图片无法替换")
            }
            if (!temporary.renameTo(destination)) throw IOException("图片文件无法写入目标目录")
        } finally {
            // After a successful rename the temp file no longer exists; after any failure, this
            // removes the partial file.
            if (temporary.exists()) temporary.delete()
        }
    }

    // Replaces by id only; a project whose id is not in the index is not added.
    private fun replaceProjectAndPersist(project: MaterialProject) {
        val projects = index.projects.map { if (it.id == project.id) project else it }
        persistAndPublish(index.copy(projects = projects))
    }

    // Backs up any pending corrupt or unread index first; if that throws, nothing is written and
    // the in-memory index stays as it was.
    private fun persistAndPublish(candidate: WorkspaceIndex) {
        preserveCorruptIndexIfNeeded()
        preserveUnreadIndexIfNeeded()
        workspaceRoot.ensureDirectory()
        projectsRoot.ensureDirectory()
        val now = now()
        // Each saved index is stamped with schema version 4 and the time of writing.
        val persisted = candidate.copy(
            schemaVersion = 4,
            generatedAt = now,
        )
        val payload = MaterialWorkspaceJsonCodec.encode(persisted).toByteArray(StandardCharsets.UTF_8)
        var stream: FileOutputStream? = null
        // AtomicFile writes to a side file and commits only in finishWrite; failWrite drops the
        // partial write and keeps the previous index on disk.
        try {
            stream = atomicIndex.startWrite()
            stream.write(payload)
            stream.flush()
            atomicIndex.finishWrite(stream)
        } catch (error: Exception) {
            stream?.let(atomicIndex::failWrite)
            throw error.asRepositoryException("保存材料项目失败，请检查存储空间后重试")
        }
        // The in-memory index is swapped only after the write is committed, and the published
        // snapshot clears any earlier error.
        index = persisted
        revision++
        _changes.value = snapshot(errorMessage = null)
    }

    private fun loadIndex(): LoadResult {
        // A .bak sibling also counts as an index on disk, so reading is attempted even when only
        // that file exists.
        val backupExists = File(indexFile.path + ".bak").exists()
        if (!indexFile.exists() && !backupExists) return LoadResult(emptyIndex(), null)
        // If the file cannot be read, an empty index is used and the unread flag makes the next
        // write copy the files into recovery first.
        val text = try {
            atomicIndex.openRead().bufferedReader(StandardCharsets.UTF_8).use { it.readText() }
        } catch (error: Exception) {
            pendingUnreadIndex = true
            return LoadResult(
                index = emptyIndex(),
                errorMessage = "无法读取本地材料项目：${error.message ?: "请检查存储空间后重试"}",
            )
        }
        return try {
            // A successful decode clears both pending flags, so no backup runs on the next write.
            val decoded = MaterialWorkspaceJsonCodec.decode(text, now())
            pendingCorruptIndex = null
            pendingUnreadIndex = false
            // 内置水印模板总以应用自带的版本为准。
            LoadResult(withDefaultWatermarks(decoded), errorMessage = null)
        } catch (error: WorkspaceCodecException) {
            // 损坏的索引文件保留原位，其内容在下一次写入前先备份。
            pendingCorruptIndex = text
            pendingUnreadIndex = false
            LoadResult(
                index = emptyIndex(),
                errorMessage = "材料项目索引损坏，已进入安全空白模式；原文件会在下次保存前备份。${error.message}",
            )
        } catch (error: Exception) {
            // Other decode-time failures are treated like unreadable files: the on-disk copies are
            // kept for backup, not the text.
            pendingUnreadIndex = true
            LoadResult(
                index = emptyIndex(),
                errorMessage = "无法读取本地材料项目：${error.message ?: "请检查存储空间后重试"}",
            )
        }
    }

    // Writes the kept corrupt text into recovery and clears it only after the write succeeds; on
    // failure it throws, which cancels the write that called it.
    private fun preserveCorruptIndexIfNeeded() {
        val corrupt = pendingCorruptIndex ?: return
        try {
            recoveryRoot.ensureDirectory()
            // File names are made unique with a counter; if index_corrupt_1000.json exists, the
            // next try is index_corrupt_1000_2.json, then _3.
            var target = File(recoveryRoot, "index_corrupt_${now()}.json")
            var suffix = 2
            while (target.exists()) target = File(recoveryRoot, "index_corrupt_${now()}_$suffix.json").also { suffix++ }
            target.writeText(corrupt, StandardCharsets.UTF_8)
            pendingCorruptIndex = null
        } catch (error: Exception) {
            throw error.asRepositoryException("损坏的项目索引无法备份，为保护原数据，本次操作已取消")
        }
    }

    // Copies an index file that could not be read into recovery before it is overwritten. A failed
    // copy throws, so nothing is overwritten and the copy is retried on the next write.
    private fun preserveUnreadIndexIfNeeded() {
        if (!pendingUnreadIndex) return
        try {
            recoveryRoot.ensureDirectory()
            // Both the main index file and its .bak sibling are copied, each under a new unique
            // prefix, and only those that exist as files.
            listOf(indexFile, File(indexFile.path + ".bak")).filter(File::isFile).forEach {
                it.copyTo(File(recoveryRoot, newId("index_unread") + "_" + it.name), overwrite = false)
            }
            pendingUnreadIndex = false
        } catch (error: Exception) {
            throw error.asRepositoryException("未能读取的项目索引无法备份，为保护原数据，本次操作已取消")
        }
    }

    // System templates come first; stored templates with a system id are dropped, and other stored
    // templates marked built-in lose that mark, so they stay editable.
    private fun withDefaultWatermarks(source: WorkspaceIndex): WorkspaceIndex {
        val systemTemplates = WorkspaceDefaults.watermarkTemplates()
        val systemIds = systemTemplates.mapTo(mutableSetOf(), WatermarkTemplate::id)
        val userTemplates = source.watermarkTemplates
            .filterNot { it.id in systemIds }
            .map { if (it.isBuiltIn) it.copy(isBuiltIn = false) else it }
        return source.copy(watermarkTemplates = systemTemplates + userTemplates)
    }

    // Even an empty workspace lists the system templates; generatedAt 0 marks an index that was
    // never saved.
    private fun emptyIndex(): WorkspaceIndex = WorkspaceIndex(
        generatedAt = 0L,
        projects = emptyList(),
        watermarkTemplates = WorkspaceDefaults.watermarkTemplates(),
    )

    // Reads the current index and revision, so callers change those before publishing.
    private fun snapshot(errorMessage: String?): WorkspaceSnapshot {
        return WorkspaceSnapshot(
            projects = ProjectQuery.apply(index.projects),
            watermarkTemplates = listWatermarkTemplatesUnsafe(),
            revision = revision,
            errorMessage = errorMessage,
        )
    }

    // Same ordering as listWatermarkTemplates but without taking the lock; it is only called
    // through snapshot, from init or from methods that already hold it.
    private fun listWatermarkTemplatesUnsafe(): List<WatermarkTemplate> =
        index.watermarkTemplates.sortedWith(
            compareByDescending<WatermarkTemplate> { it.updatedAt }.thenByDescending { it.createdAt },
        )

    // Leaves the index as it is and publishes the same projects with a new revision and the given
    // error.
    private fun publishError(message: String) {
        revision++
        _changes.value = snapshot(errorMessage = message)
    }

    // Adds the first free numeric suffix; if "Report" and "Report 2" exist, it returns "Report 3".
    internal fun uniqueTitle(base: String): String {
        val existing = index.projects.map { it.title }.toHashSet()
        if (base !in existing) return base
        var suffix = 2
        while ("$base $suffix" in existing) suffix++
        return "$base $suffix"
    }

    // Layout under the projects root is <projectId>/pages/<pageId> for pages and
    // <projectId>/exports/<exportId> for export archives.
    private fun projectDirectory(projectId: String): File =
        managedChild(projectsRoot, projectId)

    private fun pageDirectory(projectId: String, pageId: String): File =
        managedChild(projectDirectory(projectId), "pages", pageId)

    private fun projectExportsDirectory(projectId: String): File =
        managedChild(projectDirectory(projectId), EXPORTS_DIRECTORY)

    private fun exportRecordDirectory(projectId: String, exportId: String): File =
        managedChild(projectExportsDirectory(projectId), exportId)

    // Ids are joined as path segments and the result is checked by canonical path; an id such as
    // "../../x" that leaves the workspace throws before any file work.
    private fun managedChild(parent: File, vararg names: String): File {
        var current = parent
        names.forEach { current = File(current, it) }
        if (!current.isManaged()) {
            throw WorkspaceRepositoryException("本地文件路径越界，操作已取消")
        }
        return current
    }

    // Relative paths are resolved against the workspace root and absolute ones are used as they
    // are; any resolution error becomes null.
    private fun resolveManagedFileOrNull(path: String): File? {
        if (path.isBlank()) return null
        return runCatching {
            val raw = File(path)
            val resolved = (if (raw.isAbsolute) raw else File(workspaceRoot, path)).canonicalFile
            resolved.takeIf { it.isManaged() }
        }.getOrNull()
    }

    // Stored with forward slashes, for example projects/<id>/pages/<id>/source.jpg, whatever the
    // platform separator is.
    private fun relativePath(file: File): String {
        val target = file.canonicalFile
        if (!target.isManaged()) throw WorkspaceRepositoryException("文件不在材料工作区内")
        val root = workspaceRoot.canonicalFile
        return target.relativeTo(root).invariantSeparatorsPath
    }

    // Canonical paths resolve links and ".." segments; matching on root plus a separator keeps a
    // sibling such as material_workspace2 from counting as inside.
    private fun File.isManaged(): Boolean {
        val root = runCatching { workspaceRoot.canonicalPath }.getOrNull() ?: return false
        val target = runCatching { canonicalPath }.getOrNull() ?: return false
        return target == root || target.startsWith(root + File.separator)
    }

    // A failed mkdirs is accepted if the directory exists afterwards, such as when another writer
    // created it at the same moment.
    private fun File.ensureDirectory() {
        if (exists()) {
            if (!isDirectory) throw IOException("$name 不是有效目录")
        } else if (!mkdirs() && !isDirectory) {
            throw IOException("无法创建目录 $name")
        }
    }

    // Refuses the workspace root and anything outside it; an already missing directory counts as
    // success.
    private fun deleteManagedTree(directory: File): Boolean =
        directory.isManaged() && directory != workspaceRoot &&
            (!directory.exists() || directory.deleteRecursively())

    // A negative clock reading is clamped to 0, so stored times are never negative.
    private fun now(): Long = clock().coerceAtLeast(0L)

    private fun nowAtLeast(createdAt: Long): Long = maxOf(createdAt, now())

    /** 去除首尾空白；空值返回 null，超过长度上限时拒绝。 */
    private fun normalizeSavedUri(savedUri: String?): String? {
        val normalized = savedUri?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        require(normalized.length <= MAX_SAVED_URI_LENGTH) { "外部保存地址不能超过 $MAX_SAVED_URI_LENGTH 个字符" }
        return normalized
    }

    // Ids look like "page_" followed by a random UUID; the prefix shows what kind of record the id
    // names.
    private fun newId(prefix: String): String = "${prefix}_${UUID.randomUUID()}"

    // Repository exceptions pass through unchanged, so an inner message is not prefixed twice;
    // other exceptions are wrapped with the prefix and kept as the cause.
    private fun Exception.asRepositoryException(prefix: String): WorkspaceRepositoryException = when (this) {
        is WorkspaceRepositoryException -> this
        else -> WorkspaceRepositoryException("$prefix：${this.message ?: "未知错误"}", this)
    }

    // Pairs the loaded index with the error message the first snapshot should show, or null.
    private data class LoadResult(
        val index: WorkspaceIndex,
        val errorMessage: String?,
    )
}
