/*
 * Per-page facts for a submission: a page number starting at 1, plus optional size, DPI, side and
 * quality findings, all checked on construction.
 */
package com.gallabex.fuyin.scanner.pro.submission

data class SubmissionPageInfo(
    val pageNumber: Int,
    val widthPx: Int? = null,
    val heightPx: Int? = null,
    val dpi: Int? = null,
    val side: SubmissionDocumentSide = SubmissionDocumentSide.UNSPECIFIED,
    val qualityChecked: Boolean = false,
    val qualityIssues: Set<SubmissionQualityIssue> = emptySet()
) {
    init {
        require(pageNumber >= 1) { "页码必须大于 0" }
        // A null dimension skips the check, while a value of 0 or below throws.
        widthPx?.let { require(it > 0) { "页面宽度必须大于 0" } }
        heightPx?.let { require(it > 0) { "页面高度必须大于 0" } }
        dpi?.let { require(it > 0) { "DPI 必须大于 0" } }
    }
}
