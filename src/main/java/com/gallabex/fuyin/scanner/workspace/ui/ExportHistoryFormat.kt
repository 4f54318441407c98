package com.gallabex.fuyin.scanner.workspace.ui

/**
 * Only these two formats exist, so a when over them needs no else branch.
 */
internal enum class ExportHistoryFormat {
    PDF,
    PNG,
}
