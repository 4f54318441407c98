/*
 * Holds one material project as an immutable value; the init block throws IllegalArgumentException
 * for an invalid title, times, text length, opacity or duplicate page or export ids, so every
 * instance passes these checks, and withWatermark resolves the watermark fields together through
 * copy.
 */
package com.gallabex.fuyin.scanner.workspace.model

data class MaterialProject(
    val id: String,
    val title: String,
    val kind: MaterialKind,
    val status: ProjectStatus = ProjectStatus.DRAFT,
    val createdAt: Long,
    val updatedAt: Long,
    val watermarkText: String = "",
    val recipient: String = "",
    val purpose: String = "",
    val repeatWatermark: Boolean = true,
    val watermarkOpacity: Float = 0.18f,
    val pages: List<ProjectPage> = emptyList(),
    val exports: List<ExportRecord> = emptyList(),
    val watermarkEnabled: Boolean = watermarkText.isNotBlank(),
) {
    init {
        requireSafeId(id, "材料项目")
        require(title.isNotBlank()) { "项目名称不能为空" }
        require(title.length <= 80) { "项目名称不能超过 80 个字符" }
        require(createdAt >= 0 && updatedAt >= 0) { "项目时间无效" }
        require(updatedAt >= createdAt) { "项目更新时间不能早于创建时间" }
        require(watermarkText.length <= 100) { "水印文字不能超过 100 个字符" }
        require(recipient.length <= 120) { "接收方不能超过 120 个字符" }
        require(purpose.length <= 120) { "材料用途不能超过 120 个字符" }
        require(watermarkOpacity.isFinite() && watermarkOpacity in 0f..1f) { "水印透明度必须在 0 到 1 之间" }
        require(pages.map(ProjectPage::id).distinct().size == pages.size) { "项目中存在重复页面" }
        require(exports.map(ExportRecord::id).distinct().size == exports.size) { "项目中存在重复导出记录" }
    }

    /**
     * A disabled watermark keeps its stored text but yields an empty string here, so enabling it
     * again brings back the same text.
     */
    val effectiveWatermarkText: String
        get() = watermarkText.takeIf { watermarkEnabled }.orEmpty()

    /**
     * 更新水印设置；启用水印但文案为空时，回退到模板默认文案，
     * 模板也没有时使用内置文案。
     */
    fun withWatermark(
        enabled: Boolean,
        text: String? = null,
        repeatWatermark: Boolean? = null,
        watermarkOpacity: Float? = null,
    ): MaterialProject {
        // Null or whitespace-only text keeps the current text, so this method cannot clear it; " A
        // " is stored as "A".
        val resolvedText = text?.trim()?.ifEmpty { this.watermarkText } ?: this.watermarkText
        // Only an enabled watermark with no text falls back to the defaults; a disabled one may
        // keep blank text.
        val effectiveText = if (enabled && resolvedText.isBlank()) {
            WorkspaceDefaults.scanTemplate(kind).defaultWatermarkText.ifBlank {
                "仅用于资料办理 · 他用无效"
            }
        } else {
            resolvedText
        }
        // watermarkEnabled is passed explicitly because copy otherwise keeps the old flag rather
        // than recomputing it from the new text.
        return copy(
            watermarkText = effectiveText,
            repeatWatermark = repeatWatermark ?: this.repeatWatermark,
            watermarkOpacity = watermarkOpacity ?: this.watermarkOpacity,
            watermarkEnabled = enabled,
        )
    }
}
