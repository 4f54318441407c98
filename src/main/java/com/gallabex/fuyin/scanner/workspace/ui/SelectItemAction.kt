/*
 * Click action that reports the bound item's id to onSelectItem.
 */
package com.gallabex.fuyin.scanner.workspace.ui

private class SelectItemAction(
    private val onSelectItem: (String) -> Unit,
    private val item: ExportHistoryUiItem,
) : Function0<Unit> {
    override fun invoke() {
        onSelectItem(item.id)
    }
}
