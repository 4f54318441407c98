/*
 * Enumerates the three retention choices for captured originals; each constant carries only a
 * display title and description, with no cleanup logic of its own.
 */
package com.gallabex.fuyin.scanner.workspace.ui

enum class OriginalRetentionPolicy(
    val title: String,
    val description: String
) {
    DELETE_AFTER_EXPORT(
        title = "导出后删除原图",
        description = "完成导出后清除应用内拍摄原图，最适合敏感证件。"
    ),
    KEEP_24_HOURS(
        title = "保留 24 小时",
        description = "便于短时间补改，超过 24 小时后在下次启动时清理。"
    ),
    KEEP_UNTIL_MANUAL(
        title = "由我手动清理",
        description = "一直保留在应用私有目录，直到你主动删除或卸载应用。"
    )
}
