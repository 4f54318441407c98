/*
 * One quality problem found on a page; construction throws if the message is blank or longer than
 * 240 characters.
 */
package com.gallabex.fuyin.scanner.pro.batch

data class BatchQualityIssue(
    val kind: BatchQualityKind,
    val severity: BatchQualitySeverity,
    val message: String,
) {
    init {
        require(message.isNotBlank()) { "质量提示不能为空" }
        require(message.length <= 240) { "质量提示不能超过 240 个字符" }
    }
}
