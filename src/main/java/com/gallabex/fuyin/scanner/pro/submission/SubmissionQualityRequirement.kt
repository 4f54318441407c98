/*
 * Chooses which quality issues are checked and which of those block. By default all ten issues are
 * reviewed and three block. init requires blockingIssues to be a subset of issuesToReview, so
 * blocking SHADOW while reviewing only BLURRY throws IllegalArgumentException.
 */
package com.gallabex.fuyin.scanner.pro.submission

data class SubmissionQualityRequirement(
    val issuesToReview: Set<SubmissionQualityIssue> = SubmissionQualityIssue.entries.toSet(),
    val blockingIssues: Set<SubmissionQualityIssue> = setOf(
        SubmissionQualityIssue.CROPPED_CONTENT,
        SubmissionQualityIssue.UNREADABLE,
        SubmissionQualityIssue.BLANK_PAGE
    )
) {
    init {
        require(issuesToReview.containsAll(blockingIssues)) {
            "需要调整的质量问题必须同时列入检查范围"
        }
    }
}
