/*
 * Copies export files into a record's archive directory under a cleaned file name, and later
 * deletes them without touching anything outside the exports directory. archive validates inputs,
 * names the target through safeFileName, writes a synced temporary copy and renames it into place.
 * deleteArchivedFile removes such a file, then prunes directories left empty. Containment checks
 * go through isInside, which compares canonical paths so '..' and links are resolved first.
 */
package com.gallabex.fuyin.scanner.workspace.data

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.UUID

object ExportArchiveFiles {
    private const val MAX_FILE_NAME_LENGTH = 120
    private val unsafeFileNameCharacters = Regex("[\\u0000-\\u001F<>:\"/\\\\|?*]")

    fun archive(
        sourceFile: File,
        exportRecordDirectory: File,
        preferredFileName: String,
        mimeType: String,
    ): File {
        // These require checks throw IllegalArgumentException before the try block, so they are
        // never wrapped into WorkspaceRepositoryException.
        require(sourceFile.exists() && sourceFile.isFile) { "待归档的导出文件不存在" }
        require(sourceFile.length() > 0L) { "待归档的导出文件为空" }
        require(mimeType.isNotBlank()) { "导出文件类型不能为空" }
        ensureDirectory(exportRecordDirectory)
        val target = File(exportRecordDirectory, safeFileName(preferredFileName, mimeType)).canonicalFile
        require(isInside(target, exportRecordDirectory)) { "导出文件名包含不安全路径" }
        require(!target.exists()) { "同名归档文件已存在" }
        // Copy into a hidden temporary file first, then rename it into place.
        val temporary = File(exportRecordDirectory, ".${target.name}.${UUID.randomUUID()}.tmp")
        try {
            FileInputStream(sourceFile).use { input ->
                FileOutputStream(temporary).use { output ->
                    input.copyTo(output)
                    output.flush()
                    // Forces the bytes to storage before the rename publishes the file under its
                    // final name.
                    output.fd.sync()
                }
            }
            // Rejects a copy whose length differs from the source, such as a source that changed
            // size during copying.
            if (temporary.length() != sourceFile.length()) {
                throw IOException("归档文件大小校验失败")
            }
            if (!temporary.renameTo(target)) {
                throw IOException("归档文件无法写入目标目录")
            }
        } catch (exception: Exception) {
            // Repository exceptions pass through unchanged; anything else is wrapped with its
            // message, or a generic text when the message is null.
            throw if (exception is WorkspaceRepositoryException) exception else {
                WorkspaceRepositoryException("复制导出文件到材料项目失败：${exception.message ?: "未知错误"}", exception)
            }
        } finally {
            if (temporary.exists()) temporary.delete()
        }
        return target
    }

    fun safeFileName(
        preferredFileName: String,
        mimeType: String,
    ): String {
        val fallback = "材料导出.${extensionForMimeType(mimeType)}"
        // Keeps only the last segment under either separator, turns control and reserved
        // characters into '_', collapses whitespace and strips edge spaces and dots;
        // "dir/scan?.pdf" becomes "scan_.pdf".
        val name = preferredFileName
            .substringAfterLast('/')
            .substringAfterLast('\\')
            .trim()
            .replace(unsafeFileNameCharacters, "_")
            .replace(Regex("\\s+"), " ")
            .trim(' ', '.')
            .ifBlank { fallback }
        // An extension is added only when nothing follows the last dot: "notes" with image/png
        // becomes "notes.png", while "v1.2" keeps "2".
        val withExtension = if (name.substringAfterLast('.', "").isBlank()) {
            "$name.${extensionForMimeType(mimeType)}"
        } else name
        if (withExtension.length <= MAX_FILE_NAME_LENGTH) return withExtension
        // Over 120 characters, the extension (at most 12 characters) is kept and the base
        // shortened: a 130-character name ending ".pdf" gives usable 116, so 116 base characters
        // plus ".pdf" make exactly 120.
        val extension = withExtension.substringAfterLast('.', "").take(12).takeIf(String::isNotBlank)
            ?.let { ".$it" }.orEmpty()
        val usable = (MAX_FILE_NAME_LENGTH - extension.length).coerceAtLeast(1)
        val base = withExtension.substringBeforeLast('.', withExtension)
            .take(usable)
            .trimEnd()
            .ifBlank { "材料导出" }
        return base.take(usable) + extension
    }

    fun deleteArchivedFile(file: File, projectExportsDirectory: File): ArchivedFileDeletion {
        val root = runCatching { projectExportsDirectory.canonicalFile }.getOrElse {
            return ArchivedFileDeletion.OUTSIDE_EXPORT_DIRECTORY
        }
        val target = runCatching { file.canonicalFile }.getOrElse {
            return ArchivedFileDeletion.OUTSIDE_EXPORT_DIRECTORY
        }
        // isInside treats equal paths as inside, so the root itself is excluded here explicitly.
        if (!isInside(target, root) || target == root) return ArchivedFileDeletion.OUTSIDE_EXPORT_DIRECTORY
        if (!target.exists()) {
            // Directories left empty are pruned even when the file was already gone.
            target.parentFile?.pruneEmptyParents(root)
            return ArchivedFileDeletion.ALREADY_MISSING
        }
        return when {
            !target.isFile -> ArchivedFileDeletion.FAILED
            !target.delete() -> ArchivedFileDeletion.FAILED
            else -> {
                target.parentFile?.pruneEmptyParents(root)
                ArchivedFileDeletion.DELETED
            }
        }
    }

    fun isInside(file: File, directory: File): Boolean {
        val root = runCatching { directory.canonicalPath }.getOrNull() ?: return false
        val path = runCatching { file.canonicalPath }.getOrNull() ?: return false
        // The appended separator stops a sibling like "exports2" matching root "exports".
        return path == root || path.startsWith("$root${File.separator}")
    }

    /**
     * Walks upward deleting empty directories, stopping at stopAt (never deleted), outside its
     * subtree, at a non-empty directory, or when a delete fails.
     */
    private fun File?.pruneEmptyParents(stopAt: File) {
        val root = runCatching { stopAt.canonicalFile }.getOrNull() ?: return
        var current = this?.let { runCatching { it.canonicalFile }.getOrNull() }
        while (current != null && current != root && isInside(current, root) && current.isDirectory) {
            val children = current.listFiles()
            if (children != null && children.isNotEmpty()) return
            if (!current.delete()) return
            current = current.parentFile
        }
    }

    private fun extensionForMimeType(mimeType: String): String = when (mimeType.trim().lowercase(Locale.ROOT)) {
        "application/pdf" -> "pdf"
        "image/png" -> "png"
        "image/jpeg", "image/jpg" -> "jpg"
        "image/heic" -> "heic"
        "image/heif" -> "heic"
        "image/webp" -> "webp"
        else -> "bin"
    }

    private fun ensureDirectory(directory: File) {
        when {
            directory.exists() && !directory.isDirectory -> throw WorkspaceRepositoryException("导出归档位置不是有效目录")
            // mkdirs returns false if the directory appeared meanwhile, so isDirectory is
            // re-checked before failing.
            !directory.exists() && !directory.mkdirs() && !directory.isDirectory ->
                throw WorkspaceRepositoryException("无法创建导出归档目录")
        }
    }
}
