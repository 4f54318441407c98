/*
 * Rolls a batch job's page quality issues up into counts and grouped summaries. from walks the
 * job's ordered pages. A page counts as affected if it has any issue, and as blocking if any of
 * its issues is BLOCKING. Summaries group issues by kind and severity pair, most severe first,
 * then by kind declaration order.
 */
package com.gallabex.fuyin.scanner.pro.batch

data class BatchQualityOverview(
    val totalPages: Int,
    val affectedPageCount: Int,
    val blockingPageCount: Int,
    val summaries: List<BatchQualitySummary>,
) {
    val hasProblems: Boolean get() = affectedPageCount > 0

    companion object {
        fun from(job: BatchJob): BatchQualityOverview {
            val orderedPages = job.orderedPages
            val affectedPages = orderedPages.filter { it.qualityIssues.isNotEmpty() }
            val blockingPages = affectedPages.count { page ->
                page.qualityIssues.any { it.severity == BatchQualitySeverity.BLOCKING }
            }
            // A page reporting the same kind and severity twice is listed once; BLURRY at WARNING
            // and at BLOCKING makes two summaries.
            val summaries = orderedPages
                .flatMap { page -> page.qualityIssues.map { Triple(it.kind, it.severity, page.id) } }
                .groupBy { it.first to it.second }
                .map { (key, values) ->
                    BatchQualitySummary(
                        kind = key.first,
                        severity = key.second,
                        affectedPageIds = values.map { it.third }.distinct(),
                    )
                }
                .sortedWith(
                    compareByDescending<BatchQualitySummary> { it.severity.ordinal }
                        .thenBy { it.kind.ordinal },
                )
            return BatchQualityOverview(
                totalPages = orderedPages.size,
                affectedPageCount = affectedPages.size,
                blockingPageCount = blockingPages,
                summaries = summaries,
            )
        }
    }
}
