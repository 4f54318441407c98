/*
 * Holds one named watermark text with its tiling flag, opacity and timestamps. Construction throws
 * IllegalArgumentException through require when any field breaks the limits below.
 */
package com.gallabex.fuyin.scanner.workspace.model

data class WatermarkTemplate(
    val id: String,
    val name: String,
    val text: String,
    val repeat: Boolean = true,
    val opacity: Float = 0.18f,
    val isBuiltIn: Boolean = false,
    val createdAt: Long,
    val updatedAt: Long,
) {
    init {
        requireSafeId(id, "水印模板")
        require(name.isNotBlank()) { "水印模板名称不能为空" }
        require(name.length <= 40) { "水印模板名称不能超过 40 个字符" }
        require(text.isNotBlank()) { "水印模板内容不能为空" }
        require(text.length <= 100) {
            "水印模板内容不能超过 100 个字符"
        }
        require(opacity.isFinite() && opacity in 0f..1f) { "水印模板透明度必须在 0 到 1 之间" }
        // updatedAt may equal createdAt, as every built-in template sets both to the same value.
        require(createdAt >= 0 && updatedAt >= createdAt) { "水印模板时间无效" }
    }
}
