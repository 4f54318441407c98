/*
 * Holds one scanned page of a project and checks every field at construction, so any instance that
 * exists passes these rules; the first failed check throws IllegalArgumentException.
 */
package com.gallabex.fuyin.scanner.workspace.model

data class ProjectPage(
    val id: String,
    val sourcePath: String,
    val correctedPath: String? = null,
    val thumbnailPath: String? = null,
    val label: String,
    val sortIndex: Int,
    val rotationDegrees: Int = 0,
    val qualityWarnings: List<String> = emptyList(),
    val createdAt: Long
) {
    init {
        requireSafeId(id, "页面")
        require(sourcePath.isNotBlank()) { "页面源文件路径不能为空" }
        require(label.isNotBlank()) { "页面名称不能为空" }
        require(label.length in 1..120) { "页面名称不能超过 120 个字符" }
        require(sortIndex >= 0) { "页面顺序不能小于 0" }
        // Only quarter turns are accepted, so 360 or -90 is rejected rather than wrapped to 0 or
        // 270.
        require(rotationDegrees in setOf(0, 90, 180, 270)) { "页面旋转角度只能是 0、90、180 或 270 度" }
        require(createdAt >= 0) { "页面创建时间无效" }
        require(
            qualityWarnings.all { it.isNotBlank() && it.length <= 120 }
        ) { "页面质量提示不能为空且不能超过 120 个字符" }
    }
}
