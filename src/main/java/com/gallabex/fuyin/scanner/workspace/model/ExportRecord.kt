/*
 * Holds the metadata of one exported file and checks every field in the init block, so
 * construction throws IllegalArgumentException instead of yielding a record with blank names,
 * negative sizes or overlong text.
 */
package com.gallabex.fuyin.scanner.workspace.model

data class ExportRecord(
    val id: String,
    val filePath: String,
    val fileName: String,
    val mimeType: String,
    val sizeBytes: Long,
    val createdAt: Long,
    val savedUri: String? = null,
    val recipient: String = "",
    val purpose: String = "",
    val watermarkText: String = "",
    val validUntil: String = ""
) {
    init {
        requireSafeId(id, "导出记录")
        require(filePath.isNotBlank()) { "导出文件路径不能为空" }
        require(fileName.isNotBlank()) { "导出文件名不能为空" }
        require(fileName.length <= 120) { "导出文件名不能超过 120 个字符" }
        require(mimeType.isNotBlank()) { "导出文件类型不能为空" }
        require(sizeBytes >= 0) { "导出文件大小不能小于 0" }
        require(createdAt >= 0) { "导出时间无效" }
        require(savedUri == null || savedUri.length <= 4096) {
            "外部保存地址不能超过 4096 个字符"
        }
        // All four optional text fields share one require with no message, so an overlong value
        // fails with Kotlin's default "Failed requirement." and does not say which field broke the
        // limit.
        require(
            recipient.length <= 120 &&
                purpose.length <= 120 &&
                watermarkText.length <= 400 &&
                validUntil.length <= 40
        )
    }
}
