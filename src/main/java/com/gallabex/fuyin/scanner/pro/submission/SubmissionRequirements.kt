/*
 * Holds every constraint one submission must meet: page count, sides, quality, formats, pixels,
 * DPI, size cap and naming.
 */
package com.gallabex.fuyin.scanner.pro.submission

data class SubmissionRequirements(
    val pageCount: PageCountRequirement,
    val sideRequirement: SubmissionSideRequirement,
    val quality: SubmissionQualityRequirement,
    val allowedFormats: Set<SubmissionFormat>,
    val pixels: PixelRequirement,
    val dpi: DpiRequirement,
    val maximumFileSizeBytes: Long,
    val naming: SubmissionNamingRule,
) {
    /**
     * Construction throws IllegalArgumentException when the format set is empty or the byte cap is
     * zero or negative.
     */
    init {
        require(allowedFormats.isNotEmpty()) { "至少需要允许一种导出格式" }
        require(maximumFileSizeBytes > 0) { "文件体积上限必须大于 0" }
    }
}
