/*
 * Declares five distinct outcome constants for removing an original page file.
 */
package com.gallabex.fuyin.scanner.workspace.data

/** 原始页文件删除的结果。 */
enum class SourceOriginalDeletion {
    DELETED,
    ALREADY_MISSING,
    OUTSIDE_PAGE_DIRECTORY,
    NOT_SOURCE_FILE,
    FAILED
}
