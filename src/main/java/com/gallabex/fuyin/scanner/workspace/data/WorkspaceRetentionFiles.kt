/*
 * Decides whether a page is old enough for its original image to be removed, then deletes that
 * image only if it is the source.jpg file directly inside the expected page directory. Deletion
 * reports its outcome as a SourceOriginalDeletion value.
 */
package com.gallabex.fuyin.scanner.workspace.data

import java.io.File
import kotlin.ranges.coerceAtLeast

internal object WorkspaceRetentionFiles {
    const val SOURCE_IMAGE_FILE_NAME = "source.jpg"

    fun isOldEnough(pageCreatedAt: Long, now: Long, olderThanMillis: Long?): Boolean {
        require(olderThanMillis == null || olderThanMillis >= 0L) {
            "原图保留时长不能小于 0"
        }
        // A null duration means no age limit, so every page qualifies.
        if (olderThanMillis == null) return true
        // Negative times clamp to zero: now=1000 and olderThan=300 give a cutoff of 700, so a page
        // created at 700 qualifies but one created at 701 does not.
        val cutoff = (now.coerceAtLeast(0L) - olderThanMillis).coerceAtLeast(0L)
        return pageCreatedAt.coerceAtLeast(0L) <= cutoff
    }

    fun deletePageOriginal(sourceFile: File, expectedPageDirectory: File): SourceOriginalDeletion {
        // Canonical paths make the parent comparison work on resolved paths, and a resolution
        // failure counts as outside.
        val expected = runCatching { expectedPageDirectory.canonicalFile }.getOrElse {
            return SourceOriginalDeletion.OUTSIDE_PAGE_DIRECTORY
        }
        val source = runCatching { sourceFile.canonicalFile }.getOrElse {
            return SourceOriginalDeletion.OUTSIDE_PAGE_DIRECTORY
        }
        // 只允许删除直接位于页面目录下的原图文件。
        val parent = source.parentFile
        if (parent != expected) return SourceOriginalDeletion.OUTSIDE_PAGE_DIRECTORY
        if (source.name != SOURCE_IMAGE_FILE_NAME) return SourceOriginalDeletion.NOT_SOURCE_FILE
        if (!source.exists()) return SourceOriginalDeletion.ALREADY_MISSING
        // A directory named source.jpg or a failed delete both yield FAILED.
        return if (source.isFile && source.delete()) SourceOriginalDeletion.DELETED
        else SourceOriginalDeletion.FAILED
    }
}
