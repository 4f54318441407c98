package com.gallabex.fuyin.scanner.workspace.ui

/**
 * A when over these formats needs no else branch.
 */
enum class ExportHistoryFormat {
    PDF,
    PNG,
    JPEG,
}
