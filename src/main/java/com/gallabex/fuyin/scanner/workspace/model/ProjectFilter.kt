/*
 * Holds project search and filter settings as an immutable value whose init block rejects negative
 * time bounds and a start later than the end.
 */
package com.gallabex.fuyin.scanner.workspace.model

data class ProjectFilter(
    val searchQuery: String = "",
    val kinds: Set<MaterialKind> = emptySet(),
    val statuses: Set<ProjectStatus> = emptySet(),
    val createdAfter: Long? = null,
    val createdBefore: Long? = null,
    val hasExports: Boolean? = null,
    val hasQualityWarnings: Boolean? = null,
    val sort: ProjectSort = ProjectSort.UPDATED_DESC,
) {
    init {
        require(createdAfter == null || createdAfter >= 0) { "筛选开始时间无效" }
        require(createdBefore == null || createdBefore >= 0) { "筛选结束时间无效" }
        // Runs only when both bounds are set, so createdAfter = 100 with no end passes, and equal
        // bounds are accepted.
        require(createdAfter == null || createdBefore == null || createdAfter <= createdBefore) {
            "筛选开始时间不能晚于结束时间"
        }
    }
}
