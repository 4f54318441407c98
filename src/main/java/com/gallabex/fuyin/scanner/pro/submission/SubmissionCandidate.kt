/*
 * Snapshot of a prepared file whose construction fails on a negative size or repeated page
 * numbers; a null size skips the size check.
 */
package com.gallabex.fuyin.scanner.pro.submission

/** Immutable snapshot of a prepared submission. */
data class SubmissionCandidate(
    val fileName: String,
    val format: SubmissionFormat,
    val fileSizeBytes: Long? = null,
    val pages: List<SubmissionPageInfo> = emptyList(),
    val namingValues: Map<String, String> = emptyMap(),
) {
    init {
        require(fileSizeBytes == null || fileSizeBytes >= 0L) { "文件体积不能为负数" }
        // Pages 1, 2, 2 give two distinct numbers against three pages, so this fails.
        require(pages.map { it.pageNumber }.distinct().size == pages.size) { "页码不能重复" }
    }
}
