/*
 * Enum of export-history filter choices, each carrying its display label.
 */
package com.gallabex.fuyin.scanner.workspace.ui

internal enum class ExportHistoryFilter(val label: String) {
    ALL("全部"),
    PDF("PDF"),
    IMAGE("图片"),
    SAVED("已保存"),
    TEMPORARY("临时文件"),
}
