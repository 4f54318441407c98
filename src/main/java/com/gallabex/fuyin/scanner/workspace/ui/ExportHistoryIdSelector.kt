/*
 * Function object that maps an export history item to its id string.
 */
package com.gallabex.fuyin.scanner.workspace.ui

private object ExportHistoryIdSelector : 
    (ExportHistoryUiItem) -> String {
    override fun invoke(item: ExportHistoryUiItem): String = item.id
}
