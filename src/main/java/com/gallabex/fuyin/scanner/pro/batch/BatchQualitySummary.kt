/*
 * Groups pages sharing one issue kind and severity; count is the number of listed ids.
 */
package com.gallabex.fuyin.scanner.pro.batch

data class BatchQualitySummary(
    val kind: BatchQualityKind,
    val severity: BatchQualitySeverity,
    val affectedPageIds: List<String>,
) {
    val count: Int get() = affectedPageIds.size
}
