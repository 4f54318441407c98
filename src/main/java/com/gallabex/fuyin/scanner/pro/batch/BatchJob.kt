/*
 * Immutable batch job whose init rejects unsafe IDs, bad titles, inconsistent timestamps and
 * duplicate page IDs or positions. Ordering, progress and status are recomputed from pages on
 * every access.
 */
package com.gallabex.fuyin.scanner.pro.batch

/** Defines BatchJob type. */
data class BatchJob(
    val id: String,
    val title: String,
    val createdAtEpochMillis: Long,
    val updatedAtEpochMillis: Long,
    val pages: List<BatchPage>,
) {
    init {
        requireSafeBatchId(id, "批量任务")
        require(title.isNotBlank() && title.length <= 80) { "批量任务名称不能为空且不能超过 80 个字符" }
        require(createdAtEpochMillis >= 0 && updatedAtEpochMillis >= createdAtEpochMillis) { "批量任务时间无效" }
        // A page may not have been updated after its job.
        require(pages.all { it.updatedAtEpochMillis <= updatedAtEpochMillis }) { "批量任务更新时间不能早于页面更新时间" }
        require(pages.map { it.id }.distinct().size == pages.size) { "批量任务中存在重复页面 ID" }
        require(pages.map { it.position }.distinct().size == pages.size) { "批量任务中存在重复页面顺序" }
    }

    /**
     * Positions are unique, so sorting by position alone fixes order.
     */
    val orderedPages: List<BatchPage> get() = pages.sortedWith(compareBy<BatchPage> { it.position }.thenBy { it.id })
    val progress: BatchProgress get() = BatchProgress.from(pages)
    val status: BatchJobStatus get() = BatchJobStatus.from(pages)
}
