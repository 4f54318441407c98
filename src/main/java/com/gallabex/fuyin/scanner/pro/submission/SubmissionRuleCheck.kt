/*
 * Records one rule's outcome and message, plus affected page numbers, which default to empty.
 */
package com.gallabex.fuyin.scanner.pro.submission

data class SubmissionRuleCheck(
    val rule: SubmissionRule,
    val outcome: SubmissionCheckOutcome,
    val title: String,
    val message: String,
    val affectedPages: List<Int> = emptyList(),
) {
    init {
        require(title.isNotBlank()) { "检查项名称不能为空" }
        // Every message must carry the fixed advisory wording, or construction throws.
        require(message.contains("建议，以接收方要求为准")) {
            "检查结果必须明确标注：建议，以接收方要求为准"
        }
    }
}
