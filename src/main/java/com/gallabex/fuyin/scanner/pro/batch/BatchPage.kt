/*
 * Holds one page of a batch job as an immutable value whose constructor rejects any inconsistent
 * combination of fields, so each instance, including each copy, meets these rules.
 */
package com.gallabex.fuyin.scanner.pro.batch

data class BatchPage(
    val id: String,
    val position: Int,
    val label: String,
    val sourceRef: String,
    val outputRef: String? = null,
    val status: BatchPageStatus = BatchPageStatus.QUEUED,
    val attemptCount: Int = 0,
    val maxAttempts: Int = 3,
    val qualityIssues: List<BatchQualityIssue> = emptyList(),
    val errorMessage: String? = null,
    val updatedAtEpochMillis: Long,
) {
    /**
     * Runs on every construction and every copy, and a failed check throws
     * IllegalArgumentException. The status checks tie fields together: READY needs a non-blank
     * outputRef, FAILED needs a non-blank errorMessage, and NEEDS_REVIEW needs at least one
     * quality issue.
     */
    init {
        requireSafeBatchId(id, "批量页面")
        require(position >= 0) { "页面顺序不能小于 0" }
        require(label.isNotBlank() && label.length <= 80) { "页面名称不能为空且不能超过 80 个字符" }
        require(sourceRef.isNotBlank() && sourceRef.length <= 4_096) { "页面来源引用不能为空且不能超过 4096 个字符" }
        require(outputRef == null || (outputRef.isNotBlank() && outputRef.length <= 4_096)) { "页面输出引用无效" }
        require(attemptCount >= 0) { "尝试次数不能小于 0" }
        require(maxAttempts > 0) { "最大尝试次数必须大于 0" }
        // With the default maxAttempts of 3, attemptCount may range from 0 to 3.
        require(attemptCount <= maxAttempts) { "尝试次数不能超过最大尝试次数" }
        require(
            errorMessage == null ||
                (errorMessage.isNotBlank() && errorMessage.length <= 240),
        ) { "失败原因无效" }
        require(updatedAtEpochMillis >= 0) { "页面更新时间无效" }
        require(status != BatchPageStatus.READY || !outputRef.isNullOrBlank()) { "已完成页面必须有真实输出引用" }
        require(status != BatchPageStatus.FAILED || !errorMessage.isNullOrBlank()) { "失败页面必须包含失败原因" }
        require(
            status != BatchPageStatus.NEEDS_REVIEW || qualityIssues.isNotEmpty(),
        ) { "待检查页面必须包含质量问题" }
    }
}
