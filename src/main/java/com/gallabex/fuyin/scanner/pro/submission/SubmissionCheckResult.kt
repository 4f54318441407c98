/*
 * Result of checking one snapshot against one preset; construction requires a non-blank preset id
 * and at most one check per rule.
 */
package com.gallabex.fuyin.scanner.pro.submission

/** Immutable result for one preset and one prepared-document snapshot. */
data class SubmissionCheckResult(
    val presetId: String,
    val status: SubmissionOverallStatus,
    val checks: List<SubmissionRuleCheck>,
    val suggestedFileName: String? = null,
) {
    init {
        require(presetId.isNotBlank()) { "检查结果必须关联预设" }
        require(checks.map { it.rule }.distinct().size == checks.size) { "同一规则不能生成重复检查结果" }
    }

    /**
     * Recomputed from status on each read rather than stored.
     */
    val needsChanges: Boolean get() = status == SubmissionOverallStatus.NEEDS_CHANGES
}
