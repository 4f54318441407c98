/*
 * Click action that passes the bound item's id to onSave.
 */
package com.gallabex.fuyin.scanner.workspace.ui

private class SaveItemAction(
    private val onSave: (String) -> Unit,
    private val item: ExportHistoryUiItem,
) : Function0<Unit> {
    override fun invoke() {
        onSave(item.id)
    }
}
